/*
 * Registers one search source: the list URL with [name] and [index] placeholders, UTF-8 decoding,
 * and a regex that captures name, description and link as fields separated by "@", which lines up
 * with the marker pairs in mContentFrom and mContentTo. formatNewsInfo then cleans each parsed
 * item.
 */
package com.velvono.magnet.engine;

import com.velvono.magnet.common.RegexParser;
import com.velvono.magnet.data.NewsInfo;

import java.util.Vector;

public class BTRunbt extends BTBase {
    @Override
    public String getName() {
        return "Runbt";
    }

    @Override
    public void setBaseInfo() {

        mUrl = "http://www.runbt.cc/list/[name]/[index]/time_d";

        mEncoding = "UTF-8";

        mRegex = "<a name='file_title'[^>]+>([^@]+)@([^@]+)@[^@]+@([^\"]+)\"";// name
        mKeys = new String[]{"name", "des", "url",};

        mContentFrom = new String[]{"</div>", "</dl>", "<a href=\"magnet",};
        mContentTo = new String[]{"@", "@", "@",};
    }

    @Override
    public Vector<NewsInfo> load(int page) {
        return super.load(page);
    }

    @Override
    public String getHtmlFormated(NewsInfo info) {

        return null;
    }

    @Override
    public void formatNewsInfo(NewsInfo info) {
        // The marker `<a href="magnet` is one of the "@" separators, so the captured link no
        // longer has its "magnet" prefix, and it is added back here.
        info.mHtmlDetailUrl = "magnet" + info.mHtmlDetailUrl;
        info.mName = RegexParser.removeHtmlAndBlank(info.mName);
        // "</span>" is first turned into a "[br]" placeholder so the line break survives the HTML
        // stripping, and only then becomes "<br>".
        info.mDes = RegexParser.removeHtmlAndBlank(info.mDes.replace("</span>", "[br]"))
                .replace("[br]", "<br>")
                .replace("&nbsp;", "");
    }
}
