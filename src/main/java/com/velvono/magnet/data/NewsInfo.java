/*
 * A news entry built from a JSON object with the fields name, des, icon, port, time, type, key,
 * url and videourl, stored under BitmapToolkit.DIR_THUMB. Icon and page file names come from the
 * MD5 of the icon URL. getDetailHtml fetches the detail URL with optional request headers. toJson
 * writes a subset of the fields back out.
 */
package com.velvono.magnet.data;

import android.text.Spanned;
import android.view.View;

import com.velvono.magnet.common.BitmapToolkit;
import com.velvono.magnet.common.HttpToolkit;
import com.velvono.magnet.common.RegexParser;
import com.velvono.magnet.common.StyleUtil;
import com.velvono.magnet.common.Utils;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsInfo extends BaseInfo{
	/**
	 * This mName hides BaseInfo.mName. Code that reads the name through a BaseInfo reference sees
	 * the base field, which this constructor never sets.
	 */
	public String mName, mOriginName;
	public String mNameChecked = "", mDesChecked = "";
	public boolean mIsIgnore = false ;
	public String mCompareFlag = null, mTime, mHtml =null;
	public String mHtmlDetailUrl = null,mHtmlDetailID = null;
	public String mHtmlHeader = null;
	public String mDes, mBtnDes, mVideoUrl;
	public String mMgrClassName;
	private String  mType = null;

	public NewsInfo() {
		
	}
	public NewsInfo(JSONObject jobj) {
		mName = jobj.optString("name");
		// strip the bracketed part from the name
		String toRepalce = Utils.getSubString(mName, "【", "】", true);
		if(toRepalce!=null){
			mName = mName.replace(toRepalce, "");
			mName = RegexParser.removeAllBlank(mName);
		}
		mOriginName = mName;
		mDes = jobj.optString("des");
		mIcon = jobj.optString("icon");
		mPortraitURL = jobj.optString("port");
		mTime = jobj.optString("time");
		mType = jobj.optString("type");
		mKey = jobj.optString("key");
		mHtmlDetailUrl = jobj.optString("url").replace("\\/", "/");
		
		mVideoUrl = jobj.optString("videourl");
	}

	public String getLargeImg() {
		// Falls back to the icon URL when there is no portrait URL.
		return ((mPortraitURL!=null&& mPortraitURL.length()>0)? mPortraitURL : mIcon);
	}

	@Override
	public Spanned getShowName() {
		return Utils.getSpannedText(mName);
	}

	@Override
	public Spanned getShowDes() {
		return Utils.getSpannedText(mDes);
	}
	public Spanned getShowBtnDes() {
		return Utils.getSpannedText(mBtnDes);
	}
	public Object mObject;
	public View mView;
	public Spanned getShowTime() {
		return Utils.getSpannedText(StyleUtil.getColorChengFont(mTime, false));
	}

	@Override
	public String getIconName() {
		// The same icon URL always maps to the same file name, so cached thumbnails are found
		// again.
		return BitmapToolkit.calculateMd5(mIcon)+".jpg";
	}

	@Override
	public String getJsonName() {
		return BitmapToolkit.calculateMd5(mIcon)+".htm";
	}

	public static final String TYPE_NATIVE = "type_native";

	public boolean hasVideo() {
		return mVideoUrl!=null && mVideoUrl.length()>0;
	}

	public boolean hasType() {
		return mType!=null && mType.length()>0;
	}

	public boolean isType(String type) {
		return hasType()?mType.equals(type):false;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		// An empty string is stored as null, so hasType and isType treat it as having no type.
		if(type!=null && type.length()==0){
			mType = null;
		}else{
			mType = type;
		}
	}

	/**
	 * The URL comes from the info argument, but the headers come from this object's mHtmlHeader.
	 * The result is null unless the GET returns 200.
	 */
	public String getDetailHtml(NewsInfo info) {
		String s = null;
		
		HttpToolkit http = new HttpToolkit(info.mHtmlDetailUrl);
		HashMap<String, String> maps = null ;
		if(mHtmlHeader!=null){
			try{
				JSONArray jheads = new JSONArray(mHtmlHeader);
				maps = new HashMap<String, String>();
				for(int i=0;i<jheads.length();i++){
					String head = jheads.optString(i);
					// Each header is "Name:Value" split at ':', so "Referer:x" becomes Referer →
					// x, and anything after a second colon is dropped. A bad entry or bad JSON is
					// caught, keeping the headers added before it.
					maps.put(head.split(":")[0], head.split(":")[1]);
				}
			}catch(Exception e){
				
			}
		}
		if (http.DoGet(maps)==200) {
			s = http.GetResponse();
		}
		return s;
	}
	public static final String TYPE_UMCOMMENT = "type_umcomment";
	/**
	 * Null or empty input gives an empty vector. Each entry is tagged with the given type.
	 */
	public static Vector<NewsInfo> parse(JSONArray jarray, String type) {
		Vector<NewsInfo> result = new Vector<NewsInfo>();
		if (jarray == null || jarray.length() == 0) return result;
		for(int i=0;i<jarray.length();i++){
			NewsInfo info = new NewsInfo(jarray.optJSONObject(i));
			info.setType(type);
			result.add(info);
		}
	
		return result;
	}
	@Override
	public String getSDCardDir() {
		return BitmapToolkit.DIR_THUMB;
	}
	public NewsMgr mNewsMgr;
	
	/**
	 * Only these seven fields are written; port and videourl are not, so a round trip through the
	 * constructor loses them. The org.json put call removes a key whose value is null.
	 */
	public String toJson(){
		JSONObject result = new JSONObject();
		try{
			result.put("name", mName);
			result.put("icon", mIcon);
			result.put("des", mDes);
			result.put("url", mHtmlDetailUrl);
			result.put("key", mKey);
			result.put("type", mType);
			result.put("time", mTime);
		}catch(Exception e){
			
		}
		return result.toString();
	}
}
