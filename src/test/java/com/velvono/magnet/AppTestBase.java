package com.velvono.magnet;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.magnet.common.ConfigHelper;
import com.velvono.magnet.data.HistoryMgr;
import com.velvono.magnet.data.NewsInfo;
import com.velvono.magnet.engine.EngineMgr;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.SitesServer;

/**
 * Joins the app as the phone does: the stand-in sites as the network (through the JVM's proxy
 * settings), a fresh online-config file, and the app's process-wide singletons reset, so each test
 * starts the app anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static SitesServer sites;

    @Before
    public void joinSitesAndResetApp() throws Exception {
        if (sites == null) {
            sites = SitesServer.start(0, Paths.get("stubs/data"));
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(sites.port()));
        config("{}");
        for (Class<?> c : new Class<?>[] { EngineMgr.class, HistoryMgr.class, ConfigHelper.class }) {
            Field f = c.getDeclaredField("_inst");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Writes the online-config stand-in's file with this JSON object. */
    protected static void config(String json) throws Exception {
        File file = File.createTempFile("umeng", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("umeng.config", file.getPath());
    }

    protected static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForTabs(main);
        return main;
    }

    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for this long, so that background work can post back. */
    protected static void idleFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    protected static List<TextView> tabs(Activity main) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        List<TextView> result = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            result.add((TextView) strip.getChildAt(i));
        }
        return result;
    }

    /** Titles as shown, the status line joined by a space: "BTDao (10)". */
    protected static List<String> tabTitles(Activity main) {
        List<String> result = new ArrayList<>();
        for (TextView tab : tabs(main)) {
            result.add(tab.getText().toString().replace('\n', ' '));
        }
        return result;
    }

    /** Runs the main looper until every tab shows a status other than running, 30 s at most. */
    protected static void waitForTabs(Activity main) throws InterruptedException {
        String running = main.getString(R.string.status_run);
        for (int i = 0; i < 600; i++) {
            idle();
            boolean busy = false;
            for (String title : tabTitles(main)) {
                busy |= title.contains(running) || !title.contains(" ");
            }
            if (!busy) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("tabs still loading: " + tabTitles(main));
    }

    /** A row of a result list, as an engine would give it. */
    protected static NewsInfo item(String name, String url) {
        NewsInfo n = new NewsInfo();
        n.mName = name;
        n.mHtmlDetailUrl = url;
        return n;
    }

    /** Types the key into the search box and presses btn_do_search, as a person would. */
    protected static void search(MainActivity main, String key) throws InterruptedException {
        main.findViewById(R.id.btn_search_magnet).performClick();
        ((TextView) main.findViewById(R.id.search)).setText(key);
        main.findViewById(R.id.btn_do_search).performClick();
        waitForTabs(main);
    }
}
