/*
 * Shows search results from one engine picked out of EngineMgr in a pull-to-refresh grid, and
 * keeps an optional tab label in step with each load. initNewsView must run first: it picks the
 * engine, sets up the list and installs a MagnetAdapter. reload(String) then hands the search name
 * to that engine, makes it the grid's data source and restarts paging through the base class. The
 * base class calls load on its worker thread and onLoadBegin/onLoadDone on the UI thread. The last
 * two rewrite the tab text and then run mOnLoadDone.
 */
package com.velvono.magnet.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velvono.magnet.R;
import com.velvono.magnet.ad.CP_Banner_GDT;
import com.velvono.magnet.common.Utils;
import com.velvono.magnet.data.NewsInfo;
import com.velvono.magnet.data.NewsParser;
import com.velvono.magnet.engine.BTBase;
import com.velvono.magnet.engine.EngineMgr;

import java.util.Vector;

public class MagnetListView extends NewsGridView {
	public TextView		mTabTextView;
	public Runnable mOnLoadDone;

	public MagnetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagnetListView(Context context) {
		super(context);
	}

	private BTBase mBTEngine = null;

	@Override
	public void reload(String name) {
		// Nothing happens if no engine was chosen or if the name fails Utils.exist.
		if (mBTEngine != null && Utils.exist(name)) {
			getLoadingLayoutProxy().setRefreshingLabel(
					"\"" + name + "\" "
							+ getResources().getString(R.string.status_run));
			mBTEngine.setSearchName(name);
			// The engine becomes the source that load() reads, so the parser passed below is not
			// where the rows come from.
			mNewsMgr = mBTEngine;
			super.reload(new NewsParser(""));
		}
	}

	@Override
	public void reload(NewsParser np) {
		// If no engine was chosen, a pull-to-refresh ends at once instead of starting a load.
		if (mBTEngine == null) {
			onRefreshComplete();
		} else {
			super.reload(np);
		}
	}

	@Override
	protected void onLoadBegin() {
		super.onLoadBegin();
		setTabBgColor(R.color.status_running);
	}

	@Override
	public void onLoadDone(Vector<NewsInfo> newsInfo) {
		super.onLoadDone(newsInfo);
		// This count is taken after the base class has appended the page, including any ad rows it
		// inserted. A page that returns nothing therefore still shows success if earlier pages
		// filled the list.
		if (getAdapter().getCount() == 0) {
			setTabBgColor(R.color.status_fail);
		} else {
			setTabBgColor(R.color.status_succeed);
		}

		if (mOnLoadDone != null) {
			mOnLoadDone.run();
		}
	}

	/**
	 * Only the tab text changes. The running ID gives the running text, the succeed ID gives the
	 * row count in parentheses, and the fail ID gives the failure text. Any other ID, or a null
	 * tab view, leaves the tab unchanged.
	 */
	private void setTabBgColor(int colorID) {
		if (mTabTextView == null) {
			return;
		}

		if (colorID == R.color.status_running) {
			setTabStatus(R.string.status_run);
		}

		if (colorID == R.color.status_succeed) {
			setTabStatus("(" + getAdapter().getCount() + ")");
		}
		if (colorID == R.color.status_fail) {
			setTabStatus(R.string.status_fail);
		}
	}

	private void setTabStatus(int status) {
		setTabStatus(getResources().getString(status));
	}

	private void setTabStatus(String status) {
		// Needs a chosen engine. For example, engine name "E" and status "(12)" become
		// "E<br><small>(12)</small>": the name with the count in small text below it.
		mTabTextView.setText(Html.fromHtml(mBTEngine.getName()
				+ "<br><small>[c]</small>".replace("[c]", status)));
	}

	public void initNewsView(Activity ac, int engineIndex) {
		// A negative index keeps the engine chosen before, which is null on the first call.
		if (engineIndex >= 0) {
			mBTEngine = EngineMgr.instance().getEngine(engineIndex);
		}
		// initList must come first because it sets the mActivity used on the next line. Loading ID
		// 0 means no loading view is looked up.
		this.initList(0, ac, null);
		this.initAdapter(new MagnetAdapter(mActivity));
		// This replaces the listener initAdapter just installed, so tapping an item goes only to
		// CP_Banner_GDT.onClickNativeAD.
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsInfo news = (NewsInfo) parent.getItemAtPosition(position);
				CP_Banner_GDT.onClickNativeAD(news, view);
			}
		});
	}

	/**
	 * Only valid after initNewsView, since it casts the adapter to MagnetAdapter.
	 */
	public void ShowEngineName() {
		((MagnetAdapter) getAdapter()).mShowEngineName = true;
	}

	@Override
	public Vector<NewsInfo> load(int page) {
		// onLoadDone shows the fail status while the list holds no rows.
		return mNewsMgr == null ? new Vector<NewsInfo>() : mNewsMgr
				.load(page);
	}

	@Override
	public void onClickItemSpeicial(final NewsInfo item) {
		// The worker thread only posts back to the UI thread, so viewDetail runs on the UI thread.
		// The loading view is hidden after it returns.
		showLoading(true);
		new Thread() {
			public void run() {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						item.viewDetail(mActivity);
						showLoading(false);
					}
				});
			}
		}.start();
	}
}
