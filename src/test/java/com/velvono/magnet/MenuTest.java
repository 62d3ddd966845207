/*
 * Drives the main screen's share, contact, rate, update and settings-menu actions under
 * Robolectric, restarting the app with a JSON config for each case through start and then checking
 * toasts, clipboard text and the next started intent. No app takes an intent until handled
 * registers one for it, so most tests first assert the no-app path, then register a handler and
 * repeat. Menu rows are clicked by index: 0 rates, 2 contacts, 4 sets day mode, 5 sets night mode,
 * 1 and 3 show separator text and 6 is the last row. The night mode default is process-wide, so
 * dayMode resets it after every test.
 */
package com.velvono.magnet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v7.app.AppCompatDelegate;

import com.velvono.magnet.common.UMengUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Share, contact, rate, update and the settings menu. */
public class MenuTest extends UserTestBase {
    /**
     * Market URI the rate actions must open; it only resolves after a test registers it with
     * handled.
     */
    static final String MARKET = "market://details?id=com.velvono.magnet";

    /**
     * The night-mode test changes AppCompat's static default, which would otherwise carry into
     * later tests in the same process.
     */
    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * update_info_newest is itself a JSON string, quoted with JSONObject.quote, so the app must
     * parse an inner object holding content, a download path and the given version.
     */
    static String update(String version) {
        return "{\"engine_order\":\"runbt\",\"update_info_newest\":" + JSONObject.quote(
                "{\"content\":\"*new\",\"path\":\"http://x.example/n.apk\",\"version\":\"" + version + "\"}") + "}";
    }

    /**
     * Returns the newest toast, which is an older one if this click shows none.
     */
    private static String text(Activity a, int button) {
        a.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shareCopiesConfigUrlElseBuiltInEvenWhenEmpty() throws Exception {
        MainActivity main = start("{\"engine_order\":\"runbt\",\"share_url\":\"http://x.example/s\"}");
        assertEquals("Done 下载地址已复制到剪贴板", text(main, R.id.btn_share));
        assertEquals("http://x.example/s", clip(main));
        // An empty share_url and a config with no share_url must both fall back to the same
        // built-in download address.
        for (String cfg : new String[] { "{\"engine_order\":\"runbt\",\"share_url\":\"\"}", RUNBT }) {
            main = start(cfg);
            main.findViewById(R.id.btn_share).performClick();
            assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.velvono.magnet", clip(main));
        }
    }

    @Test
    public void contactMailsConfigAddressOnlyWhenMailAppExists() throws Exception {
        MainActivity main = start("{\"engine_order\":\"runbt\",\"contact_email\":\"mailto:me@x.example\"}");
        main.findViewById(R.id.btn_contact).performClick();
        // With no app that takes a mailto SENDTO intent, the contact button starts nothing.
        assertNull(started(main));
        handled(main, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:me@x.example")));
        main.findViewById(R.id.btn_contact).performClick();
        Intent mail = started(main);
        assertEquals(Intent.ACTION_SENDTO + " mailto:me@x.example", mail.getAction() + " " + mail.getDataString());
        // Menu row 2 must send the same mail intent as the contact button.
        shadowOf(menu(main)).clickOnItem(2);
        assertEquals("mailto:me@x.example", started(main).getDataString());
    }

    @Test
    public void rateOpensMarketPageWhenMarketExistsElseToast() throws Exception {
        MainActivity main = start(RUNBT);
        // With no market app the rate button only toasts and starts no intent.
        assertEquals("no app market found", text(main, R.id.btn_star));
        assertNull(started(main));
        handled(main, new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)));
        main.findViewById(R.id.btn_star).performClick();
        assertEquals(MARKET, started(main).getDataString());
        // Menu row 0 must open the same market page as the rate button.
        shadowOf(menu(main)).clickOnItem(0);
        assertEquals(MARKET, started(main).getDataString());
    }

    @Test
    public void newerVersionDialogDownloadsPathElseNewestToast() throws Exception {
        // Version 1.1 counts as newer (see updateIsNeededOnlyForAGreaterVersion), so the update
        // dialog appears during start.
        MainActivity main = start(update("1.1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        handled(main, new Intent(Intent.ACTION_VIEW, Uri.parse("http://x.example/n.apk")));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download intent from the positive button is only seen after idle lets pending work
        // run.
        idle();
        assertEquals("http://x.example/n.apk", started(main).getDataString());
        main = start(update("1.0"));
        // With version 1.0 no new dialog appears, so the latest dialog is still the one from the
        // first start, and the update button only toasts.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("app is newest", text(main, R.id.btn_update));
    }

    @Test
    public void updateIsNeededOnlyForAGreaterVersion() throws Exception {
        MainActivity main = start(RUNBT);
        // Only 1.1 must set mNeedUpdate; 0.9, an empty version and 1.0.0 must not, so 1.0.0 does
        // not count as greater.
        for (String v : new String[] { "1.1", "0.9", "", "1.0.0" }) {
            // updateOnlineConfig runs before init so that the new manager reads this pass's
            // version; v is also the assertion message.
            config(update(v));
            UMengUtil.updateOnlineConfig(main);
            UMengUtil.UpdateMgr mgr = new UMengUtil.UpdateMgr(main);
            mgr.init();
            assertEquals(v, v.equals("1.1"), mgr.mNeedUpdate);
        }
    }

    /**
     * Keeps only the night bits of uiMode, leaving UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO.
     */
    private static int night(Activity a) {
        return a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Test
    public void nightAndDayRowsSaveApplyAndRecreate() throws Exception {
        MainActivity main = start(RUNBT);
        AlertDialog dialog = menu(main);
        // The index-based clicks in these tests depend on these seven rows keeping this order.
        assertEquals(asList("评五星,给我们开发加加油", "---------------------", "联系我们",
                "---------------------", "日间模式", "夜间模式", "[引擎管理]开发中"),
                asList(shadowOf(dialog).getItems()));
        // Row 5 recreates the activity: after idle, MainActivity.mThis is a new instance and it is
        // in night mode.
        shadowOf(dialog).clickOnItem(5);
        idle();
        assertNotSame(main, MainActivity.mThis);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night(MainActivity.mThis));
        // The default goes back to day before the restart, yet the new start is still in night
        // mode, so the app saves the choice itself and applies it again at start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        main = start(RUNBT);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night(main));
        shadowOf(menu(main)).clickOnItem(4);
        idle();
        assertNotSame(main, MainActivity.mThis);
        assertEquals(Configuration.UI_MODE_NIGHT_NO, night(MainActivity.mThis));
        // In the same way, a saved day choice overrides a night default that is set from outside.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        assertEquals(Configuration.UI_MODE_NIGHT_NO, night(start(RUNBT)));
    }

    @Test
    public void separatorRowOneDoesNothingOthersToastTheirText() throws Exception {
        MainActivity main = start(RUNBT);
        // Separator row 1 shows no toast, starts no intent and keeps the same activity.
        shadowOf(menu(main)).clickOnItem(1);
        assertNull(ShadowToast.getLatestToast());
        assertNull(started(main));
        assertSame(main, MainActivity.mThis);
        // Row 3 shows the same text as row 1, yet a click on it toasts that text, so the two
        // separator rows are handled differently.
        shadowOf(menu(main)).clickOnItem(3);
        assertEquals("---------------------", ShadowToast.getTextOfLatestToast());
        shadowOf(menu(main)).clickOnItem(6);
        assertEquals("[引擎管理]开发中", ShadowToast.getTextOfLatestToast());
    }
}
