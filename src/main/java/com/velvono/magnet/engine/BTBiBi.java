/*
 * Reads the site's JSON endpoint instead of scraping. load replaces BTBase.load and builds one
 * NewsInfo per entry of the "hash" array. The name, size and count for each entry come from
 * parallel arrays at the same index. setBaseInfo still sets the regex fields, because
 * setSearchName uses them to set up the parser whose getContent supplies the JSON.
 */
package com.velvono.magnet.engine;

import com.velvono.magnet.common.JsonUtils;
import com.velvono.magnet.common.RegexParser;
import com.velvono.magnet.common.StyleUtil;
import com.velvono.magnet.data.NewsInfo;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class BTBiBi extends BTBase {

	@Override
	public String getName() {
		return "BiBi";
	}
	@Override
	public void setBaseInfo() {
		mUrl = "http://btbibi.com/json.php?q=[name]&p=[index]&key=YOUR_API_KEY";
		mEncoding = "UTF-8";
	 
		mRegex = "<a title=\"([^\"]+)\"[^@]+@([^@]+)@[^@]+@([^\"]+)\"";
		mKeys = new String[] { "name", "des", "url" };
		mContentFrom = new String[]{"<dl class=\"BotInfo\">","</dl>","<a href=\"magnet"};
		mContentTo   = new String[]{"@",				"@",		"@"}; 
		
	}

	@Override
	public Vector<NewsInfo> load(int page) {
		mNewsParse.useHTTP = true;
		JSONArray hashs , counts, names, sizes; 
		Vector<NewsInfo> result = new Vector<NewsInfo>();
		// The page is passed straight to getContent, so the base page offset is not added here.
		JSONObject jobj = JsonUtils.obj(mNewsParse.getContent(page));
		if (jobj != null){
			hashs = jobj.optJSONArray("hash");
			counts = jobj.optJSONArray("count");
			names = jobj.optJSONArray("name");
			sizes = jobj.optJSONArray("size");
			NewsInfo info ;
			// Entry i takes its name, size and count from index i of the other arrays.
			if (hashs != null && hashs.length() > 0){
				for(int i = 0 ; i < hashs.length() ; i ++){
					info = new NewsInfo();
					// The magnet link is built from the info hash alone.
					info.mHtmlDetailUrl =  "magnet:?xt=urn:btih:" + hashs.optString(i);
					info.mName = names.optString(i);
					info.mDes = sizes.optString(i) + " file count:" +  counts.optString(i);
					info.mNameChecked = info.mName;
					info.mDesChecked = info.mDes;
					info.mHtml = StyleUtil.getColorChengFont("<bold><big>▼</big> " + getName() + "</bold>", false);
					result.add(info);
				} 
			}
		}
		// These items skip the ignore filter, formatting and sensitive-word pass done in
		// BTBase.load, so their plain name and description are what the list shows, under the
		// engine's heading.
		return result;
	}

	@Override
	public String getHtmlFormated(NewsInfo item) {
		return null;
	}
	@Override
	public void formatNewsInfo(NewsInfo info) {
		// Span ends become spaces and div ends become html line breaks once the tags are stripped.
		info.mHtmlDetailUrl = "magnet"+ info.mHtmlDetailUrl;
		info.mName = RegexParser.removeHtmlAndBlank(info.mName);
		info.mDes = info.mDes.replace("</span>", "@");
		info.mDes = info.mDes.replace("</div>", "[br]");
		info.mDes = RegexParser.removeHtmlAndBlank(info.mDes);
		info.mDes = info.mDes.replace("@", " ");
		info.mDes = info.mDes.replace("[br]", "<br>");
		info.mDes = info.mDes.replace("&nbsp;", "");
	}
}
