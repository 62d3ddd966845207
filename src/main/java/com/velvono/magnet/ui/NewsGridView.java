/*
 * Abstract pull-to-refresh grid that pages NewsInfo rows from a subclass's load, mixes in native
 * ad rows and appends them to an AbsAdapter. initList and initAdapter must run before any reload
 * or loadMore, because they set mActivity, mADMgr and mAbsAdapter. loadMore shows loading,
 * preloads an ad and starts a worker thread. That thread calls load(mPage) and posts the result to
 * onLoadDone on the UI thread, where ads are inserted and the page counter advances. Pulling to
 * refresh calls reload, which clears the rows and restarts at page 1; reaching the last item loads
 * the next page.
 */
package com.velvono.magnet.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velvono.magnet.R;
import com.velvono.magnet.ad.CP_Banner_GDT;
import com.velvono.magnet.common.Utils;
import com.velvono.magnet.data.NewsInfo;
import com.velvono.magnet.data.NewsMgr;
import com.velvono.magnet.data.NewsParser;

import java.util.Vector;

import org.json.JSONArray;

public abstract class NewsGridView extends PullToRefreshGridView {
	static final String TAG = "NewsGridView";

	public static String mContentEncode = "UTF-8";

	protected Activity mActivity = null;
	private AbsAdapter mAbsAdapter;
	private int mPage = 1;
	private CP_Banner_GDT mADMgr;
	private NewsParser mNewsParser;

	public NewsMgr mNewsMgr;

	private boolean mShowTopAD = true;
	private boolean mShowContentAD = true;

	public NewsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsGridView(Context context) {
		super(context);
	}

	protected boolean mNeedRefresh = false;

	public void setNumColumns(int count) {
		// Looks up R.id.list in the activity, not in this view, and does nothing if it is absent.
		GridView gv = (GridView) mActivity.findViewById(R.id.list);
		if (gv != null) {
			gv.setNumColumns(count);
		}
	}

	/**
	 * Needs a parser to be set. A null result becomes an empty array.
	 */
	public JSONArray parse(int pageIndex) {
		JSONArray array = mNewsParser.parse(pageIndex);
		if (array == null) {
			array = new JSONArray();
		}
		return array;
	}

	public void resetPageIndex() {
		mPage = 1;
	}

	public void setNOAD() {
		mShowTopAD = false;
		mShowContentAD = false;
	}

	protected void setNoContentAD() {
		mShowContentAD = false;
	}

	protected void setNeedContentAD() {
		mShowContentAD = true;
	}

	protected void setNeedTopAD() {
		mShowTopAD = true;
	}

	protected abstract Vector<NewsInfo> load(int pageIndex);

	abstract public void onClickItemSpeicial(final NewsInfo item);

	public NewsParser getNewsParser() {
		return mNewsParser;
	}

	public void setNewsParser(NewsParser np) {
		mNewsParser = np;
	}

	public void reload(String search) {
	}

	public void reload(NewsParser np) {
		// Scrolls back to the top only when more than five rows are shown.
		if (getCount() > 5) {
			getRefreshableView().setSelection(0);
		}
		removeAllAndNotify();
		mPage = 1;
		mNewsParser = np;
		if (mNewsParser != null) {
			mNewsParser.mLoadDT = -1;
		}
		loadMore();
	}

	public void initNewsView(int loadingResID, Activity ac, NewsParser np) {
		initList(loadingResID, ac, np);
		initAdapter(new NewsAdapter(mActivity));
	}

	private View viewLoading = null;

	protected void initList(int loadingResID, Activity ac, NewsParser np) {
		mNewsParser = np;
		// Only the first call captures the activity, creates the ad manager and looks up the
		// loading view. Later calls only replace the parser and preload ads.
		if (mActivity == null) {
			mActivity = ac;
			mPage = 1;
			mADMgr = new CP_Banner_GDT(mActivity);
			if (loadingResID > 0) {
				viewLoading = mActivity.findViewById(loadingResID);
			}
		}

		// Runs whenever either ad kind is enabled; mADMgr exists here because the first call
		// created it.
		if (mShowContentAD || mShowTopAD) {
			mADMgr.loadNative();
		}
	}

	protected void initAdapter(AbsAdapter adapter) {
		if (adapter == null) {
			mAbsAdapter = new NewsAdapter(mActivity);
		} else {
			mAbsAdapter = adapter;
		}

		setAdapter(mAbsAdapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int i,
					long id) {
				NewsInfo news = (NewsInfo) mAbsAdapter.getItem(i);
				// Ad rows are handled by onClickNativeAD. A false result passes the row to
				// onClickNewsInfo.
				if (!CP_Banner_GDT.onClickNativeAD(news, view)) {
					onClickNewsInfo(news);
				}
			}
		});
		this.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});
		setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				onRefreshDone();
				NewsGridView.this.reload(NewsGridView.this.getNewsParser());
			}
		});
		setOnScrollListener(mAbsAdapter.getScrollingListener());
		mAbsAdapter.notifyDataSetChanged();
	}

	protected void onRefreshDone() {
	}

	public void onClickNewsInfo(NewsInfo info) {
		onClickItemSpeicial(info);
	}

	public int getCount() {
		return mAbsAdapter.getCount();
	}

	protected void onLoadBegin() {
		showLoading(true);
	}

	public void onLoadDone(Vector<NewsInfo> newsInfo) {
		showLoading(false);
		this.onRefreshComplete();
		// Ads are inserted into the page before it is appended.
		onLoadDone(newsInfo, mShowContentAD, mShowTopAD, mPage, mADMgr, mActivity);
		if (newsInfo != null && newsInfo.size() > 0) {
			mAbsAdapter.addItems(newsInfo);
			mAbsAdapter.notifyDataSetChanged();
			// The page counter advances only when rows arrived, so an empty page is asked for
			// again under the same index next time.
			mPage++;
		}
	}

	public static void onLoadDone(Vector<NewsInfo> newsInfo, boolean showContentAD,
			boolean showTopAD, int page, CP_Banner_GDT adMgr, Activity ac) {
		if (newsInfo == null || newsInfo.size() == 0) {
			return;
		}

		int size = newsInfo.size();
		// Pages of fewer than five rows get no ads.
		if (size < 5) {
			return;
		}

		// 内容广告
		if (showContentAD) {
			// The position is clamped to between 20% of the size and the smaller of size-2 and 7.
			// For 10 rows, min 2 and max 8 capped to 7 give a range of 2..7. For 5 rows the range
			// is 1..3.
			int random = Utils.getRandomIndex(size);
			int minRandom = (int) (size * 0.2);
			int maxRandom = size - 2;
			if (maxRandom > 7) {
				maxRandom = 7;
			}

			if (random < minRandom) {
				random = minRandom;
			}
			if (random > maxRandom) {
				random = maxRandom;
			}
			NewsInfo adInfo = adMgr.getNativeAD();
			if (adInfo != null) {
				newsInfo.add(random, adInfo);
			}
		}

		if (showTopAD) {
			// The top ad goes to index 0 only on page 1, after the content ad, which moves that
			// content ad down one place.
			if (page == 1) {
				NewsInfo adInfo = adMgr.getNativeAD();
				if (adInfo != null) {
					newsInfo.add(0, adInfo);
				}
			}
		}
	}

	private static boolean isExist(Vector<NewsInfo> infos, NewsInfo info) {
		// A null row or list counts as present, a row without a name never matches, and rows
		// without names are skipped.
		if (info == null || infos == null) {
			return true;
		}

		if (info.mName == null) {
			return false;
		}

		for (NewsInfo item : infos) {
			if (item.mName == null) {
				continue;
			}

			if (item.mName.equals(info.mName)) {
				return true;
			}
		}
		return false;
	}

	protected void removeAllAndNotify() {
		mAbsAdapter.removeAll();
		mAbsAdapter.notifyDataSetChanged();
	}

	public class StopThread extends Thread {
		public boolean mNeedStop = false;
	}

	private StopThread mThread;

	protected void loadNews() {
		// The earlier worker is flagged rather than stopped. Its result is dropped if the flag is
		// seen before it posts or before the post runs.
		if (mThread != null) {
			mThread.mNeedStop = true;
		}
		mThread = new StopThread() {
			public void run() {
				// Runs on the worker thread, with mPage read at the moment the thread starts.
				final Vector<NewsInfo> infos = load(mPage);
				if (mNeedStop) {
					return;
				}
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (!mNeedStop) NewsGridView.this.onLoadDone(infos);
					}
				});
			}
		};
		mThread.start();
	}

	protected void loadMore() {
		// Each call starts a new worker and drops any earlier one still running.
		onLoadBegin();
		mADMgr.loadNative();
		loadNews();
	}

	public void setLoadingView(View view) {
		viewLoading = view;
	}

	public void showLoading(boolean isToShow) {
		// While the pull-to-refresh header is showing, the separate loading view is left
		// untouched.
		if (this.isRefreshing()) {
			return;
		}

		if (viewLoading != null) {
			Utils.showLoading(mActivity, viewLoading, isToShow);
		}

	}

	public AbsAdapter getAdapter() {
		return mAbsAdapter;
	}
}
