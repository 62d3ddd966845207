package com.velvono.magnet;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

/** Job 1: the start shows one tab per engine in config order, each loaded with the latest key. */
public class StartTest extends AppTestBase {
    @Test
    public void tabsFollowDefaultOrderAndLoadDefaultKey() throws Exception {
        MainActivity main = startMain();
        assertEquals(Arrays.asList("BTDao (8)", "Bread (8)", "Nimasou (8)", "Cililian (8)",
                "Runbt (8)", "BTAny (8)"), tabTitles(main));
        assertEquals("48", ((TextView) main.findViewById(R.id.btn_see_all_count)).getText().toString());
    }
}
