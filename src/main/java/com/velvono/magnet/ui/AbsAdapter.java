package com.velvono.magnet.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.velvono.magnet.data.NewsInfo;

import java.util.Vector;

/**
 * Base adapter over a Vector of items. Subclasses supply getView.
 */
public abstract class AbsAdapter extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected Vector<Object> mItems = new Vector<Object>();
	private Handler mHandler;
	private AbsListView.OnScrollListener mScrollListener;

	public AbsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/** A null item is skipped. */
	public void addItem(Object item) {
		if (item != null) {
			mItems.add(item);
		}
	}

	public void addItems(Vector<NewsInfo> items) {
		if (items != null) {
			mItems.addAll(items);
		}
	}

	public void removeAll() {
		mItems.clear();
	}

	/** A copy of the items that are NewsInfo, in order. */
	public Vector<NewsInfo> getContents() {
		Vector<NewsInfo> result = new Vector<NewsInfo>();
		for (Object item : mItems.toArray()) {
			if (item instanceof NewsInfo) {
				result.add((NewsInfo) item);
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	/** null when position is out of range. */
	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= mItems.size())
			return null;
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Created on the first call, on that thread's looper (the main looper when it has none), so a
	 * background task can post back to the thread that called it first.
	 */
	public synchronized Handler getHandler() {
		if (mHandler == null) {
			Looper looper = Looper.myLooper();
			mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
		}
		return mHandler;
	}

	/** Scroll listener for the list showing this adapter; it does nothing by default. */
	public AbsListView.OnScrollListener getScrollingListener() {
		if (mScrollListener == null) {
			mScrollListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			};
		}
		return mScrollListener;
	}
}
