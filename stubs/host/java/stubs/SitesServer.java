// Stands in for every outside site the app calls: the torrent search sites (breadsearch, btdao,
// nimasou, cililian, runbt, btany, btbibi, btkitty), the word-check service (67960.com) and the
// magnet-to-torrent service. The app reaches it unchanged through the JVM proxy settings
// (http.proxyHost/http.proxyPort); requests are routed by their Host header.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the catalogue (tab-separated name, size and file count, with the hash computed from the
 * name) and a word list once at construction, then serves every request on a loopback port through
 * handle, which picks a reply from the Host header and path. search gives the rows matching any
 * key word, ten per page, and an empty list for a page below 1 or past the end. Each HTML search
 * site fills that page with its own row markup. One site is reached in two steps: a POST to its
 * root redirects to a path carrying the keyword as hex, and the GET on that path decodes the hex
 * back into the key. The other hosts answer in JSON: rows as parallel arrays, the listed words
 * found in a text, or a torrent link for a known hash. Any RuntimeException becomes a 500 reply,
 * and every exchange is closed.
 */
public final class SitesServer {
    static final int PAGE_SIZE = 10;
    static final String HTML = "text/html; charset=utf-8", JSON = "application/json; charset=utf-8";

    /** One catalogue line; the hash is the upper-case SHA-1 hex of the UTF-8 name. */
    record Row(String name, String size, int files, String hash) {
        String magnet() { return "magnet:?xt=urn:btih:" + hash; }
    }

    /** A search site: its path pattern (group 1 = key, group 2 = page) and the markup of one row. */
    record Site(Pattern path, Function<Row, String> markup) {}

    // Each row's markup is shaped for the engine's replacement pairs, regex and formatNewsInfo.
    static final Map<String, Site> SITES = Map.of(
        "www.breadsearch.com", new Site(Pattern.compile("/search/(.+)/(-?\\d+)"), r ->
            "<div class=\"search-item\">\n<h3><span class=\"list-title\"><a href=\"/detail/" + r.hash + "\">"
            + r.name + "</a></span></h3>\n<div class=\"item-bar\"><span>Size: <b>" + r.size
            + "</b></span> <span>Files: <b>" + r.files + "</b></span> <a href=\"" + r.magnet()
            + "\">Magnet link</a></div>\n</div>\n"),
        "www.btdao.biz", new Site(Pattern.compile("/list/(.+)-s1d-(-?\\d+)\\.html"), r ->
            "<div class=\"item\">\n<h3><a title=\"" + r.name + "\" href=\"/magnet/" + r.hash + ".html\">"
            + r.name + "</a></h3>\n<dl class=\"BotInfo\"><span>Size: " + r.size + "</span><span>Files: "
            + r.files + "</span></dl>\n<div class=\"links\"><a href=\"" + r.magnet()
            + "\">Magnet link</a></div>\n</div>\n"),
        "www.nimasou.cc", new Site(Pattern.compile("/l/(.+)-first-asc-(-?\\d+)"), r ->
            "<div class=\"x-item\">\n<a class=\"title\" href=\"/h/" + r.hash + "\">" + r.name
            + "</a>\n<div class=\"tail\"><span>Size: " + r.size + "</span> | <span>Files: " + r.files
            + "</span> <a href=\"" + r.magnet() + "\">Magnet</a></div>\n</div>\n"),
        "cililian.me", new Site(Pattern.compile("/list/(.+)/(-?\\d+)/time\\.html"), SitesServer::runbtRow),
        "www.runbt.cc", new Site(Pattern.compile("/list/(.+)/(-?\\d+)/time_d"), SitesServer::runbtRow),
        "www.btany.com", new Site(Pattern.compile("/search/(.+)-first-asc-(-?\\d+)"), r ->
            "<div class=\"search-item\">\n<div class=\"item-title\"><h3><a href=\"/detail/" + r.hash
            + "\" target=\"_blank\">" + r.name + "</a></h3></div>\n<div class=\"item-bar\"><span>Size: <b>"
            + r.size + "</b></span><span>Files: <b>" + r.files + "</b></span><a href=\"" + r.magnet()
            + "\">Magnet link</a></div>\n</div>\n"),
        // Kitty's page escapes only the blanks of a name inside decodeURIComponent.
        "btkitty.bid", new Site(Pattern.compile("/search/([0-9a-fA-F]*)/(-?\\d+)/1/0\\.html"), r ->
            "<dl class=\"list-con\">\n<dt><strong><a href=\"/torrent/" + r.hash + ".html\"><script>"
            + "document.write(decodeURIComponent(\"" + r.name.replace(" ", "%20") + "\"));</script></a></strong></dt>\n"
            + "<dd class=\"option\"><a href='" + r.magnet() + "'>[Magnet]</a> <span>Size: <b>" + r.size
            + "</b></span> <span>Files: <b>" + r.files + "</b></span></dd>\n</dl>\n"));

    static String runbtRow(Row r) {
        return "<div class=\"item\">\n<div class=\"item-title\"><h3><a name='file_title' href=\"/hash/" + r.hash
            + "\">" + r.name + "</a></h3></div>\n<div class=\"item-list\"><span>Size: " + r.size
            + "</span><span>Files: " + r.files + "</span></div>\n<div class=\"item-bar\"><a href=\""
            + r.magnet() + "\">Magnet link</a></div>\n</div>\n";
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final List<Row> rows = new ArrayList<>();
    private final List<String> words = new ArrayList<>();

    private SitesServer(int port, Path dataDir) throws IOException {
        for (String line : Files.readAllLines(dataDir.resolve("catalogue.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length == 3) rows.add(new Row(f[0].trim(), f[1].trim(), Integer.parseInt(f[2].trim()), hash(f[0].trim())));
        }
        for (String w : Files.readAllLines(dataDir.resolve("words.txt"), StandardCharsets.UTF_8)) {
            if (!w.isBlank()) words.add(w.trim());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static SitesServer start(int port, Path dataDir) {
        try {
            return new SitesServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The btih hash of a catalogue name: upper-case SHA-1 hex of its UTF-8 bytes. */
    public static String hash(String name) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(name.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }


    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String json(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    /** Parses "a=1&b=2" (form or query), decoding as UTF-8. */
    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    /** Rows whose name holds any space-separated word of the key (case ignored), one page of them. */
    List<Row> search(String key, int page) {
        List<Row> hits = new ArrayList<>();
        String[] keys = key.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (Row r : rows) {
            String name = r.name.toLowerCase(Locale.ROOT);
            for (String k : keys) {
                if (!k.isEmpty() && name.contains(k)) { hits.add(r); break; }
            }
        }
        int from = (page - 1) * PAGE_SIZE;
        return page < 1 || from >= hits.size() ? List.of() : hits.subList(from, Math.min(from + PAGE_SIZE, hits.size()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = uri.getHost() == null ? "" : uri.getHost();
            host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            String rawQuery = uri.getRawQuery() == null ? "" : uri.getRawQuery();
            Map<String, String> params = form(rawQuery);
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            if (post) params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));

            if (host.equals("btkitty.bid") && post && path.equals("/")) {
                String token = HexFormat.of().formatHex(params.getOrDefault("keyword", "").getBytes(StandardCharsets.UTF_8));
                ex.getResponseHeaders().set("Location", "http://btkitty.bid/search/" + token + "/1/1/0.html");
                send(ex, 302, HTML, "");
            } else if (host.equals("btbibi.com") && path.equals("/json.php")) {
                StringBuilder h = new StringBuilder(), n = new StringBuilder(), s = new StringBuilder(), c = new StringBuilder();
                for (Row r : search(params.getOrDefault("q", ""), intOr(params.get("p"), 1))) {
                    String sep = h.length() == 0 ? "" : ",";
                    h.append(sep).append(json(r.hash));
                    n.append(sep).append(json(r.name));
                    s.append(sep).append(json(r.size));
                    c.append(sep).append(r.files);
                }
                send(ex, 200, JSON, "{\"hash\":[" + h + "],\"name\":[" + n + "],\"size\":[" + s + "],\"count\":[" + c + "]}");
            } else if (host.equals("www.67960.com") && path.equals("/index/check")) {
                String text = params.getOrDefault("text", "").toLowerCase(Locale.ROOT);
                List<String> found = new ArrayList<>();
                for (String w : words) if (text.contains(w.toLowerCase(Locale.ROOT))) found.add(json(w));
                send(ex, 200, JSON, "{\"data\":[" + String.join(",", found) + "]}");
            } else if (host.equals("magnet-to-torrent.com") && path.equals("/magnet2torrent.php")) {
                Matcher m = Pattern.compile("(?i)btih(?::|%3A)([0-9a-f]{40})").matcher(rawQuery);
                String h = m.find() ? m.group(1).toUpperCase(Locale.ROOT) : "";
                boolean known = rows.stream().anyMatch(r -> r.hash.equals(h));
                send(ex, 200, JSON, known ? "{\"result\":\"1\",\"url\":\"http://magnet-to-torrent.com/torrent/" + h
                    + ".torrent\"}" : "{\"result\":\"0\"}");
            } else if (SITES.containsKey(host) && SITES.get(host).path.matcher(path).matches()) {
                Site site = SITES.get(host);
                Matcher m = site.path.matcher(path);
                m.matches();
                String key = m.group(1);
                if (host.equals("btkitty.bid")) {
                    key = new String(HexFormat.of().parseHex(key.length() % 2 == 0 ? key : ""), StandardCharsets.UTF_8);
                }
                StringBuilder body = new StringBuilder();
                List<Row> hits = search(key, intOr(m.group(2), 1));
                for (Row r : hits) body.append(site.markup.apply(r));
                if (hits.isEmpty()) body.append("<p class=\"empty\">No results</p>\n");
                send(ex, 200, HTML, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(key)
                    + " - " + host + "</title></head>\n<body>\n<h1>Results for " + esc(key) + " (page " + m.group(2)
                    + ")</h1>\n" + body + "</body></html>\n");
            } else {
                send(ex, 404, HTML, "<html><body><h1>404 Not Found</h1></body></html>\n");
            }
        } catch (RuntimeException e) {
            send(ex, 500, HTML, "<html><body>500 " + esc(String.valueOf(e)) + "</body></html>\n");
        } finally {
            ex.close();
        }
    }

    static int intOr(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }
}
