// Stand-in for the publisher's API server (and the weather API): a small HTTP server for tests.
package com.quavazo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import static com.quavazo.standin.StandinData.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves the app's API (http://127.0.0.1:8360/api/), media (/media/) and, as an HTTP proxy, the
 * weather service (GET http://api.openweathermap.org/data/2.5/weather?zip=Z,us and the forecast of N days,
 * .../data/2.5/forecast/daily?zip=Z,us&cnt=N). Answers come from StandinData; an unknown path or thing
 * is 404, and setFailing(true) makes every answer 500.
 */
public final class PublisherApiServer {
    public static final int PORT = 8360;
    private static final int DEFAULT_SIZE = 96, MAX_SIZE = 2048;
    // A PDF page (US letter) in points; the links of eEdition pages are placed in this space.
    private static final int PAGE_WIDTH_PT = 612, PAGE_HEIGHT_PT = 792;

    private static HttpServer _server;
    private static ExecutorService _executor;
    private static volatile boolean _failing;

    private PublisherApiServer() {}

    private record Answer(int status, String type, byte[] body) {}

    /** q: the query parameters; last: the last path segment (for "dir/*" routes). null answers 404. */
    private interface Route {
        Answer answer(Map<String, String> q, String last) throws Exception;
    }

    // Paths without leading or trailing '/'; "dir/*" takes any one segment below dir.
    private static final Map<String, Route> ROUTES = new HashMap<>();

    private static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    static {
        // 360 API
        route("api/portal/settings/get", (q, l) -> json(portal("settings")));
        route("api/publisher/publications/list", (q, l) -> json(publications()));
        route("api/eedition/rundates/list", (q, l) -> json(rundates(q.get("publication_id"))));
        route("api/eedition/edition/get", (q, l) -> json(edition(q.get("publication_id"), q.get("rundate"))));
        route("api/eedition/frontpage/image", (q, l) -> !hasEdition(q.get("publication_id"), q.get("rundate")) ? null
                : image(q.get("publication_id") + "/" + q.get("rundate"), size(q.get("size")), size(q.get("size")), "jpg"));
        route("api/eedition/page/pdf", (q, l) -> {
            JSONObject page = page(q.get("publication_id"), q.get("page_id"));
            return page == null || !page.optBoolean("pdf") ? null : new Answer(200, "application/pdf", pdf(q.get("page_id")));
        });
        route("api/eedition/page/image", (q, l) -> {
            if (page(q.get("publication_id"), q.get("page_id")) == null) return null;
            double scale = size(q.get("dpi")) / 72.0; // the PDF page (in points, as the links) at dpi
            return image(q.get("page_id"), (int) Math.round(PAGE_WIDTH_PT * scale),
                    (int) Math.round(PAGE_HEIGHT_PT * scale), "jpg");
        });
        route("api/publisher/navigation/list", (q, l) -> json(navItems()));
        route("api/publisher/stories/top", (q, l) -> json(top(num(q.get("top"), 10))));
        route("api/category/stories/list", (q, l) -> json(categoryList(num(q.get("nav_id"), 0),
                num(q.get("category_id"), 0), num(q.get("from"), 1), num(q.get("count"), 25))));
        route("api/publisher/category/overview", (q, l) -> json(overview(num(q.get("cat_id"), 0))));
        route("api/publisher/story/get", (q, l) -> json(story(num(q.get("story_id"), 0)))); // 360 and MTS
        route("api/publisher/albums/list", (q, l) -> json(albums()));
        route("api/publisher/videos/list", (q, l) -> json(videos()));
        route("api/publisher/beacons/list", (q, l) -> json(portal("beacons")));
        route("api/portal/offers/list", (q, l) -> json(portal("offers")));
        route("api/portal/puzzles/list", (q, l) -> json(puzzles()));
        route("api/weather/alerts/list", (q, l) -> json(alerts(q.get("zip"))));
        route("api/pages/*", (q, l) -> { // the web pages of CUSTOM_PAGE / CUSTOM_LINK nav items
            String html = webPage(l);
            return html == null ? null : new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        // MTS API (same base url); from is 1-based, to inclusive
        route("api/portal/news/top10", (q, l) -> mts(q, null, 10));
        route("api/portal/news/featured", (q, l) -> mts(q, true, 0));
        route("api/portal/news/all", (q, l) -> mts(q, "false".equals(q.get("includeFeatured")) ? false : null, 0));
        route("api/portal/teams/news", (q, l) -> mts(q, null, 0));
        route("api/portal/sports/list", (q, l) -> json(sports()));
        // MTS events (EventBase's scores feed), standings and stats, computed by MtsSportsData
        route("api/portal/events/page", (q, l) -> json(MtsSportsData.events(num(q.get("sport_id"), 0),
                num(q.get("filter_gender"), 0), num(q.get("from"), 1), num(q.get("count"), 25))));
        route("api/portal/standings/list", (q, l) -> json(MtsSportsData.standings(num(q.get("sport_id"), 0), num(q.get("filter_gender"), 0))));
        route("api/portal/stats/list", (q, l) -> json(MtsSportsData.stats(num(q.get("sport_id"), 0), num(q.get("filter_gender"), 0))));

        // weather service, reached as a proxy
        route("data/2.5/weather", (q, l) -> json(weather(q.getOrDefault("zip", "").split(",")[0].trim())));
        route("data/2.5/forecast/daily", (q, l) -> json(forecast(q.getOrDefault("zip", "").split(",")[0].trim(), num(q.get("cnt"), 16))));
        // media
        route("media/media/get", (q, l) -> num(q.get("media_id"), 0) <= 0 ? null
                : image("media" + q.get("media_id"), size(q.get("size")), size(q.get("size")), "jpg"));
        route("media/icons/*", (q, l) -> {
            long id = l.endsWith(".png") ? num(l.substring(0, l.length() - 4), 0) : 0;
            return hasIcon(id) ? image("icon" + id, DEFAULT_SIZE, DEFAULT_SIZE, "png") : null;
        });
    }

    /**
     * Starts the server on 127.0.0.1:8360 unless it runs, and sends plain http requests to other hosts
     * (the weather service) to it as a proxy; 127.0.0.1 is not proxied (Java's default nonProxyHosts).
     */
    public static synchronized void start() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        if (_server != null) return;
        try {
            _server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to start the stand-in server on port " + PORT, e);
        }
        _executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-api");
            t.setDaemon(true);
            return t;
        });
        _server.setExecutor(_executor);
        _server.createContext("/", PublisherApiServer::handle);
        _server.start();
    }

    /** Stops the server and clears the proxy properties and the failing switch. */
    public static synchronized void stop() {
        if (_server != null) {
            _server.stop(0);
            _executor.shutdownNow();
            _server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        _failing = false;
    }

    /** While true, every request is answered with HTTP 500. */
    public static void setFailing(boolean failing) {
        _failing = failing;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("^/+|/+$", "");
        int slash = path.lastIndexOf('/');
        Route route = ROUTES.containsKey(path) || slash < 0 ? ROUTES.get(path) : ROUTES.get(path.substring(0, slash) + "/*");
        Answer answer;
        try {
            answer = _failing ? text(500, "Failing on purpose")
                    : route == null ? null : route.answer(query(uri.getRawQuery()), path.substring(slash + 1));
            if (answer == null) answer = text(404, "Not found: " + uri);
        } catch (Exception e) {
            answer = text(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type());
        exchange.sendResponseHeaders(answer.status(), answer.body().length == 0 ? -1 : answer.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return q;
    }

    private static long num(String value, long fallback) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // An image edge from a size or dpi parameter; 96 when missing or out of range.
    private static int size(String value) {
        long size = num(value, DEFAULT_SIZE);
        return size > 0 && size <= MAX_SIZE ? (int) size : DEFAULT_SIZE;
    }

    private static Answer mts(Map<String, String> q, Boolean featured, long defaultCount) {
        List<JSONObject> stories = mtsStories(num(q.get("filter_type"), 0), num(q.get("filter_id"), 0),
                num(q.get("filter_gender"), 0), num(q.get("team_id"), 0), featured, q.get("category"), q.get("subcategory"));
        long from = num(q.get("from"), 1);
        long to = num(q.get("to"), defaultCount > 0 ? from - 1 + defaultCount : stories.size());
        return json(slice(stories, from, to - from + 1));
    }

    private static Answer json(Object json) {
        return json == null ? null : new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    // A solid image in the key's colour, "png" or "jpg".
    private static Answer image(String key, int width, int height, String format) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour(key));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return new Answer(200, "image/" + (format.equals("png") ? "png" : "jpeg"), out.toByteArray());
    }

    private static Color colour(String key) {
        return new Color((key.hashCode() * 0x9E3779B1 >>> 8) & 0xFFFFFF);
    }

    // A valid one-page PDF, the page filled with the key's colour.
    private static byte[] pdf(String key) {
        float[] c = colour(key).getRGBColorComponents(null);
        String content = String.format(java.util.Locale.US, "%.3f %.3f %.3f rg 0 0 %d %d re f\n", c[0], c[1], c[2], PAGE_WIDTH_PT, PAGE_HEIGHT_PT);
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH_PT + " " + PAGE_HEIGHT_PT + "] /Contents 4 0 R /Resources << >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n").append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static Answer text(int status, String message) {
        return new Answer(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }
}
