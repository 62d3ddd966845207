/*
 * Base for engines that scrape a search result page. Subclasses fill in the url template, regex,
 * capture keys and replacement pairs in setBaseInfo, and setSearchName hands them to the inherited
 * parser. load then fetches a page and turns the matches into NewsInfo items. Each item is
 * filtered and formatted, and words flagged by a remote check are masked. load relies on the
 * parser that setSearchName configured, so setSearchName must be called first.
 */
package com.velvono.magnet.engine;

import com.velvono.magnet.common.HttpToolkit;
import com.velvono.magnet.common.JsonUtils;
import com.velvono.magnet.common.RegexParser;
import com.velvono.magnet.common.StyleUtil;
import com.velvono.magnet.common.Utils;
import com.velvono.magnet.data.NewsInfo;
import com.velvono.magnet.data.NewsMgr;
import com.velvono.magnet.ui.MagnetListView;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BTBase  extends NewsMgr{

	protected String mUrl;
	protected String mRegex;
	/**
	 * Added to every requested page through setPageOffset, and 0 unless a subclass sets it.
	 */
	protected int mOffset ;
	protected String[] mKeys ;
	protected String[] mContentFrom;
	protected String[] mContentTo;
	public MagnetListView mList;
	
	public abstract String getName();
	public abstract void setBaseInfo();
	
	public void setSearchName(String searchName) {
		// setBaseInfo runs first because every field read below comes from it.
		setBaseInfo();
 		setPageOffset(mOffset);
		mSearchName = searchName;
		// Only "[name]" is filled here; "[index]" is left for the parser to fill per page.
		String url = mUrl.replace("[name]", searchName);
		initParse(mRegex, url, mKeys);
		mNewsParse.useHTTP= true;
 
		if (mContentFrom != null || mContentTo != null) {
			mNewsParse.setContentReplacement(mContentFrom, mContentTo);
		} 
	}
	
	@Override
	public Vector<NewsInfo> load(int page) {
		mNewsParse.useHTTP = true;
		Vector<NewsInfo> resultFilter = new Vector<NewsInfo>();
		try {
			// With an offset of 1, requesting page 1 fetches page 2.
			JSONArray json = mNewsParse.parse(mPageOffset + page);
			// The whole result set goes to the remote check in one request, and the returned words
			// are applied to every item.
			String[] sensitiveWords = findSensitiveWords(json.toString());
			Vector<NewsMgr.NewsInfoViewDetail> result = parse(json, this.getClass().getName());
			for (NewsInfo info : result) {
				if (ignore(info)) {
					continue;
				}
				formatNewsInfo(info);
				info.mHtml = StyleUtil.getColorChengFont("<bold><big>▼</big> "
						+ getName() + "</bold>", false);
				EngineMgr.formatName(info, EngineMgr.instance()
						.getSearchKey());
				
				// The checked copies carry the masked text, while mName and mDes keep the
				// formatted original.
				info.mNameChecked = replaceSensitiveWords(info.mName,sensitiveWords);
				info.mDesChecked = replaceSensitiveWords(info.mDes,sensitiveWords);
				
				resultFilter.add(info);
			}
		} catch (Exception e) {		}
		return resultFilter;
	}

	@Override
	public String getHtmlFormated(NewsInfo item) {
		return null;
	}
	
	@Override
	public void formatNewsInfo(NewsInfo info) {}
	
	// Strips the email-protection spans that the page inserts into the html.
	public static String removeAllEmailProtect(String inHtml ){
		String[] emal = RegexParser.subString(inHtml, "<span class=\"__cf_email__\"", "@", true);
		if (emal!= null && emal.length > 0) {
			for(String e : emal){
				if (Utils.exist(e)) {
					inHtml = inHtml.replace(e,"" );
				}
			}
		} 
		return inHtml;
	}
	
	
	

	/**
	 * Posts the tag-stripped text as the form field "text" and reads the "data" array of the JSON
	 * reply into strings. Returns null for empty input or a reply without "data".
	 */
	public static String [] findSensitiveWords(String txt){
		String [] result = null ; 
		if (!Utils.exist(txt)) return result ; 
		String url = "http://www.67960.com/index/check";
		
		HttpToolkit http = new HttpToolkit(url );
		http.postForm( 
					new String[]{"text" }, 
					new String[]{RegexParser.removeHtmlAndBlank(txt)});

		String response = http.GetResponse();
		JSONObject jResult = JsonUtils.obj(response);
		if (jResult != null && jResult.has("data")) {
			JSONArray jwords = jResult.optJSONArray("data");
			result = new String[jwords.length()];
			for(int i = 0 ; i < jwords.length() ; i++)
				result[i] = jwords.optString(i);
		}
		
		return result;
	}
	
	/**
	 * After the search terms are replaced by markers, every occurrence of each flagged word is
	 * replaced by as many stars as it has characters, e.g. "abc" becomes "***". This second pass
	 * is case-sensitive. A null word list returns txt unchanged.
	 */
	public static String replaceSensitiveWords(String txt , String [] sensitiveWords ){
		if ( sensitiveWords != null ){
			// Flagged search terms become their 1-based position marker, e.g. the second term
			// becomes "[2]", whatever its case, before the starring pass.
			String[] mykeys = EngineMgr.instance().getSearchKey().split(" ");
			for (int i = 0 ; i < mykeys.length ; i++) {
				for( String str : sensitiveWords){
					if (mykeys[i].equalsIgnoreCase(str)) {
						txt = txt.replaceAll("(?i)" + Pattern.quote(mykeys[i]), Matcher.quoteReplacement(
								StyleUtil.getColorChengFont("[" + (i + 1) + "]", false)));
					}
				}
			}
			for( String str: sensitiveWords){
				String toStar = "";
				int len = str.length();
				for (int i = 0 ; i < len ; i ++){
					toStar += "*";
				}
				txt = txt.replace(str, toStar);
			}
		}
		
		return txt;
	}
	
	
}
