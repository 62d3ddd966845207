/*
 * Search engine whose result url is discovered at run time. setSearchName clears mUrl, so the
 * first load posts the keyword to the site and takes the final url after redirects. The path is
 * kept up to the segment after "search/", and "/[index]/1/0.html" is appended to form the page
 * template. Later loads reuse that template without posting again.
 */
package com.velvono.magnet.engine;

import android.util.Log;

import com.velvono.magnet.common.HttpToolkit;
import com.velvono.magnet.common.RegexParser;
import com.velvono.magnet.common.Utils;
import com.velvono.magnet.data.NewsInfo;
import com.squareup.okhttp.Response;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Vector;

public class BTKitty extends BTBase {

	@Override
	public String getName() {
		return "Kitty";
	}

	@Override
	public void setBaseInfo() {
		// Placeholder only: setSearchName nulls it after the base setup, and load points the
		// parser at the discovered template.
		mUrl = "need post to get";
		mEncoding = "UTF-8";

		mRegex = "<dt><strong>[^@]+@\\(\"([^\\)]+)\\)[^@]+@([^']+)'([^@]+)@";
		// Key order matches the capture order in the regex, where the url group comes before the
		// description.
		mKeys = new String[] { "name", "url", "des" };
		mContentFrom = new String[] { "@","decodeURIComponent",	"</span></dd>",	"<a href='magnet"};
		mContentTo 	 = new String[] { "", "@","@","@" };

	}

	@Override
	public void setSearchName(String searchName) {
		super.setSearchName(searchName);
		mUrl = null;	
	}


	@Override
	public Vector<NewsInfo> load(int page) {
		if (mUrl == null) {
			// The paged search url is only known after posting the keyword and following the redirect.
			HttpToolkit http = new HttpToolkit("http://btkitty.bid/");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("keyword", mSearchName);
			map.put("hidden", "true");
			http.postForm(map);
			
			Response response = http.GetResponseBody();
			String url = "";

			if (response != null) {
				url = response.request().url().toString();
			}
			// If no "search/" segment is found, mUrl keeps the raw final url, or "" with no
			// response, so later loads do not post again.
			mUrl = url;
			String search = "search/";
			int indexSearch = url.indexOf(search);
			if (indexSearch > 0) {
				indexSearch = url.indexOf("/", indexSearch + search.length());
				if (indexSearch >0 ){
					url = url.substring(0, indexSearch);
					// A final path like ".../search/abc/other" becomes
					// ".../search/abc/[index]/1/0.html".
					mUrl = url + "/[index]/1/0.html" ;
				}
			}
		} 
		Vector<NewsInfo> result ;
		if (mUrl == null) {
			result = new Vector<NewsInfo>();
		} else {
			// The parser is pointed at the current template on each load.
			mNewsParse.mUrlIndex = mUrl;
			Log.i(getClass().getSimpleName(), mUrl);
			result = super.load(page) ;
		}
		return result;
	}

	@Override
	public String getHtmlFormated(NewsInfo item) {
		return null;
	}

	@Override
	public void formatNewsInfo(NewsInfo info) {
		info.mHtmlDetailUrl = "magnet" + info.mHtmlDetailUrl;

		if (Utils.exist(info.mName)) {
			// The name is captured from the decodeURIComponent argument, so quotes and "+" are
			// removed before it is url-decoded.
			info.mName = URLDecoder.decode(info.mName.replace("\"", "").replace("+", ""));
			info.mName = RegexParser.removeHtmlAndBlank(info.mName);
		}
		if (info.mDes != null) {

			info.mDes = info.mDes.replace("&nbsp;", "");
			info.mDes = info.mDes.replace("</span>", "@");
			info.mDes = RegexParser.removeHtmlAndBlank(info.mDes);
			info.mDes = info.mDes.replace("@", " ");
			// The "[end]" sentinel gives the substring call an end marker at the very end of the
			// description.
			info.mDes = Utils.getSubString(info.mDes + "[end]", "]", "[end]",
					false);
		}
	}
}
