/*
 * Fetches a listing page over HTTP and turns it into a JSONArray of records. It does this either
 * by running a regex with named capture keys over the page text, or by reading a JSON array out of
 * the response body. parse picks regex mode when a pattern is set and JSON mode otherwise. Both
 * modes go through getContent, which fills the page number into the url template, downloads the
 * page, strips email-protection markup and applies the configured literal replacements in order.
 * The last downloaded text stays in mHtmlToParse. The static helpers offer a cached download
 * through BitmapToolkit and a one-off GET with headers.
 */
package com.velvono.magnet.data;

import android.util.Log;

import com.velvono.magnet.common.BitmapToolkit;
import com.velvono.magnet.common.HttpToolkit;
import com.velvono.magnet.common.JsonUtils;
import com.velvono.magnet.common.RegexParser;
import com.velvono.magnet.common.Utils;
import com.velvono.magnet.engine.BTBase;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsParser  {

	public  long mLoadDT;
	private HttpToolkit mHttp;
	private String TAG = NewsParser.class.getSimpleName();
	
	public boolean useHTTP = false;
	public String mName = null;
	private String mType = null;
	public String mHttpHeader = null;

	public String mJsonRequestUrl = null;
	public String mDetailURL = null;
	public String mJsonArrayKey = null;

	/**
	 * mUrlIndex is the page template holding "$page" or "[index]"; mUrlFirst, when set, is fetched
	 * as-is for page 1 instead of the template.
	 */
	public String mUrlFirst = null;
	public String mUrlIndex = null;
	
	public String mPattern = null;
	/**
	 * Names given to the regex capture groups, in group order.
	 */
	public String[] mPattentKeys = null;
	public String mHtmlToParse;
	public RegexParser mRP;
	public String[] JSONToReplace;
	
	
	private boolean mNeedRefresh = true;
	/**
	 * Parallel arrays: mToReplace[i] becomes mToValue[i], so mToValue needs at least as many
	 * entries as mToReplace.
	 */
	private String[] mToReplace = null;
	private String[] mToValue = null;
	private String mCharSet = null;
	
	public NewsParser(String url){
		mUrlIndex= url ; 
		mUrlFirst = url  ;
	}
	
	public NewsParser(String requestURL,String jsonarraykey){
		mName = null;
		mType = null;
		mHttpHeader = null;
		mDetailURL = null;
		mJsonRequestUrl = requestURL;
		mUrlIndex = requestURL;
		mJsonArrayKey = jsonarraykey;
	}
	public NewsParser(String name,String type,String httpheader,String requestURL,String detailURL,String jsonarraykey){		
		mName = name;
		mType = type;
		mHttpHeader = httpheader;
		mDetailURL = detailURL;
		mJsonRequestUrl = requestURL;
		mUrlIndex = requestURL;
		mJsonArrayKey = jsonarraykey;
	} 
	public NewsParser(String name,String pattern,String[] keys ,String urlIndex){
		mName = name;
		mPattern = pattern;
		mPattentKeys = keys;
		mUrlIndex = urlIndex;
		mUrlFirst = null;
	}
	public NewsParser(String name,String pattern,String[] keys ,String urlFirst,String urlIndex){
		mName = name;
		mPattern = pattern;
		mPattentKeys = keys;
		mUrlIndex = urlIndex;
		mUrlFirst = urlFirst;
	}
	
	/**
	 * Cached bytes are read when a cache entry exists. The network is hit when nothing was cached
	 * or needRefresh is set, and a successful fetch overwrites the cache. If the fetch fails, the
	 * cached bytes are used. Returns "" when no bytes are available or the charset is not
	 * supported; without a charset, the platform default decoding is used.
	 */
	public static String downloadHtml(String url,boolean needRefresh , String charset){		
		BitmapToolkit bt = getCache(url);
		byte[] h = null;
		if(bt.isExist()){
			h = bt.loadBytesNetOrLocal();
		}
		if(h == null || needRefresh){
			byte[] nHTML = bt.loadBytesNet();
			if(nHTML != null) {
				h = nHTML;
				bt.saveByte(nHTML);
			}
		}
		if (h == null) return "";
		if (Utils.exist(charset)) {
			try {
				return new String(h,charset);
			} catch (Exception e) {
				return "";
			}
		}
		return new String(h);
	}
	
	public static String downloadHtml(String url,boolean needRefresh){
		return downloadHtml(url,needRefresh,null);
	}
	private static BitmapToolkit getCache(String url){
		return new BitmapToolkit(BitmapToolkit.DIR_THUMB , url, "", "");
	}
	 public static  String httpGetHtml(String url,String jsonHeader){
		 return httpGetHtml(url, jsonHeader, null);
	 }
	 public static  String httpGetHtml(String url,String jsonHeader,String charset){
	 	return httpGetHtml(url, jsonHeader, charset,true);
	 }
	 /**
	  * Any status other than 200 yields "". With a charset, the DoGetLuanma path is taken, and it
	  * is not given the header map.
	  */
	 public static  String httpGetHtml(String url,String jsonHeader,String charset,boolean needRefresh){
		int r ; String result = "";
		HttpToolkit http = new HttpToolkit(url);
		HashMap<String, String> maps = JsonUtils.jsonArrayStringToHeaderMap(jsonHeader);
		r = (charset == null) ? http.DoGet(maps) : http.DoGetLuanma(charset); 
	 	if (r == 200) {
	 		result = http.GetResponse(); 
	 	}
		return result;
	 }
	
	
	public String getCharSet(){
		// The "UTF_8" default only comes from this getter; httpGetPage receives mCharSet itself,
		// so a null charset there means a plain DoGet.
		return (mCharSet == null) ? "UTF_8" : mCharSet; 
	}
	
	private String getPagedUrl(String url,int page){
		// Every occurrence of either placeholder is filled in, e.g. ".../list-[index]" with page 3
		// becomes ".../list-3".
		String result = url.replace("$page", page+"").replace("[index]", page+"");
		Log.i(TAG , mNeedRefresh + "request url : " + result );
		return result;
	}
	
	public boolean hasPageIndex(String url){
		return url.contains("$page") ||url.contains("[index]") ;
	}
	
	public String getType(){
		return mType;
	}
	
	public boolean hasType(){
		return mType != null && mType.length() > 0;
	}
	
	public boolean isType(String type){
		return hasType() ? (mType.equals(type)) : false;
	}
	
	public JSONArray parse(int page){
		return (mPattern != null) ? parsePattern(page) : parseJsonData(page);
	} 
	
	public String getContent(int page){
		// A template with no placeholder has only one page, so pages above 1 return null.
		if (!hasPageIndex(mUrlIndex) && page > 1) return null;
		String url = getPagedUrl(mUrlIndex, page);
		// Page 1 prefers mUrlFirst over the template when both exist.
		if (page == 1 && mUrlFirst != null){
			url = mUrlFirst;
		}
		mHtmlToParse = httpGetPage(url,mCharSet) ;
		mHtmlToParse = BTBase.removeAllEmailProtect(mHtmlToParse);
		if (mToReplace != null) {
			// Replacements run in array order, each on the previous output, so an earlier pair can
			// change what a later one matches.
			for(int i = 0 ; i < mToReplace.length ; i++){
				mHtmlToParse = mHtmlToParse.replace(mToReplace[i], mToValue[i]);
			}
		}
		return mHtmlToParse ;
	}
	private String httpGetPage(String url,String charSet){
		int r ; String result = "";
		mHttp = new HttpToolkit(url);
		r = (charSet == null) ? mHttp.DoGet() : mHttp.DoGetLuanma(charSet); 
	 	if (r == 200) {
	 		result = mHttp.GetResponse(); 
	 	}
		return result;
	}
	
	public JSONArray parseJsonData(int page){
		JSONArray result = new JSONArray(); 
		try {
			String json =  getContent(page);
			// With a key, the body is parsed as an object. In "a|b" form, each earlier key is
			// looked up on the top-level object and the last key is read as an array from the
			// previous lookup. For example, "data|list" reads
			// jobj.optJSONObject("data").optJSONArray("list"), and a missing array leaves result
			// null.
			if (mJsonArrayKey != null && json != null) {
				JSONObject jobj = new JSONObject(json);
				if (mJsonArrayKey.contains("|")){
					String[] keys = mJsonArrayKey.split("\\|");
					JSONObject jparent = null;
					for( int i = 0 ; i < keys.length ; i++){
						if (i < keys.length-1 ) jparent = jobj.optJSONObject(keys[i]);
						else result = jparent.optJSONArray(keys[i]);						
					}
				} else {
					result = jobj.optJSONArray(mJsonArrayKey);
				}
			} else {
				// Without a key, the whole body must be a JSON array; a null body throws here, and
				// the empty array is returned.
				result = new JSONArray(json);
			}
		} catch (Exception e) { 			}
		return result; 
	}
	
	private JSONArray parsePattern(int page){
		// The regex parser is created on first use and reused for later pages.
		if (mRP == null)
			mRP = new RegexParser();
		// Stays null if the download or the regex decoding throws.
		JSONArray result = null;
		try {
			mHtmlToParse =   getContent(page);
			result = mRP.decodeData(mPattern, mHtmlToParse, mPattentKeys);
		} catch (Exception e) {	 	}
		return result;
	}
	
	public void setCharSet(String c){ mCharSet = c ; 	}
	public void setContentReplacement( String toReplace, String toValue){
		// The split on toReplace drops trailing empty strings, but the -1 limit on toValue keeps
		// them. So ("a;b", "x;") gives mToReplace ["a","b"] and mToValue ["x",""], letting "b" be
		// replaced with nothing.
		mToReplace = toReplace.split(";");
		mToValue = toValue.split(";", -1);
	}
	public void setContentReplacement( String[] toReplace, String[] toValue){
		mToReplace = toReplace; mToValue  = toValue;
	}
	public void setNeedRefresh(boolean needRefresh){
		mNeedRefresh = needRefresh;
	}
}
