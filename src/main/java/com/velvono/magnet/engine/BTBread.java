/*
 * Search-engine setup for one result site: the replacement pairs reshape each result into
 * name@description@hash for the regex, and formatNewsInfo restores the magnet link and strips
 * markup.
 */
package com.velvono.magnet.engine;

import com.velvono.magnet.common.RegexParser;
import com.velvono.magnet.data.NewsInfo;

import java.util.Vector;

public class BTBread extends BTBase {

	@Override
	public String getName() {
		return "Bread";
	}
	@Override
	public void setBaseInfo() {
		mUrl = "http://www.breadsearch.com/search/[name]/[index]";
		mEncoding = "UTF-8";
	 
		mRegex = "<span class=\"list-title\">([^@]+)@([^@]+)@([^\"]+)\"";
		mKeys = new String[] { "name", "des", "url" };
		// The page's own "@" characters are removed first, so the only "@" left are the separators
		// inserted for link ends and the magnet anchor.
		mContentFrom = new String[]{"@",	"</a>", "<a href=\"magnet"};
		mContentTo   = new String[]{"",		"@",	"@"}; 
		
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
		info.mHtmlDetailUrl = "magnet"+ info.mHtmlDetailUrl;
		info.mName = RegexParser.removeHtmlAndBlank(info.mName);
		// Span ends become spaces once the tags are stripped.
		info.mDes = info.mDes.replace("</span>", "@");
		info.mDes = RegexParser.removeHtmlAndBlank(info.mDes);
		info.mDes = info.mDes.replace("@", " ");
	}
}
