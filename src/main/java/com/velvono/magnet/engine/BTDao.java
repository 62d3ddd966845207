/*
 * Search-engine setup for one result site: replacement pairs turn the info block and magnet anchor
 * into "@" separators for the regex, and formatNewsInfo cleans each match.
 */
package com.velvono.magnet.engine;

import com.velvono.magnet.common.RegexParser;
import com.velvono.magnet.data.NewsInfo;

import java.util.Vector;

public class BTDao extends BTBase {

	@Override
	public String getName() {
		return "BTDao";
	}
	@Override
	public void setBaseInfo() {
		mUrl = "http://www.btdao.biz/list/[name]-s1d-[index].html";
		mEncoding = "UTF-8";
		mRegex = "<a title=\"([^\"]+)\"[^@]+@([^@]+)@[^@]+@([^\"]+)\"";
		mKeys = new String[] { "name", "des", "url" };
		// Existing "@" are removed first, so the ones inserted at the info block start, at its end
		// and at the magnet anchor are the only separators the regex sees.
		mContentFrom = new String[]{"@","<dl class=\"BotInfo\">","</dl>",	"<a href=\"magnet"};
		mContentTo   = new String[]{"",	"@",					"@",		"@"};
		
	}

	@Override
	public Vector<NewsInfo> load(int page) {
		return super.load(page);
	}
	

	@Override
	public String getHtmlFormated(NewsInfo item) {
		return null;
	}
	@Override
	public void formatNewsInfo(NewsInfo info) {
		// The "magnet" prefix was cut off with the anchor, so it is restored before the link is
		// used.
		info.mHtmlDetailUrl = "magnet"+ info.mHtmlDetailUrl;
		info.mName = RegexParser.removeHtmlAndBlank(info.mName);
		info.mDes = info.mDes.replace("</span>", "@");
		info.mDes = info.mDes.replace("</div>", "[br]");
		info.mDes = RegexParser.removeHtmlAndBlank(info.mDes);
		info.mDes = info.mDes.replace("@", " ");
		// Div ends survive tag stripping as line breaks, and non-breaking-space entities are
		// dropped.
		info.mDes = info.mDes.replace("[br]", "<br>");
		info.mDes = info.mDes.replace("&nbsp;", "");
	}
}
