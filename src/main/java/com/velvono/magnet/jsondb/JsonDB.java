/*
 * Stores a JSON array of objects in the file "<dbName>.json" under a fixed directory. Each object
 * is identified by its "key" string field. Every operation reads the whole file again, and every
 * write replaces the whole file through commit.
 */
package com.velvono.magnet.jsondb;

import com.velvono.magnet.common.BitmapToolkit;
import com.velvono.magnet.common.JsonUtils;
import com.velvono.magnet.common.MLOG;
import com.velvono.magnet.common.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/* 数据库封装json 本地套件 */
public class JsonDB {
    private String mDBName;

    public JsonDB(String dbName) {
        mDBName = dbName;
        MLOG.forceEnable();// 要保存
    }

    public String getDBFilePath() {
        return getDBFileDir() + getDBFileName();
    }

    protected String getDBFileDir() {
        return BitmapToolkit.DIR_JSON_DB;
    }

    protected String getDBFileName() {
        return mDBName + ".json";
    }

    private String loadJson() {
        String result = "";
        byte[] bytes = BitmapToolkit.getBytesFromFile(getDBFilePath());
        // A missing or unreadable file counts as empty text, so callers see no rows.
        if (bytes != null) {
            result = new String(bytes);
        }
        return result;
    }

    // 常用操作

    public JSONArray selectAll() {
        JSONArray result = JsonUtils.array(loadJson());
        // Empty or unparsable content becomes an empty array.
        if (result == null) {
            result = new JSONArray();
        }
        MLOG.i(this.getClass().getName(), "select" + result.length());
        return result;
    }

    public boolean exist(String key) {
        String all = loadJson();
        MLOG.i(this.getClass().getName(), "exist" + all + " : " + key);
        // This is a plain substring search over the raw file text, so it matches the key wherever
        // it appears, not only in "key" values.
        return all.contains(key);
    }

    public void insert(JSONObject obj) {
        if (obj != null) {
            MLOG.i(this.getClass().getName(), "insert" + obj.optString("key"));
            String all = loadJson();

            // The text is spliced without parsing: everything up to the first "[" is dropped and
            // the new object goes in front. For example, `[{"key":"a"}]` plus {"key":"b"} gives
            // `[{"key":"b"},{"key":"a"}]`. Repeated keys are not checked.
            if (Utils.exist(all) && all.contains("key")) {
                // 新项放在最前，合并两个数组
                all = "[" + obj.toString() + "," + all.substring(all.indexOf("[") + 1);
            } else {
                all = "[" + obj.toString() + "]";
            }
            // commit parses the text again, and when that parse yields null nothing is written.
            commit(all);
        }
    }

    /** 删除key 项 */
    public void delete(String key) {
        MLOG.i(this.getClass().getName(), "delete" + key);
        JSONArray result = new JSONArray();
        JSONArray array = selectAll();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Every object whose key equals the given one is removed, not just the first.
            if (!obj.optString("key").equals(key)) {
                result.put(obj);
            }
        }
        commit(result);
    }

    /** 删除所有项 */
    public void deleteAll() {
        MLOG.i(this.getClass().getName(), "delete all");
        commit("[]");
    }

    private void commit(String strAll) {
        JSONArray all = JsonUtils.array(strAll);
        commit(all);
    }

    private void commit(JSONArray all) {
        if (all != null) {
            // The saved bytes replace the whole file.
            BitmapToolkit bt = new BitmapToolkit(getDBFileDir(), getDBFileName());
            bt.saveByte(all.toString().getBytes());
        }
    }
}
