/*
 * Binds each NewsInfo row to the magnet_item layout and shows its getShowName text. Recycled rows
 * reuse the Hold stored in the view's tag, so findViewById runs only when a row is inflated.
 */
package com.velvono.magnet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.magnet.R;
import com.velvono.magnet.data.NewsInfo;

public class NewsAdapter extends AbsAdapter {
	public NewsAdapter(Context context) {
		super(context);
	}

	@Override
	public synchronized View getView(int position, View convertView,
			ViewGroup parent) {
		Hold holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.magnet_item, parent, false);
			holder = new Hold();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			// A recycled view must have come from this method, or the cast of its tag fails.
			holder = (Hold) convertView.getTag();
		}

		NewsInfo item = (NewsInfo) getItem(position);
		holder.name.setText(item.getShowName());
		
		return convertView;
	}
}
