/*
 * The phone's stand-in for the README's run command: it starts the stand-in sites (SitesServer)
 * and points the JVM's proxy settings at them, names the UMeng online-config stand-in's file,
 * then creates the real MainActivity under Robolectric as the phone would and lets the app do the
 * rest. Given a key (-Dmagnet.key=...), it types it into the search box and presses
 * btn_do_search. When every tab has loaded it prints what the screen shows.
 */
package stubs;

import android.os.Looper;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.magnet.MainActivity;
import com.velvono.magnet.R;
import com.velvono.magnet.data.HistoryMgr;
import com.velvono.magnet.data.NewsInfo;
import com.velvono.magnet.engine.BTBase;
import com.velvono.magnet.engine.EngineMgr;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        SitesServer sites = SitesServer.start(0, Paths.get("stubs/data"));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(sites.port()));
        if (System.getProperty("umeng.config") == null) {
            System.setProperty("umeng.config", "stubs/data/umeng-config.json");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String key = System.getProperty("magnet.key", "");
        if (!key.isEmpty()) {
            waitForTabs(main);
            main.findViewById(R.id.btn_search_magnet).performClick();
            ((TextView) main.findViewById(R.id.search)).setText(key);
            main.findViewById(R.id.btn_do_search).performClick();
        }
        waitForTabs(main);
        print(main);
        sites.stop();
    }

    /** Runs the main looper until no tab shows the running status, a minute at most. */
    private static void waitForTabs(MainActivity main) throws InterruptedException {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        String running = main.getString(R.string.status_run);
        for (int i = 0; i < 600; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (int t = 0; t < tabs.getChildCount(); t++) {
                CharSequence title = ((TextView) tabs.getChildAt(t)).getText();
                busy |= title.toString().contains(running) || !title.toString().contains("\n");
            }
            if (!busy) {
                return;
            }
            Thread.sleep(100);
        }
    }

    private static void print(MainActivity main) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        System.out.println("== search key: " + EngineMgr.instance().getSearchKey());
        for (int t = 0; t < tabs.getChildCount(); t++) {
            System.out.println("== tab " + ((TextView) tabs.getChildAt(t)).getText().toString().replace("\n", " "));
        }
        System.out.println("== see all: " + ((TextView) main.findViewById(R.id.btn_see_all_count)).getText());
        for (BTBase engine : EngineMgr.instance().getEngines()) {
            System.out.println("== rows of " + engine.getName());
            if (engine.mList == null) {
                continue;
            }
            for (NewsInfo row : engine.mList.getAdapter().getContents()) {
                System.out.println("  " + Html.fromHtml(row.mNameChecked) + " | "
                        + Html.fromHtml(row.mDesChecked).toString().replace("\n", " ") + " | " + row.mHtmlDetailUrl);
            }
        }
        GridView history = main.findViewById(R.id.grid_history);
        System.out.print("== history:");
        for (int i = 0; i < history.getCount(); i++) {
            System.out.print(" " + HistoryMgr.getKey(history.getItemAtPosition(i)));
        }
        System.out.println();
    }
}
