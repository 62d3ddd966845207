/*
 * Tests the data classes directly against a local JDK HttpServer. serve starts it on a free port
 * before each test and stop shuts it down after. Paths stored in pages return 200 with their body,
 * any path starting with /echo returns that path wrapped in bold tags, and every other path gets a
 * 404. Each request's headers are recorded with lower-case names in sentHeaders. Tests fill pages,
 * call NewsParser, NewsInfo, JsonDB, HistoryMgr, EngineMgr and BTDao, and compare one field of the
 * parsed items through values.
 */
package com.velvono.magnet.data;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;
import com.velvono.magnet.AppTestBase;
import com.velvono.magnet.common.UMengUtil;
import com.velvono.magnet.engine.BTBase;
import com.velvono.magnet.engine.BTDao;
import com.velvono.magnet.engine.EngineMgr;
import com.velvono.magnet.jsondb.JsonDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The data layer calls and the rules of NewsParser, HistoryMgr, EngineMgr order, NewsMgr.ignore, word replacing. */
public class DataLayerTest extends AppTestBase {
    /**
     * Maps a path to its response body. The server handles requests on its own thread while the
     * test thread writes, hence the concurrent map.
     */
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    /**
     * Lower-case header name to first value; a later request overwrites earlier entries.
     */
    private final Map<String, String> sentHeaders = new ConcurrentHashMap<>();
    private HttpServer srv;
    private String base;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        srv = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        srv.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            ex.getRequestHeaders().forEach((k, v) -> sentHeaders.put(k.toLowerCase(), v.get(0)));
            // /echo is checked first, so echo paths need no entry in pages.
            byte[] b = path.startsWith("/echo") ? ("<b>" + path + "</b>").getBytes() : pages.get(path);
            // A length of -1 tells HttpExchange that the 404 has no body.
            ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) ex.getResponseBody().write(b);
            ex.close();
        });
        srv.start();
        base = "http://localhost:" + srv.getAddress().getPort();
    }

    @After
    public void stop() {
        srv.stop(0);
    }

    private void page(String path, String body) {
        pages.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> values(JSONArray a, String key) {
        List<String> r = new ArrayList<>();
        // Collects optString(key) from each object in order; a null array gives an empty list.
        for (int i = 0; a != null && i < a.length(); i++) r.add(a.optJSONObject(i).optString(key));
        return r;
    }

    @Test
    public void jsonModeReadsArraysUnderPlainAndNestedKeys() {
        // Both "[index]" and "$page" are replaced by the page number, so parse(1) fetches /j/1.
        // The key "list" names a top-level array, and "a|b" steps into a and then b.
        page("/j/1", "{\"list\":[{\"name\":\"n1\"}],\"a\":{\"b\":[{\"name\":\"n2\"},{\"name\":\"n3\"}]},\"b\":[]}");
        assertEquals(Arrays.asList("n1"), values(new NewsParser(base + "/j/[index]", "list").parse(1), "name"));
        assertEquals(Arrays.asList("n2", "n3"), values(new NewsParser(base + "/j/$page", "a|b").parse(1), "name"));
    }

    @Test
    public void downloadServesCachedCopyUnlessRefreshedAndWhenNetworkFails() {
        String url = base + "/c";
        page("/c", "v1");
        assertEquals("v1", NewsParser.downloadHtml(url, false));
        page("/c", "v2");
        // Without refresh the cached v1 is returned, even though the server now serves v2.
        assertEquals("v1", NewsParser.downloadHtml(url, false));
        assertEquals("v2", NewsParser.downloadHtml(url, true));
        pages.clear();
        // With refresh on and the server returning 404, the last cached copy v2 is returned
        // instead of failing.
        assertEquals("v2", NewsParser.downloadHtml(url, true));
        assertEquals("v2", NewsParser.downloadHtml(url, false));
    }

    @Test
    public void detailHtmlSendsHeaders() {
        page("/d", "detail");
        NewsInfo item = new NewsInfo(), target = new NewsInfo();
        // mHtmlHeader holds a JSON array of "Name:value" strings that are sent as request headers
        // when fetching the target's detail URL; a 404 there gives null.
        item.mHtmlHeader = "[\"X-Token:abc\",\"X-Other:1\"]";
        target.mHtmlDetailUrl = base + "/d";
        assertEquals("detail", item.getDetailHtml(target));
        assertEquals("abc", sentHeaders.get("x-token"));
        target.mHtmlDetailUrl = base + "/none";
        assertNull(item.getDetailHtml(target));
    }

    @Test
    public void avatarAndPortraitDownloadedSavedThenReadFromFile() {
        // Icon is 3x2 and portrait 4x5, so width and height can tell which image came back.
        pages.put("/icon.png", png(3, 2));
        pages.put("/big.png", png(4, 5));
        NewsInfo n = new NewsInfo();
        n.mIcon = base + "/icon.png";
        n.mPortraitURL = base + "/big.png";
        Bitmap avatar = n.getAvatar(ctx);
        assertEquals(3, avatar.getWidth());
        assertTrue(new File(n.getIconSDCardPath()).isFile());
        BitmapDrawable portrait = (BitmapDrawable) n.getPortrait(ctx);
        assertEquals(5, portrait.getBitmap().getHeight());
        // The portrait is saved in the icon folder under the icon name with a "big_" prefix.
        assertTrue(new File(n.dirSDCardIcon() + "big_" + n.getIconName()).isFile());
        pages.clear();
        // The server is emptied and only mIcon is set, so both images must come from the saved
        // files, and the portrait is found through the icon name without mPortraitURL.
        NewsInfo again = new NewsInfo();
        again.mIcon = n.mIcon;
        assertEquals(2, again.getAvatar(ctx).getHeight());
        assertEquals(4, ((BitmapDrawable) again.getPortrait(ctx)).getBitmap().getWidth());
    }

    /**
     * Encodes a blank bitmap as PNG; only its size matters to the tests.
     */
    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void jsonDbInsertsNewestFirstAndDeletes() throws Exception {
        // A unique name per run keeps data from earlier runs out of this database.
        JsonDB db = new JsonDB("t" + System.nanoTime());
        db.insert(new JSONObject("{\"key\":\"a\"}"));
        db.insert(new JSONObject("{\"key\":\"b\"}"));
        assertEquals(Arrays.asList("b", "a"), values(db.selectAll(), "key"));
        // exist is given the value wrapped in double quotes.
        assertTrue(db.exist("\"a\""));
        db.delete("a");
        assertEquals(Arrays.asList("b"), values(db.selectAll(), "key"));
        assertFalse(db.exist("\"a\""));
        // A key containing brackets is stored and listed unchanged, newest first.
        db.insert(new JSONObject("{\"key\":\"[2016][1080p]\"}"));
        assertEquals(Arrays.asList("[2016][1080p]", "b"), values(db.selectAll(), "key"));
        db.deleteAll();
        assertEquals(0, db.selectAll().length());
        assertFalse(db.exist("\"b\""));
    }

    @Test
    public void parserFillsPagesUsesFirstAddressAndReplacesInOrder() {
        String pat = "<b>([^<]*)</b>";
        // Page 1 uses the first address, and later pages use the second with "$page" and "[index]"
        // filled in, as parse(3) shows with /echo/3/x3.
        NewsParser p = new NewsParser("", pat, new String[] { "name" }, base + "/echo/first", base + "/echo/$page/x[index]");
        // Pairs are applied in order: "first" becomes "AB", and then "AB" becomes "C", so
        // /echo/first yields /echo/C. In the opposite order the result would be /echo/AB.
        p.setContentReplacement(new String[] { "first", "AB" }, new String[] { "AB", "C" });
        assertEquals(Arrays.asList("/echo/C"), values(p.parse(1), "name"));
        assertEquals(Arrays.asList("/echo/3/x3"), values(p.parse(3), "name"));
        // The same pairs in ';'-separated form, with an empty last replacement; here the word is
        // removed entirely and /echo/ is left.
        p.setContentReplacement("first;AB", "AB;");
        assertEquals(Arrays.asList("/echo/"), values(p.parse(1), "name"));
        NewsParser one = new NewsParser("", pat, new String[] { "name" }, base + "/echo/one");
        assertEquals(Arrays.asList("/echo/one"), values(one.parse(1), "name"));
        // With one address there is no page 2, so getContent(2) gives null.
        assertNull(one.getContent(2));
    }

    @Test
    public void historyKeepsOneRowPerKeyNewestFirst() {
        GridView grid = new GridView(ctx);
        HistoryMgr h = HistoryMgr.inst(ctx);
        // initView binds the shared HistoryMgr to this grid, so its adapter shows what addHistory
        // and deleteHistroy change.
        h.initView(ctx, grid);
        h.addHistory("a");
        h.addHistory("b");
        // Adding an existing key moves it to the front instead of duplicating it.
        h.addHistory("a");
        assertEquals(Arrays.asList("a", "b"), keys(grid.getAdapter()));
        h.deleteHistroy("a");
        assertEquals(Arrays.asList("b"), keys(grid.getAdapter()));
    }

    private static List<String> keys(ListAdapter a) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) r.add(HistoryMgr.getKey(a.getItem(i)));
        return r;
    }

    @Test
    public void engineOrderIgnoresCaseSkipsUnknownAndKeepsOrderWhenNoneKnown() throws Exception {
        // Names match ignoring case and unknown names are skipped; engines left unnamed are
        // dropped from the list.
        config("{\"engine_order\":\"KITTY;nosuch;Bibi;btdao\"}");
        UMengUtil.updateOnlineConfig(ctx);
        EngineMgr.instance().changeOrderByUM(ctx);
        // A config in which no name is known leaves the order from the previous call unchanged.
        config("{\"engine_order\":\"x;y\"}");
        UMengUtil.updateOnlineConfig(ctx);
        EngineMgr.instance().changeOrderByUM(ctx);
        List<String> names = new ArrayList<>();
        for (BTBase e : EngineMgr.instance().getEngines()) names.add(e.getName());
        assertEquals(Arrays.asList("Kitty", "BiBi", "BTDao"), names);
    }

    @Test
    public void ignoreDropsBlockedWordsWrongUrlsAndNamesWithoutValidWord() {
        BTDao m = new BTDao();
        // By default a name holding either blocked word is dropped, whatever its URL.
        assertTrue(m.ignore(item("a视频", "magnet:1")));
        assertTrue(m.ignore(item("解说b", "magnet:1")));
        assertFalse(m.ignore(item("ok", "magnet:1")));
        // Once mUrlValid is set, a URL without it is dropped even when the name is fine.
        m.mUrlValid = "magnet:";
        assertTrue(m.ignore(item("ok", "http://x")));
        // With mNameValids set, the name must contain one of the listed words: "an iso" passes and
        // "ok" is dropped.
        m.mNameValids = new String[] { "", "iso" };
        assertFalse(m.ignore(item("an iso", "magnet:1")));
        assertTrue(m.ignore(item("ok", "magnet:1")));
        // With mIgnoreList emptied, this item passes although its name and URL failed the earlier
        // checks.
        m.mIgnoreList = "";
        assertFalse(m.ignore(item("视频", "http://x")));
    }

    @Test
    public void flaggedWordsBecomeStarsAndFlaggedTermsPositionMarkers() {
        // The search key decides the output. A flagged word that is also the key's second word
        // becomes a colored [2] marker, in any case ("Bad" and "bad"). A flagged word not found in
        // the key becomes ***, and a null list leaves the text unchanged.
        EngineMgr.instance().setSearchKey("ubuntu Bad");
        String two = "<font color=\"#\\w+\">\\[2\\]</font>";
        assertTrue(BTBase.replaceSensitiveWords("ubuntu Bad iso bad", new String[] { "bad" })
                .matches("ubuntu " + two + " iso " + two));
        assertEquals("a *** b", BTBase.replaceSensitiveWords("a 敏感词 b", new String[] { "敏感词" }));
        assertEquals("a bad", BTBase.replaceSensitiveWords("a bad", null));
    }
}
