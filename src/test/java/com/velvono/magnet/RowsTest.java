/*
 * Covers the see-all list, which merges the results of every engine tab into one list in
 * AllActivity, and the buttons on a result row. The first test searches across three engines and
 * renders rows through the adapter's getView, so it checks the displayed name text as well as the
 * data. The second takes the first row of the first engine and drives copy, open, torrent lookup
 * and name copy, reading the clipboard and toasts. The torrent lookup finishes asynchronously, so
 * its results are awaited with until.
 */
package com.velvono.magnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.magnet.data.NewsInfo;
import com.velvono.magnet.engine.EngineMgr;
import com.velvono.magnet.ui.AbsAdapter;
import com.velvono.magnet.ui.MagnetListView;

import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The merged see-all list and the row actions. */
public class RowsTest extends UserTestBase {
    @Test
    public void seeAllMergesTabsMoreMatchesFirstRepeatsLastHeadedByEngine() throws Exception {
        // BTDao comes first in engine_order, so its rows head the merged list.
        MainActivity main = start("{\"engine_order\":\"btdao;runbt;bibi\"}");
        search(main, "ubuntu desktop");
        main.findViewById(R.id.btn_see_all).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AllActivity.class.getName(), intent.getComponent().getClassName());
        MagnetListView list = Robolectric.buildActivity(AllActivity.class, intent).setup().get()
                .findViewById(R.id.list);
        Vector<NewsInfo> rows = list.getAdapter().getContents();
        // Six rows: the first two are BTDao's distinct results, and the four after them, from
        // Runbt and BiBi, each repeat one of those two links.
        assertEquals(6, rows.size());
        assertTrue(name(list.getAdapter(), 0, list).matches("▼ BTDao \\[2]\nubuntu.*desktop.*"));
        assertTrue(name(list.getAdapter(), 1, list).matches("▼ BTDao \\[1]\nubuntu.*server.*"));
        for (int i = 2; i < 6; i++) {
            // A repeated row is kept, but its time text becomes the duplicate notice, and the same
            // notice shows in its header line.
            assertEquals(" 该项与以上磁力重复!请忽略", rows.get(i).mTime);
            String link = rows.get(i).mHtmlDetailUrl;
            assertTrue(link.equals(rows.get(0).mHtmlDetailUrl) || link.equals(rows.get(1).mHtmlDetailUrl));
            String name = name(list.getAdapter(), i, list);
            assertTrue(name, name.matches("▼ (Runbt|BiBi) 该项与以上磁力重复!请忽略\n.*"));
        }
    }

    /**
     * Renders row i without a recycled view and returns the text of its name view, which includes
     * the engine header line above the result name.
     */
    private static String name(AbsAdapter a, int i, ViewGroup parent) {
        return ((TextView) a.getView(i, null, parent).findViewById(R.id.name))
                .getText().toString();
    }

    @Test
    public void rowCopiesOpensFindsTorrentAndCopiesName() throws Exception {
        MainActivity main = start(RUNBT);
        // With RUNBT the first engine in order is Runbt, whose list holds the rows shown at start.
        MagnetListView list = EngineMgr.instance().getEngines().get(0).mList;
        AbsAdapter adapter = list.getAdapter();
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.btn_copy).performClick();
        String link = clip(main);
        // Copy puts a magnet URI holding a 40-character upper-case hex hash on the clipboard.
        assertTrue(link, link.matches("magnet:\\?xt=urn:btih:[0-9A-F]{40}"));
        row.findViewById(R.id.btn_open).performClick();
        // Open shows hint_open_fail and starts nothing while no app takes the magnet link.
        assertEquals(main.getString(R.string.hint_open_fail), ShadowToast.getTextOfLatestToast());
        assertNull(started(main));
        handled(main, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        row.findViewById(R.id.btn_open).performClick();
        Intent view = started(main);
        assertEquals(Intent.ACTION_VIEW + " " + link, view.getAction() + " " + view.getDataString());
        row.findViewById(R.id.btn_down_torrent).performClick();
        // substring(20) drops the 20-character prefix "magnet:?xt=urn:btih:", leaving the hash, so
        // the expected clipboard text is the torrent file URL for that hash.
        String torrent = "http://magnet-to-torrent.com/torrent/" + link.substring(20) + ".torrent";
        until(() -> torrent.equals(clip(main)));
        NewsInfo other = adapter.getContents().get(1);
        // Ten copies of "0123456789" form a 40-character hash that the lookup is expected not to
        // find. The toast then shows "no found:" and the row name with its HTML markup stripped by
        // Html.fromHtml.
        other.mHtmlDetailUrl = "magnet:?xt=urn:btih:" + "0123456789".repeat(4);
        adapter.getView(1, null, list).findViewById(R.id.btn_down_torrent).performClick();
        until(() -> ("no found:" + Html.fromHtml(other.mName)).equals(ShadowToast.getTextOfLatestToast()));
        // Clicking the name copies exactly the text the name view displays.
        row.findViewById(R.id.name).performClick();
        assertEquals(((TextView) row.findViewById(R.id.name)).getText().toString(), clip(main));
    }
}
