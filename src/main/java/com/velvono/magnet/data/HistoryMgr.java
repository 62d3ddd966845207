/*
 * Keeps search history as JSON rows of the form {"key": name} in a JsonDB file under the app's
 * files directory, and shows them in a GridView. inst creates the single manager and its database
 * on first use. initView must run before any add or delete call, because those calls refresh
 * mAdapter, which initView creates. Every change writes the database first and then reloads all
 * rows into the adapter. Each cell's delete button calls back into the same instance.
 */
package com.velvono.magnet.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.magnet.R;
import com.velvono.magnet.common.JsonUtils;
import com.velvono.magnet.common.UMengUtil;
import com.velvono.magnet.common.Utils;
import com.velvono.magnet.jsondb.JsonDB;
import com.velvono.magnet.ui.AbsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryMgr{
	private static HistoryMgr _inst;
	public HistoryMgr() {
	}
	/**
	 * Only the first Context is used; it places the database named "mydb" in getFilesDir.
	 */
	public static HistoryMgr inst(Context ctx){
		if(_inst == null){
			_inst =  new HistoryMgr();
			String dir =  ctx.getFilesDir().getAbsolutePath();
			_inst.mDB = new MyJsonDB("mydb", dir);
		}
		return _inst;
	}
	public void initView(Context ctx, GridView grid){
		// Three columns fill the display width: a display right edge of 1080 gives 360-pixel
		// columns.
		int totalWidth = Utils.getDisplayRect(ctx).right;
		int itemWidth = totalWidth/3;
		grid.setColumnWidth(itemWidth);
		
		mContextList = ctx;
		mAdapter = new HistoryAdapter(mContextList);
		grid.setAdapter(mAdapter);
		refreshList();
	}
	
	/**
	 * Rebuilds the adapter from the whole table in selectAll order, then notifies the grid once.
	 */
	private void refreshList() {
		JSONArray jarray = mDB.selectAll();
		mAdapter.removeAll();
		if(jarray!=null && jarray.length()>0){
			for(int i=0;i<jarray.length();i++){
				mAdapter.addItem(jarray.optJSONObject(i));
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	public static class HistoryAdapter extends AbsAdapter {

		public HistoryAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			TextView nameView;
			View btnDelete;
			
			// The root's tag holds the name view and the name view's tag holds the delete button,
			// so a recycled view gets both back without findViewById.
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				v = inflater.inflate(R.layout.history_item, null);
				nameView = (TextView)v.findViewById(R.id.name);
				btnDelete = v.findViewById(R.id.btn_delete);
				
				nameView.setTag(btnDelete);
				v.setTag(nameView);
			} else {
				nameView = (TextView) v.getTag();
				btnDelete = (View)nameView.getTag();
			}
			final Object obj = getItem(position);
			final String key = getKey(obj);
			nameView.setText(key);
			// The key sits in the button's tag and the listener reads it at click time, so a
			// recycled cell deletes the entry it currently shows.
			btnDelete.setTag(key);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View v) {
					 HistoryMgr.inst(mContext).deleteHistroy(v.getTag().toString());
				}
			});
			return v;
		}

	}
	/**
	 * Parses the item's toString() as JSON. A null item, unparsable text or an empty "key" all
	 * give "".
	 */
	public static String getKey(Object json) {
		if(json == null)return "";
		String key = "";
		JSONObject jobj = JsonUtils.obj(json.toString());
		if(jobj != null && Utils.exist(jobj.optString("key"))){
			key = jobj.optString("key");
		}
		return key;
	}
	
	public void addHistory(String name){
		// Removing the old row first keeps each name at most once in the table.
		this.mDB.delete(name);//delete first 
		// the name is quoted so that it stays a single JSON string value
		this.mDB.insert(JsonUtils.obj("{\"key\":name}".replace("name", JSONObject.quote(name))));
		refreshList();
	}

	/**
	 * Treats row 0 of selectAll as the latest search. With no rows or an empty key, it falls back
	 * to the UMeng config value "default_search_key", or to the built-in default when that is
	 * unset.
	 */
	public String getlatestSearchKey(Context ctx) {
		String latestKey = "";
		JSONArray jarray = mDB.selectAll();
		if(jarray!=null && jarray.length()>0){
			latestKey = jarray.optJSONObject(0).optString("key");
		}
		if(!Utils.exist(latestKey)){
			latestKey = UMengUtil.loadUmConfigure(ctx,"default_search_key","探索频道");
		}
		return latestKey;
	}

	public void deleteHistroy(String name) {
		mDB.delete(name);
		refreshList();
	}

	public void deleteAll() {
		mDB.deleteAll();
		refreshList();
	}

	private HistoryAdapter mAdapter;
	private Context mContextList;
	public MyJsonDB mDB;
	
	/**
	 * JsonDB subclass that stores its file in the directory given to the constructor.
	 */
	public static class MyJsonDB extends JsonDB{
		private String mFilePath;
		public MyJsonDB(String dbName, String dbFileDir) {
			super(dbName);
			mFilePath = dbFileDir;
		}

		@Override
		protected String getDBFileDir() {
			return mFilePath;
		}
		
	}
}
