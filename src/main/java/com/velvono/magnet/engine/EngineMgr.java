/*
 * Keeps one shared, lazily created manager that owns the ordered list of search sources and the
 * current search text. changeOrderByUM can reorder or shrink the list from a remote config string.
 * Each source must be bound to a list view with bindListView before getAllMagnetItems can read its
 * results. getAllMagnetItems reads each bound list's adapter contents and puts each item in a
 * bucket by its keyword match count. It then builds one list with the best matches first,
 * link-less items spread among them and duplicate links at the end.
 */
package com.velvono.magnet.engine;

import android.content.Context;

import com.velvono.magnet.common.StyleUtil;
import com.velvono.magnet.common.UMengUtil;
import com.velvono.magnet.common.Utils;
import com.velvono.magnet.data.NewsInfo;
import com.velvono.magnet.ui.MagnetListView;

import java.util.Vector;

public class EngineMgr {
    private String mSearchKey = "";

    private Vector<BTBase> mBTEngines = new Vector<BTBase>();

    private static EngineMgr _inst;

    public static EngineMgr instance() {
        if (_inst == null) {
            _inst = new EngineMgr();
        }
        return _inst;
    }

    /**
     * This order is the default, and positions in it are the ones used by getEngine and
     * bindListView until changeOrderByUM runs.
     */
    private EngineMgr() {
        mBTEngines.add(new BTBread());
        mBTEngines.add(new BTDao());
        mBTEngines.add(new BTNimasou());

        mBTEngines.add(new BTCililian());
        mBTEngines.add(new BTRunbt());
        mBTEngines.add(new BTAny());
        mBTEngines.add(new BTBiBi());
        mBTEngines.add(new BTKitty());

    }

    public void changeOrderByUM(Context ctx) {
        // btdao;bread;nimasou;cililian;runbt;btany
        String order = UMengUtil.loadUmConfigure(ctx, "engine_order", "btdao;bread;nimasou;cililian;runbt;btany");
        Vector<BTBase> result = new Vector<BTBase>();
        String[] orders = order.split(";");
        for (String item : orders) {
            for (BTBase base : mBTEngines) {
                if (base.getName().equalsIgnoreCase(item)) {
                    result.add(base);
                }
            }
        }
        if (result.size() > 0) {
            // 如果解析到至少一个，则重置。否则使用默认的
            mBTEngines = result;
        }
    }

    public Vector<BTBase> getEngines() {
        return mBTEngines;
    }

    public Vector<NewsInfo> getAllMagnetItems() {
        String key = getSearchKey();
        String[] keys = key.split(" ");// 所有关键词
        // The buckets are indexed by match count from 0 to keys.length, and formatName splits the
        // same key on spaces, so its count always fits an index.
        Vector<NewsInfo>[] results = new Vector[keys.length + 1];// 影响结果
        int i = 0;
        for (i = 0; i < results.length; i++) {
            if (results[i] == null) {
                results[i] = new Vector<NewsInfo>();
            }
        }
        for (BTBase item : mBTEngines) {
            // Sources with no bound list or an empty adapter add nothing.
            if (item.mList == null || item.mList.getAdapter().getCount() <= 0) {
                continue;
            }
            Vector<NewsInfo> magnetItems = item.mList.getAdapter().getContents();
            for (NewsInfo magnetItem : magnetItems) {
                // formatName also rewrites magnetItem.mName in place with lowercase text and
                // highlight markup.
                int pos = formatName(magnetItem, key);
                results[pos].add(magnetItem);// 这些关键词匹配度影响排行。说明和搜索有关，所以在前面。
            }
        }
        Vector<NewsInfo> outPutReuslt = new Vector<NewsInfo>();// 最终的输出；
        Vector<NewsInfo> adReuslt = new Vector<NewsInfo>();// 广告
        Vector<NewsInfo> existReuslt = new Vector<NewsInfo>();// 冲突的
        // This is a string of lowercased links, each wrapped in "@", so a contains check on
        // "@link@" finds exact repeats ignoring case. For example, after "abc" is kept it holds
        // "@abc@", and a later "ABC" is marked as a repeat.
        String magentHash = "@";
        for (i = 0; i < results.length; i++) {
            Vector<NewsInfo> result = results[i];
            for (NewsInfo r : result) {
                if (r.mHtmlDetailUrl == null) {// 广告
                    r.mTime = " 磁力链接获取失败";
                    adReuslt.add(0, r);
                    continue;
                }

                if (magentHash.toLowerCase().contains(
                        "@" + r.mHtmlDetailUrl.toLowerCase() + "@")) {// 重复
                    r.mTime = " 该项与以上磁力重复!请忽略";
                    existReuslt.add(r);
                    continue;
                }

                // mTime is overwritten so that it shows the match count, e.g. "[2]".
                r.mTime = "[" + i + "]";// 匹配的关键词个数
                // Buckets run from the lowest count up and each item is inserted at the front, so
                // the highest counts end up first. For example, A in bucket 0 and then B in bucket
                // 2 gives [B, A].
                outPutReuslt.add(0, r);// 先填充前可以匹配的结果

                magentHash = magentHash + r.mHtmlDetailUrl.toLowerCase() + "@";
            }
        }
        for (NewsInfo adinfo : adReuslt) {
            // The random index is scaled by 0.6 and truncated, which pulls each link-less item
            // toward the front.
            int index = (int) (Utils.getRandomIndex(outPutReuslt) * 0.6f);
            outPutReuslt.add(index, adinfo);// 插入的可信度在一半
        }
        // Repeats are appended after all other items.
        outPutReuslt.addAll(existReuslt);// 重复项可以不管

        return outPutReuslt;
    }

    /**
     * 返回匹配项个数
     */
    public static int formatName(NewsInfo info, String key) {
        // As a side effect, mName is lowercased and each matched keyword is wrapped in highlight
        // markup. For example, "Foo Bar" with key "bar" returns 1, and the name becomes "foo "
        // followed by the marked-up "bar".
        int matchCount;
        if (!Utils.exist(key)) {
            matchCount = 0;// 无结果的;
        } else {
            String[] keys = key.split(" ");
            matchCount = 0;
            for (String k : keys) {
                info.mName = info.mName.toLowerCase();
                k = k.toLowerCase();

                if (info.mName.contains(k)) {
                    matchCount++;
                    info.mName = Utils.replace(info.mName, k, StyleUtil.getColorChengFont(k, false));
                }
            }

        }
        return matchCount;
    }

    public BTBase getEngine(int pos) {
        // Positions follow the current order, so they change after changeOrderByUM.
        return mBTEngines.get(pos);
    }

    public void bindListView(int pos, MagnetListView list) {
        mBTEngines.get(pos).mList = list;
    }

    public String getEngineName(int pos) {
        return mBTEngines.get(pos).getName();
    }

    public void setSearchKey(String searchKey) {
        mSearchKey = searchKey;
    }

    public String getSearchKey() {
        return mSearchKey;
    }

    public void refreshAllList() {
        // Only sources with a bound list reload, and each one reloads with the current search key.
        for (BTBase base : mBTEngines) {
            if (base.mList != null) {
                base.mList.reload(mSearchKey);
            }
        }
    }
}
