/*
 * Base for news sources. A subclass sets up a NewsParser, either regex over HTML or a JSON array
 * key, plus filter rules. load then parses page mPageOffset+page and wraps each entry as a
 * NewsInfoViewDetail tagged with the manager's class name. It drops ignored entries and passes the
 * rest to the subclass's formatNewsInfo. getHtml fetches an entry's detail page, cuts out the
 * content between markers, styles it and puts getHtmlHead's result in front.
 */
package com.velvono.magnet.data;

import android.content.Context;

import com.velvono.magnet.common.BitmapToolkit;
import com.velvono.magnet.common.MLOG;
import com.velvono.magnet.common.Utils;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NewsMgr{
	public NewsParser mNewsParse;// for html and json parse
	protected HashMap<String, String> URLMAP = new HashMap<String, String>();//filter urls
	protected String mEncoding = "uft-8",mIgnoreList="视频;解说";//ingore filter list
	protected int mPageOffset = 0;
	
	public static String TYPE_SEARH="search";
	protected String[] mNameValids;
	protected String mUrlValid = "";
	protected String mSearchName;
	protected void setPageOffset(int offset){
		mPageOffset = offset;
	}
	
	protected void initParse(String regex, String url, String urlindex,String[] keys){
		mNewsParse = new NewsParser("", regex,keys, url, urlindex);
	}
	
	protected void initParse(final String regex, final String urlindex, final String[] keys ) {
		initParse(regex, null, urlindex, keys);
	}
	
	protected void initJsonParse(final String url, final String jsonarryKey) {
		mNewsParse = new NewsParser(url, jsonarryKey);
	}

	/**
	 * The checks run in order. A name containing any ';'-separated ignore word is ignored. When
	 * mUrlValid is set, a URL without it is ignored. When mNameValids is set, the entry is ignored
	 * unless its name contains one of the non-empty valid names. An empty mIgnoreList returns
	 * false before the URL and name checks run.
	 */
	public boolean ignore(NewsInfo info){
		if(mIgnoreList.length() == 0)return false;
		String[] ignores = mIgnoreList.split(";");
		for(String ignore : ignores){
			if(info.mName.contains(ignore)) return true;
		}
		//url
		if(Utils.exist(mUrlValid) && !info.mHtmlDetailUrl.contains(mUrlValid)) return true;
		
		if(mNameValids!= null){
			boolean contain = false;
			for(String nv : mNameValids){
				if(Utils.exist(nv) && info.mName.contains(nv)) {
					contain = true;
					break;
				}
			}
			return !contain;
		}
		return false;
	}
	
	protected String bodyWrap(String in) {
		return "<htm><body>in</body></html>".replace("in", in);
	}


	/**
	 * A failed fetch returns a fixed error text. When the markers find no content, the whole page
	 * is wrapped in a body instead. The head text from getHtmlHead, empty by default, goes in
	 * front.
	 */
	protected String getHtml(NewsInfo item,String charset, String contentStart,String contentEnd, boolean include) {
		String url = item.mHtmlDetailUrl;
		MLOG.i(getClass().getSimpleName(), "getHtml:" + url);
		String result = NewsParser.httpGetHtml(url, null,charset);
		if(!Utils.exist(result)) return "读取内容失败";
		String htmlContent = getHtmlContent( result,contentStart,contentEnd,include);
		if(!Utils.exist(htmlContent)){
			htmlContent = bodyWrap(result);
		}
		return getHtmlHead(result) + htmlContent;
	}

	protected String getScripts(String html) {
		return "";
	}

	protected String getHtmlHead(String s) {
		return "";
	}

	protected String getHtmlContent( String s,String contentStart,String contentEnd,boolean include) {
		String result = "";
		if(Utils.exist(s)){
			String htmlContent = Utils.getSubString(s, contentStart, contentEnd, include);
			if(Utils.exist(htmlContent)){
				result = formatHtml(htmlContent);
			}
		}
		return result;
	}

	/**
	 * Adds a fixed style block. It renames every "href" substring to "hnone", so links stop
	 * resolving, and caps image width at the view. The replacements are plain text, so matching
	 * text outside tags changes too.
	 */
	protected String formatHtml(String toFormat){
			toFormat =  ("<style>h1{font-size:18px} body { color:#505050; background:#F4F4F4; line-height:160%}</style>"+toFormat)
					.replace("href", "hnone")
					.replace("<img ", "<img style=\"max-width: 100%;\"height=\"auto\"")
					.replace("<IMG ", "<IMG style=\"max-width: 100%;\"height=\"auto\"");
		return toFormat;
	}
	
	// load news
	public Vector<NewsInfo> load(int page) {
		Vector<NewsInfo> resultFilter = new Vector<NewsInfo>();
		 JSONArray json;
		try {
			// The page offset shifts the page requested: offset 1 and page 0 ask the parser for
			// page 1. An exception ends the loop and returns what was kept so far.
			json = mNewsParse.parse(mPageOffset + page);
			 Vector<NewsInfoViewDetail> result = parse(json,getClass().getName());
			 for(NewsInfo info : result ){
				 if(!ignore(info)) {
					 formatNewsInfo(info);
					 resultFilter.add(info);
				 }
			 }
		} catch (Exception e) {
			
		}
		return resultFilter;
	}

	/**
	 * Each entry gets the class name as its type and a back-reference to this manager.
	 */
	public Vector<NewsInfoViewDetail> parse(JSONArray jarray, String type) {
		Vector<NewsInfoViewDetail> result = new Vector<NewsInfoViewDetail>();
		if (jarray == null || jarray.length() == 0) return result;
		for(int i=0;i<jarray.length();i++){
			NewsInfoViewDetail info = new NewsInfoViewDetail(jarray.optJSONObject(i));
			info.setType(type);
			info.mNewsMgr = this;
			result.add(info);
		}
		return result;
	}

	/**
	 * Removes every non-empty key from the text. With null keys the input comes back unchanged.
	 */
	public String formatDisplayText(String in, String[] keys){
		if(keys!=null){
			String out = in;
			for(String key: keys){
				if(Utils.exist(key))out = out.replace(key, "");
			}
			return out;
		}
		return in;
	}

	public abstract void formatNewsInfo(NewsInfo info);

	public abstract String getHtmlFormated(NewsInfo info);

	protected String formatDisplayText(String in) {
		return null;
	}

	/**
	 * An inner class, so each instance is bound to its manager. The first constructor replaces the
	 * JSON key with the MD5 of the detail URL, while the isFavour form keeps the key from the
	 * JSON.
	 */
	public class NewsInfoViewDetail extends NewsInfo{

		public NewsInfoViewDetail(JSONObject jobj) {
			super(jobj);
			mKey = BitmapToolkit.calculateMd5(mHtmlDetailUrl);
		}

		public NewsInfoViewDetail(JSONObject jobj, boolean isFavour) {
			super(jobj);
		}

		@Override
		public void viewDetail(Context act) {
		}
	}
}
