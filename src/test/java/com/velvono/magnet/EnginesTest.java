/*
 * Drives the started app through AppTestBase: config picks the engines and their order, startMain
 * and search run the app, and each test then reads the rows in every engine's list adapter. The
 * helpers find a row by the magnet link built from SitesServer.hash of a catalogue name, render a
 * row as the list would, and report a scroll to the end. The tests cover the parsed name, size and
 * magnet link, paging and pull-to-refresh, the word check, and the see-all ranking from
 * EngineMgr.getAllMagnetItems.
 */
package com.velvono.magnet;

import static org.junit.Assert.*;

import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velvono.magnet.data.NewsInfo;
import com.velvono.magnet.engine.BTBase;
import com.velvono.magnet.engine.BTBiBi;
import com.velvono.magnet.engine.EngineMgr;
import com.velvono.magnet.ui.MagnetListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import stubs.SitesServer;

/** The engines and the word check through the started app, harmless config mistakes, see-all ranking. */
public class EnginesTest extends AppTestBase {
    /**
     * Looked up on each call, since AppTestBase clears EngineMgr's instance before every test and
     * startMain builds the current one.
     */
    private static List<BTBase> engines() {
        return EngineMgr.instance().getEngines();
    }

    /**
     * The detail urls in adapter order; tests compare these lists for both order and repeats.
     */
    private static List<String> urls(BTBase e) {
        List<String> r = new ArrayList<>();
        for (NewsInfo n : e.mList.getAdapter().getContents()) r.add(n.mHtmlDetailUrl);
        return r;
    }

    /** The row with this catalogue name's magnet link, null when absent. */
    private static NewsInfo row(BTBase e, String name) throws Exception {
        // Rows are matched by exact string equality with this link, so a link that differs only in
        // case is not found.
        String magnet = "magnet:?xt=urn:btih:" + SitesServer.hash(name);
        for (NewsInfo n : e.mList.getAdapter().getContents()) if (magnet.equals(n.mHtmlDetailUrl)) return n;
        return null;
    }

    /** The name as the row view shows it. */
    private static String shown(BTBase e, NewsInfo n) {
        int i = e.mList.getAdapter().getContents().indexOf(n);
        // Builds the row view for the item's position with no view to reuse, so the text is what
        // the adapter binds for that item.
        return ((TextView) e.mList.getAdapter().getView(i, null, e.mList.getRefreshableView())
                .findViewById(R.id.name)).getText().toString();
    }

    private static void scrollToEnd(MagnetListView list) {
        GridView grid = list.getRefreshableView();
        int n = list.getAdapter().getCount();
        // Reports all n rows as visible with the last one at the total, then an idle state; the
        // list's own listener methods are called directly rather than moving the grid.
        list.onScroll(grid, 0, n, n);
        list.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void everyEngineGivesNameSizeAndMagnetOfCatalogueRow() throws Exception {
        // Eight engine keys joined by ';'; each tab is expected to show "Name (2)".
        config("{\"engine_order\":\"btdao;bread;nimasou;cililian;runbt;btany;bibi;kitty\"}");
        MainActivity main = startMain();
        search(main, "ubuntu");
        assertEquals(8, engines().size());
        for (BTBase e : engines()) {
            assertTrue(tabTitles(main).toString(), tabTitles(main).contains(e.getName() + " (2)"));
            NewsInfo n = row(e, "Ubuntu 16.04 Desktop amd64");
            assertNotNull(e.getName(), n);
            // BTBiBi keeps the name's spacing and case; every other engine shows it without
            // blanks, lower-cased, with the search term wrapped in a six-digit colour font tag.
            String name = e instanceof BTBiBi ? "Ubuntu 16\\.04 Desktop amd64"
                    : "<font color=\"#\\w{6}\">ubuntu</font>16\\.04desktopamd64";
            assertTrue(e.getName() + ": " + n.mNameChecked, n.mNameChecked.matches(name));
            // Spaces are dropped before the check, so "1.4 GB" passes as well.
            assertTrue(e.getName() + ": " + n.mDesChecked, n.mDesChecked.replace(" ", "").contains("1.4GB"));
        }
    }

    @Test
    public void ignoredNamesDroppedScrollLoadsNextPagePullReloadsFirst() throws Exception {
        MainActivity main = startMain();
        // First-page urls per engine, in engine order, kept for the checks after paging and after
        // refresh.
        List<List<String>> first = new ArrayList<>();
        for (BTBase e : engines()) {
            first.add(urls(e));
            for (NewsInfo n : e.mList.getAdapter().getContents())
                assertFalse(n.mName, n.mName.contains("视频") || n.mName.contains("解说"));
            scrollToEnd(e.mList);
        }
        waitForTabs(main);
        for (BTBase e : engines()) scrollToEnd(e.mList); // there is no page 3
        waitForTabs(main);
        // The 8 first-page rows plus 5 from page 2 give 13, and the second scroll adds none.
        for (String title : tabTitles(main)) assertTrue(title, title.endsWith("(13)"));
        // The private refresh listener is read by reflection and called directly, standing in for
        // a pull gesture.
        Field pull = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        pull.setAccessible(true);
        for (int i = 0; i < engines().size(); i++) {
            MagnetListView list = engines().get(i).mList;
            List<String> all = urls(engines().get(i));
            assertEquals(13, new HashSet<>(all).size());
            assertEquals(first.get(i), all.subList(0, 8));
            ((PullToRefreshBase.OnRefreshListener) pull.get(list)).onRefresh(list);
        }
        waitForTabs(main);
        // After refresh each list equals page one again, so a refresh replaces the rows instead of
        // appending.
        for (int i = 0; i < engines().size(); i++) assertEquals(first.get(i), urls(engines().get(i)));
        search(main, "nohits");
        for (String title : tabTitles(main)) assertTrue(title, title.endsWith(main.getString(R.string.status_fail)));
    }

    @Test
    public void wordCheckStarsFlaggedWordsAndMarksFlaggedSearchTerms() throws Exception {
        // Same as the first test's order but without bibi.
        config("{\"engine_order\":\"btdao;bread;nimasou;cililian;runbt;btany;kitty\"}");
        MainActivity main = startMain();
        search(main, "年度");
        for (BTBase e : engines()) {
            String s = shown(e, row(e, "年度敏感词盘点 2016"));
            assertTrue(e.getName() + ": " + s, s.contains("***") && !s.contains("敏感词"));
        }
        search(main, "ubuntu 敏感词");
        for (BTBase e : engines()) {
            String s = shown(e, row(e, "年度敏感词盘点 2016"));
            assertTrue(e.getName() + ": " + s, s.contains("[2]") && !s.contains("敏感词"));
        }
        search(main, "ubuntu BADWORD");
        for (BTBase e : engines()) {
            String s = shown(e, row(e, "Badword Review 2016"));
            assertTrue(e.getName() + ": " + s, s.contains("[2]") && !s.contains("*"));
        }
    }

    @Test
    public void seeAllRanksByMatchesSpreadsFailedAndPutsRepeatsLast() throws Exception {
        config("{\"engine_order\":\"btdao;bread\"}");
        startMain();
        // Search "a b": "x A b" matches both terms ignoring case, giving [2]; "a" gives [1]; "z"
        // gives [0]; fail has no link; dup's "MAGNET:1" equals two's link ignoring case.
        NewsInfo two = item("x A b", "magnet:1"), one = item("a", "magnet:2"), none = item("z", "magnet:3"),
                fail = item("b", null), dup = item("a b", "MAGNET:1");
        // Both adapters are emptied and refilled by hand, so the ranking sees only these five
        // rows.
        engines().get(0).mList.getAdapter().removeAll();
        engines().get(0).mList.getAdapter().addItems(new Vector<>(Arrays.asList(two, one, fail)));
        engines().get(1).mList.getAdapter().removeAll();
        engines().get(1).mList.getAdapter().addItems(new Vector<>(Arrays.asList(dup, none)));
        EngineMgr.instance().setSearchKey("a b");
        Vector<NewsInfo> all = EngineMgr.instance().getAllMagnetItems();
        // A row with no link is placed at index 0 or 1 and gets the fixed failure text in mTime.
        assertTrue(all.indexOf(fail) <= 1);
        assertEquals(" 磁力链接获取失败", fail.mTime);
        all.remove(fail);
        assertEquals(Arrays.asList(two, one, none, dup), all);
        assertEquals(Arrays.asList("[2]", "[1]", "[0]"), Arrays.asList(two.mTime, one.mTime, none.mTime));
        assertTrue(dup.mTime.contains("重复"));
    }
}
