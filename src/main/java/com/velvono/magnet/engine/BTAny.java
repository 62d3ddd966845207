/*
 * Search-engine setup for one result site: setBaseInfo supplies the url template, regex and
 * replacement pairs that BTBase.setSearchName passes to the parser, and formatNewsInfo cleans each
 * regex match.
 */
package com.velvono.magnet.engine;

import com.velvono.magnet.common.RegexParser;
import com.velvono.magnet.common.Utils;
import com.velvono.magnet.data.NewsInfo;

import java.util.Vector;

public class BTAny extends BTBase {

	@Override
	public String getName() {
		return "BTAny";
	}
	@Override
	public void setBaseInfo() {
		mUrl = "http://www.btany.com/search/[name]-first-asc-[index]";
		mEncoding = "UTF-8";
		mRegex = "target=\"_blank\">([^@]+)@[^@]+@([^@]+)@([^\"]+)\""; 
		mKeys = new String[]{ "name" , "des" , "url" };
		// The email-link tail and any "@" already in the page are removed first. Link ends, the
		// item-bar div and the magnet anchor then become "@", so each result reads
		// name@...@description@hash for the regex.
		mContentFrom = new String[]{ "protected]</a>","@","</a>", "<div class=\"item-bar\">","<a href=\"magnet"}; 
		mContentTo =  	new String[]{ ""		,  		""	,"@","@","@" };		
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
		// The capture starts after the magnet anchor was replaced, so the "magnet" prefix is put
		// back.
		info.mHtmlDetailUrl = "magnet"+ info.mHtmlDetailUrl;
		info.mName = RegexParser.removeHtmlAndBlank(info.mName);
		// Span ends survive the tag stripping as the "[br]" placeholder and come back as html line
		// breaks.
		info.mDes = info.mDes.replace("</span>", "[br]");
		info.mDes = RegexParser.removeHtmlAndBlank(info.mDes);
		info.mDes = info.mDes.replace("[br]","<br>");
		if (info.mName.contains("/**/")){
			// The "[end]" sentinel gives the substring call an end marker at the very end of the
			// name.
			info.mName = Utils.getSubString(info.mName + "[end]", "/**/", "[end]", false);
		}
	}
}
