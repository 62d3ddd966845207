/*
 * Checks the tabs shown at start: one per engine in the configured order, each titled with the
 * engine name and its result count. Without a config, six default engines load the default key;
 * with a config, history row 0 is loaded in preference to default_search_key.
 */
package com.velvono.magnet;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.velvono.magnet.engine.EngineMgr;

import java.util.Arrays;

import org.junit.Test;

/** The start shows one tab per engine in config order, each loaded with the latest key. */
public class StartTest extends UserTestBase {
    @Test
    public void tabsFollowDefaultOrderAndLoadDefaultKey() throws Exception {
        MainActivity main = startMain();
        assertEquals(Arrays.asList("BTDao (8)", "Bread (8)", "Nimasou (8)", "Cililian (8)",
                "Runbt (8)", "BTAny (8)"), tabTitles(main));
        // The see-all count is the sum over the tabs: 6 engines times 8 results gives 48.
        assertEquals("48", ((TextView) main.findViewById(R.id.btn_see_all_count)).getText().toString());
    }

    @Test
    public void tabsFollowConfigOrderAndLoadHistoryRow0ElseConfigKey() throws Exception {
        String cfg = "{\"engine_order\":\"runbt;bibi;kitty\",\"default_search_key\":\"debian\"}";
        MainActivity main = start(cfg);
        // History is still empty, so the config key debian is loaded, giving 1 result per engine.
        assertEquals(Arrays.asList("Runbt (1)", "BiBi (1)", "Kitty (1)"), tabTitles(main));
        search(main, "探索频道");
        search(main, "ubuntu");
        main = start(cfg);
        // After the two searches, ubuntu is history row 0, and the restart loads it instead of
        // debian.
        assertEquals("ubuntu", EngineMgr.instance().getSearchKey());
        assertEquals(Arrays.asList("Runbt (2)", "BiBi (2)", "Kitty (2)"), tabTitles(main));
    }
}
