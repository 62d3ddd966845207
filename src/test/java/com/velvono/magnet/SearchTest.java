/*
 * Exercises the main screen's hidden search box and the history grid. A search is sent by the
 * search button, an Enter key-down or the IME search action; each one searches every engine tab,
 * hides the box and puts the key in history. waitForTabs must run before tab titles are read. Each
 * title carries that engine's result count, which is how the tests tell which key is loaded:
 * ubuntu gives 2 per engine here and debian gives 1.
 */
package com.velvono.magnet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.magnet.engine.EngineMgr;
import com.velvono.magnet.ui.EditTextAutoHide;

import java.util.List;

import org.junit.Test;

/** The search box and the history grid. */
public class SearchTest extends UserTestBase {
    @Test
    public void searchBoxSearchesOnButtonOrEnterIgnoresEmptyAndHidesOnBack() throws Exception {
        MainActivity main = start("{\"engine_order\":\"runbt;btdao\"}");
        View box = main.findViewById(R.id.contain_search);
        EditTextAutoHide edit = main.findViewById(R.id.search);
        // The box starts hidden; btn_search_magnet shows it together with the history grid.
        assertEquals(View.GONE, box.getVisibility());
        main.findViewById(R.id.btn_search_magnet).performClick();
        assertTrue(edit.isShown() && main.findViewById(R.id.grid_history).isShown());
        edit.setText("ubuntu");
        main.findViewById(R.id.btn_do_search).performClick();
        waitForTabs(main);
        assertEquals(asList("Runbt (2)", "BTDao (2)"), tabTitles(main));
        assertEquals(View.GONE, box.getVisibility());
        main.findViewById(R.id.btn_search_magnet).performClick();
        edit.setText("debian");
        // A key-down Enter alone is enough to start the search.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForTabs(main);
        assertEquals(asList("Runbt (1)", "BTDao (1)"), tabTitles(main));
        // History lists the newest key first.
        assertEquals(asList("debian", "ubuntu"), history(main));
        main.findViewById(R.id.btn_search_magnet).performClick();
        // The box is reopened and searched with no new text typed; tabs and history must stay
        // exactly as they were.
        main.findViewById(R.id.btn_do_search).performClick();
        assertEquals(asList("Runbt (1)", "BTDao (1)"), tabTitles(main));
        assertEquals(asList("debian", "ubuntu"), history(main));
        main.findViewById(R.id.btn_search_magnet).performClick();
        // The edit consumes a Back key-up (dispatchKeyEvent returns true) and hides the box.
        assertTrue(edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, box.getVisibility());
        main.findViewById(R.id.btn_search_magnet).performClick();
        edit.setText("ubuntu");
        // The IME search action searches the same way as the button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForTabs(main);
        assertEquals(asList("Runbt (2)", "BTDao (2)"), tabTitles(main));
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void historyListsKeysNewestFirstAcrossStartsSearchesAndDeletes() throws Exception {
        MainActivity main = start(RUNBT);
        search(main, "ubuntu");
        search(main, "debian");
        // Searching ubuntu again moves it to the front instead of adding a second row.
        search(main, "ubuntu");
        assertEquals(asList("ubuntu", "debian"), history(main));
        // History survives a restart, because start keeps the app's files.
        main = start(RUNBT);
        List<String> keys = history(main);
        assertEquals(asList("ubuntu", "debian"), keys);
        GridView grid = main.findViewById(R.id.grid_history);
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("debian", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Clicking row 1 searches its key, makes it the current key and moves it to the front.
        grid.performItemClick(row, 1, 1);
        waitForTabs(main);
        assertEquals("debian", EngineMgr.instance().getSearchKey());
        assertEquals(asList("Runbt (1)"), tabTitles(main));
        assertEquals(asList("debian", "ubuntu"), history(main));
        // Row 1 now holds ubuntu; its delete button removes only that key.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.btn_delete).performClick();
        assertEquals(asList("debian"), history(main));
    }
}
