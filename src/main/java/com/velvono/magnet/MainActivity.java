/*
 * Hosts one tab page per search engine in a ViewPager. A key typed into the search box or picked
 * from the history grid goes through doSearch, which stores it in EngineMgr, refreshes every
 * engine list and records it in history. The static fields mThis, mTabLayout and mSeeAllCount are
 * shared with the static PlaceholderFragment and the static mOnLoaddone runnable. That is why init
 * must finish before any page builds its view. The activity also offers a settings dialog (rating,
 * contact, day/night mode), share and update buttons, a banner ad and a silent update check.
 */
package com.velvono.magnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.magnet.ad.CP_Banner_GDT;
import com.velvono.magnet.common.ConfigHelper;
import com.velvono.magnet.common.RunnableBundle;
import com.velvono.magnet.common.StyleUtil;
import com.velvono.magnet.common.UMengUtil;
import com.velvono.magnet.common.Utils;
import com.velvono.magnet.data.HistoryMgr;
import com.velvono.magnet.engine.BTBase;
import com.velvono.magnet.engine.EngineMgr;
import com.velvono.magnet.ui.EditTextAutoHide;
import com.velvono.magnet.ui.MagnetListView;
import com.viewpagerindicator.TabPageIndicator;

import java.net.URLEncoder;
import java.util.Vector;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public static Activity mThis;
    private static ViewGroup mTabLayout;
    private TextView mSearch;
    private EditTextAutoHide mEdit;
    private static TextView mSeeAllCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mThis is assigned before super.onCreate because the night-mode lookup below already
        // needs a context.
        mThis = this;
        /** UMeng */
        UMengUtil.updateOnlineConfig(mThis);
        /** 夜间模式 */
        boolean night = ConfigHelper.GetInstance(mThis).loadBoolean("night", false);
        // The default night mode is set before super.onCreate so the saved "night" choice applies
        // to the theme of this first creation.
        AppCompatDelegate.setDefaultNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The engine order is changed before the adapter is built, so tab positions and titles follow
     * the new order from the start.
     */
    private void init() {
        // 按在线配置调整引擎顺序
        EngineMgr.instance().changeOrderByUM(mThis);
        /** Create the adapter that will return a fragment for each engine. */
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        /** Set up the ViewPager with the sections adapter. */
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The off-screen limit equals the engine count, so every page stays alive. With 3 engines,
        // a limit of 3 on each side covers all pages, and each list stays bound and keeps its
        // results.
        mViewPager.setOffscreenPageLimit(EngineMgr.instance().getEngines().size());
        mEdit = (EditTextAutoHide) findViewById(R.id.search);
        // 监听搜索
        mEdit.setOnSearchDone(new RunnableBundle() {
            @Override
            public void run(Bundle data) {
                String key = data.getString("search");
                if (Utils.exist(key)) {
                    doSearch(key);
                }
            }
        });
        // tab layout
        TabPageIndicator tabBar = (TabPageIndicator) findViewById(R.id.indicator);
        tabBar.setViewPager(mViewPager);
        // Read only after setViewPager, once the indicator has built its tab views. Child i is the
        // tab for engine i, and the fragments look up their tab by that index.
        mTabLayout = (ViewGroup) tabBar.getChildAt(0); // now the contain is set

        mSearch = (TextView) findViewById(R.id.btn_search_magnet);
        mSearch.setOnClickListener(this);

        mSeeAllCount = (TextView) findViewById(R.id.btn_see_all_count);
        findViewById(R.id.btn_see_all).setOnClickListener(this);

        findViewById(R.id.btn_do_search).setOnClickListener(this);
        findViewById(R.id.btn_contact).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        GridView grid = (GridView) findViewById(R.id.grid_history);
        HistoryMgr.inst(mThis).initView(mThis, grid);

        /** 当历史被点击的时候，把内容传递给搜索框进行搜索并刷新Edit */
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A history tap runs the same doSearch as typing, then hides the search box.
                String key = HistoryMgr.getKey(parent.getItemAtPosition(position));
                doSearch(key);
                mEdit.hide();
            }
        });
        // Hands the search box the container that shows and hides together with it.
        mEdit.mSameVisible = findViewById(R.id.contain_search);
        findViewById(R.id.btn_star).setOnClickListener(this);
        findViewById(R.id.btn_update).setOnClickListener(this);

        // 获取上次搜索的词
        String latest = HistoryMgr.inst(mThis).getlatestSearchKey(mThis);
        // A saved key is set before any page loads, so every fragment's reload uses it. Without
        // one, the search box opens after 1500 ms to prompt for a first search.
        if (Utils.exist(latest)) {
            EngineMgr.instance().setSearchKey(latest);
        } else {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEdit.show();
                }
            }, 1500);
        }
        // 展示响应的广告
        CP_Banner_GDT mgr = new CP_Banner_GDT(mThis);
        mgr.showBannerAfterInit((ViewGroup) findViewById(R.id.contain_ad));
        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indices matter here. 0 rates, 2 mails, 4 and 5 switch the mode, and 1 does
                // nothing. Any index without its own case falls to default and shows its text in a
                // toast.
                String[] list = new String[] { "评五星,给我们开发加加油",
                        "---------------------",
                        getResources().getString(R.string.contact_us),
                        "---------------------", "日间模式", "夜间模式",
                        "[引擎管理]开发中" };
                AlertDialog.Builder builder = new AlertDialog.Builder(mThis)
                        .setItems(list, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0: {
                                    Utils.starInMarket(mThis);
                                    break;
                                }
                                case 1: {
                                    break;
                                }
                                case 2: {
                                    // The address comes from online config, with a built-in
                                    // default. The intent is started only when Utils.isExistIntent
                                    // returns true.
                                    Intent data = new Intent(
                                            Intent.ACTION_SENDTO);
                                    String email = UMengUtil
                                            .loadUmConfigure(
                                                    mThis,
                                                    "contact_email",
                                                    "mailto:support@mail.example");
                                    data.setData(Uri.parse(email));
                                    data.putExtra(Intent.EXTRA_SUBJECT,
                                            Utils.getAppName(mThis));
                                    if (Utils.isExistIntent(mThis, data)) {
                                        startActivity(data);
                                    }
                                    break;
                                }
                                case 4: {
                                    AppCompatDelegate
                                            .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                    // The choice is saved and committed before recreate(), so the
                                    // rebuilt activity's onCreate reads the same "night" value it
                                    // was just given.
                                    ConfigHelper.GetInstance(mThis).putBoolean(
                                            "night", false);
                                    ConfigHelper.GetInstance(mThis).commit();
                                    recreate();
                                    break;
                                }
                                case 5: {
                                    AppCompatDelegate
                                            .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                    ConfigHelper.GetInstance(mThis).putBoolean(
                                            "night", true);
                                    ConfigHelper.GetInstance(mThis).commit();
                                    recreate();
                                    break;
                                }
                                default: {
                                    Utils.ToastShow(mThis, list[which]);
                                }
                                }
                            }
                        });
                builder.show();
            }
        });
        /** 自动更新并显示 */
        UMengUtil.UpdateMgr updateMgr = new UMengUtil.UpdateMgr(mThis);
        // The update check runs last in init, after the whole UI is wired up.
        updateMgr.checkSilence();
    }

    /** 执行搜索并刷新 */
    private void doSearch(String key) {
        if (Utils.exist(key)) {
            // The keyword is URL-encoded before it is sent as the analytics event value.
            UMengUtil.onEvent(mThis, "search_keyword_encode", URLEncoder.encode(key));
            EngineMgr.instance().setSearchKey(key);
            EngineMgr.instance().refreshAllList();
            HistoryMgr.inst(mThis).addHistory(key);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Styles are re-applied on each resume, including after recreate() following a day/night
        // switch.
        StyleUtil.init(mThis);
        UMengUtil.onResume(mThis);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtil.onPause(mThis);
    }

    /**
     * Sums the item counts of every engine whose list is not null and shows the total on the
     * see-all button. For example, lists holding 20 and 15 items plus one null list show "35".
     * Being static, it writes to whichever activity last set mSeeAllCount.
     */
    public static Runnable mOnLoaddone = new Runnable() {
        @Override
        public void run() {
            int count = 0;
            Vector<BTBase> engines = EngineMgr.instance().getEngines();
            for (BTBase e : engines) {
                if (e.mList != null)
                    count += e.mList.getCount();
            }
            // Appending "" turns the count into text; an int passed to setText would be read as a
            // string resource id.
            mSeeAllCount.setText(count + "");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_do_search: {
            mEdit.onClickSearch();
            break;
        }
        case R.id.btn_star: {
            Utils.starInMarket(mThis);
            break;
        }
        case R.id.btn_share: {
            // The share address comes from online config, with the built-in URL as the default.
            String shareurl = UMengUtil.loadUmConfigure(mThis, "share_url",
                    "http://a.app.qq.com/o/simple.jsp?pkgname=com.velvono.magnet");
            Utils.copyToClipboard(mThis, shareurl, "Done 下载地址已复制到剪贴板");
            break;
        }
        case R.id.btn_contact: {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            String email = UMengUtil.loadUmConfigure(mThis, "contact_email",
                    "mailto:support@mail.example");
            data.setData(Uri.parse(email));
            data.putExtra(Intent.EXTRA_SUBJECT, Utils.getAppName(mThis));
            if (Utils.isExistIntent(mThis, data)) {
                startActivity(data);
            }
            break;
        }
        case R.id.btn_update: {
            /** 检查更新 */
            UMengUtil.checkUpdate(mThis);
            break;
        }
        case R.id.btn_see_all: {
            // The all-results screen reads items straight from EngineMgr, so nothing needs to be
            // passed in the intent.
            Intent i = new Intent(mThis, AllActivity.class);
            startActivity(i);
            break;
        }
        case R.id.btn_search_magnet: {
            mEdit.show();
            break;
        }
        }

    }

    /**
     * Page count and titles are read from EngineMgr on each call, so they follow its current
     * engine order. A page position equals an engine index.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the position is passed; the fragment resolves everything else through EngineMgr
            // and the static fields.
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return EngineMgr.instance().getEngines().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return EngineMgr.instance().getEngineName(position);
        }

    }

    public static class PlaceholderFragment extends Fragment {
        /** The fragment argument representing the section number for a fragment. */
        private static final String ARG_SECTION_NUMBER = "section_info";
        /**
         * Stays -1 until onCreateView reads the real index from the arguments.
         */
        int mSectionNumber = -1;

        public PlaceholderFragment() {
        }

        /** Returns a new instance of this fragment for the given section number. */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            // The index travels in the arguments rather than a constructor parameter, because the
            // system recreates fragments with the empty constructor and keeps only the arguments.
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            View rootView = inflater.inflate(R.layout.fragment_main, container,
                    false);
            MagnetListView list = (MagnetListView) rootView.findViewById(R.id.list);
            // This uses the activity's static mThis rather than getActivity().
            list.initNewsView(MainActivity.mThis, mSectionNumber);
            list.setLoadingView(rootView.findViewById(R.id.view_loading));
            // 设置tab的textview
            list.mTabTextView = (TextView) mTabLayout.getChildAt(mSectionNumber);
            // 用于tab title所代表的最大页数变更
            list.mOnLoadDone = MainActivity.mOnLoaddone;
            // Registers this list with EngineMgr under its engine index.
            EngineMgr.instance().bindListView(mSectionNumber, list);
            // 获得list的数据
            list.reload(EngineMgr.instance().getSearchKey());
            return rootView;
        }
    }

    /** The {@link android.support.v4.view.PagerAdapter} that will provide fragments
     * for each of the sections. We use a {@link android.support.v4.app.FragmentPagerAdapter} 
     * derivative, which will keep every loaded fragment in memory. */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /** The {@link ViewPager} that will host the section contents. */
    private ViewPager mViewPager;
}
