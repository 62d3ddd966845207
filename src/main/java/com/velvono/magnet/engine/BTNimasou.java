/*
 * Search-engine setup for one result site: link ends and the magnet anchor become "@" so the regex
 * reads name, description and hash, and formatNewsInfo restores the link and strips markup.
 */
package com.velvono.magnet.engine;

import com.velvono.magnet.common.RegexParser;
import com.velvono.magnet.data.NewsInfo;

import java.util.Vector;

public class BTNimasou extends BTBase {

	@Override
	public String getName() {
		return "Nimasou";
	}

	@Override
	public void setBaseInfo() {
		mUrl = "http://www.nimasou.cc/l/[name]-first-asc-[index]";
		mEncoding = "UTF-8";
		// Capture groups, in order: the title text after the link tag, the description up to the
		// next "@", and the hash up to the closing quote.
		mRegex = "<a class=\"title\"[^>]+>([^@]+)@([^@]+)@([^\"]+)\""; 
		mKeys = new String[]{ "name" , "des" , "url" };
		// Link ends and the magnet anchor become "@", the separator the regex splits on.
		mContentFrom = new String[]{ "</a>", "<a href=\"magnet"}; 
		mContentTo =  	new String[]{ "@",		"@"	   };		
			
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
		// The capture starts after the replaced anchor, so the "magnet" prefix is added back.
		info.mHtmlDetailUrl = "magnet" + info.mHtmlDetailUrl;
		info.mName = RegexParser.removeHtmlAndBlank(info.mName);
		info.mDes = info.mDes.replace("&nbsp;", "");
		info.mDes = RegexParser.removeHtmlAndBlank(info.mDes);
		 
	}

}
