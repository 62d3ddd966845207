package com.velvono.magnet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import com.velvono.magnet.data.HistoryMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers shared by the app tests: restarts, clipboard, started intents, dialogs. */
public abstract class UserTestBase extends AppTestBase {
    /**
     * Config with Runbt as the only engine.
     */
    static final String RUNBT = "{\"engine_order\":\"runbt\"}";

    /** Starts the app anew (singletons reset, app files kept) with this config. */
    protected MainActivity start(String json) throws Exception {
        joinSitesAndResetApp();
        config(json);
        return startMain();
    }

    protected static String clip(Activity a) {
        ClipData c = a.getSystemService(ClipboardManager.class).getPrimaryClip();
        // Null when nothing has been copied; otherwise only the first clip item's text.
        return c == null ? null : c.getItemAt(0).getText().toString();
    }

    /** Makes some app take intents like this one. */
    protected static void handled(Activity a, Intent i) {
        // A resolve entry with placeholder package and activity names makes the package manager
        // resolve intents that match i; without it the app finds no handler and takes its fallback
        // path.
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = "x.app";
        r.activityInfo.name = "x.app.Main";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(i, r);
    }

    protected static Intent started(Activity a) {
        // Pops the queue, so each call consumes one started intent; null once none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    protected static void until(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with idleFor(50) between checks, then asserts the condition so
        // that a timeout fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idleFor(50);
        }
        assertTrue(done.getAsBoolean());
    }

    protected static AlertDialog menu(Activity main) {
        main.findViewById(R.id.btn_setting).performClick();
        // The dialog opened by the settings button is taken to be the latest alert dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static List<String> history(Activity main) {
        GridView grid = main.findViewById(R.id.grid_history);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Keys are read in grid order, so the list shows newest first.
            keys.add(HistoryMgr.getKey(grid.getItemAtPosition(i)));
        }
        return keys;
    }
}
