/*
 * Shows one list that combines the items of every search engine, with a banner ad below it. The
 * current instance is kept in the static mThis for helpers that need an Activity. The analytics
 * helper is told when the screen resumes and pauses.
 */
package com.velvono.magnet;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.velvono.magnet.ad.CP_Banner_GDT;
import com.velvono.magnet.common.UMengUtil;
import com.velvono.magnet.engine.EngineMgr;
import com.velvono.magnet.ui.MagnetListView;

public class AllActivity extends AppCompatActivity {
    public static Activity mThis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** UMeng */
        UMengUtil.updateOnlineConfig(this);
        /** 显示布局 */
        setContentView(R.layout.fragment_main);
        // mThis must be set before the list and ad setup below, because they receive it instead of
        // this.
        mThis = this;
        /** 加载列表 */
        MagnetListView list = (MagnetListView) findViewById(R.id.list);
        // Passes -1 instead of an engine position, because this list is never bound to one engine
        // through EngineMgr as the tab pages are.
        list.initNewsView(mThis, -1);
        list.ShowEngineName();

        // Items are copied in once, from whatever the engines hold at creation.
        // notifyDataSetChanged is what makes the list redraw with them.
        list.getAdapter().addItems(EngineMgr.instance().getAllMagnetItems());
        // 通知刷新
        list.getAdapter().notifyDataSetChanged();
        CP_Banner_GDT mgr = new CP_Banner_GDT(mThis);
        mgr.show();
        mgr.showBannerAfterInit((ViewGroup) findViewById(R.id.contain_ad));
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtil.onResume(mThis);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtil.onPause(mThis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points at this instance, so a newer AllActivity created before
        // this one is destroyed keeps its reference.
        if (mThis == this) mThis = null;
    }
}
