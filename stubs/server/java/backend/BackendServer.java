/*
 * Stand-in for the app's backend server (API, SMS gateway log, payment notify endpoint and the COS
 * bucket's public HTTP site). An in-process HTTP server on JDK com.sun.net.httpserver: every POST
 * route answers HTTP 200 with {code, message, data}; GET /cos/<key> serves the COS bucket folder
 * (System property cos.bucket.root, default target/cos, bucket = settings cos_bucket) and
 * GET /page/<file> serves the web pages from the data folder (System property backend.data,
 * default stubs/data). Settings (SaveJson) come from <data>/server_data.json, announcements from
 * <data>/notices.json. SMS codes are written to System.out as "SMS to <phone>: <code>".
 */
package backend;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** A 48x48 PNG put into the bucket for image keys the settings name but the bucket lacks. */
    private static final byte[] PLAIN_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAAOklEQVR42u3OQQ0AAAgEoMtnOjOaxBbOBxsBSPW8EiEhIS"
                    + "EhISEhISEhISEhISEhISEhISEhISGhOwvSaZziouSJAAAAAABJRU5ErkJggg==");

    private static BackendServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;
    final Routes routes;

    private BackendServer(int port) throws IOException {
        this.port = port;
        this.routes = new Routes(loadSettings(port), loadNotices());
        seedBucket(routes.settings);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        System.out.println("[backend] listening on port " + port);
    }

    // ---- test / start API ----

    /** Starts the server on port, or returns the one already running in this JVM. */
    public static synchronized BackendServer start(int port) {
        if (running != null) {
            if (running.port == port) return running;
            stop();
        }
        try {
            running = new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    public int port() { return port; }

    /** The latest SMS code sent to phone, or null. */
    public static String lastSms(String phone) {
        synchronized (current().routes) {
            return current().routes.state.smsCodes.get(phone);
        }
    }

    /** The live state; lock on {@link #lock()} while changing it. */
    public static State state() { return current().routes.state; }

    /** The live settings (the SaveJson of get_server_data); changes show in the next reply. */
    public static JSONObject settings() { return current().routes.settings; }

    public static Object lock() { return current().routes; }

    /** Makes the account logged in with phone (or openid) an admin (Jibie "10"). */
    public static void makeAdmin(String loginId) {
        synchronized (lock()) {
            State.User u = state().usersByLogin.get(loginId);
            if (u == null) throw new IllegalStateException("no account " + loginId);
            u.jibie = "10";
        }
    }

    /** Forgets all accounts, posts, orders and notices and reloads the settings files. */
    public static void reset() {
        BackendServer s = current();
        synchronized (s.routes) {
            s.routes.reset(loadSettings(s.port), loadNotices());
        }
    }

    private static BackendServer current() {
        BackendServer s = running;
        if (s == null) throw new IllegalStateException("backend not started");
        return s;
    }

    // ---- data files ----

    static Path dataDir() {
        return Paths.get(System.getProperty("backend.data", "stubs/data"));
    }

    static Path bucketDir(JSONObject settings) {
        return Paths.get(System.getProperty("cos.bucket.root", "target/cos"), settings.getString("cos_bucket"));
    }

    private static JSONObject loadSettings(int port) {
        JSONObject s = JSON.parseObject(read(dataDir().resolve("server_data.json")));
        s.put("port", port);
        return s;
    }

    private static JSONArray loadNotices() {
        return JSON.parseArray(read(dataDir().resolve("notices.json")));
    }

    private static String read(Path p) {
        try {
            return Files.readString(p, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("backend data file missing: " + p.toAbsolutePath(), e);
        }
    }

    /** Images the settings name (menu icons, share and fallback images) plus the default head. */
    private static void seedBucket(JSONObject settings) {
        Set<String> keys = new LinkedHashSet<>();
        keys.add(State.DEFAULT_HEAD);
        keys.add("QingZhou/ico/gly.png");
        collectImageKeys(settings, settings.getString("saveSite"), keys);
        Path root = bucketDir(settings);
        for (String key : keys) {
            Path f = root.resolve(key);
            if (Files.exists(f)) continue;
            try {
                Files.createDirectories(f.getParent());
                Files.write(f, PLAIN_PNG);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static void collectImageKeys(Object v, String site, Set<String> out) {
        if (v instanceof JSONObject) {
            for (Object o : ((JSONObject) v).values()) collectImageKeys(o, site, out);
        } else if (v instanceof JSONArray) {
            for (Object o : (JSONArray) v) collectImageKeys(o, site, out);
        } else if (v instanceof String) {
            String s = (String) v;
            if (site != null && s.startsWith(site)) s = s.substring(site.length());
            if (s.startsWith("QingZhou/") && (s.endsWith(".png") || s.endsWith(".jpg"))) out.add(s);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("GET".equals(method) || "HEAD".equals(method)) {
                if (path.startsWith("/cos/")) {
                    file(ex, bucketDir(routes.settings), path.substring(5));
                } else if (path.startsWith("/page/")) {
                    file(ex, dataDir().resolve("pages"), path.substring(6));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JSONObject req;
            try {
                req = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            } catch (RuntimeException e) {
                req = null;
            }
            JSONObject reply;
            if (req == null) {
                reply = Routes.fail(-1, "请求数据格式错误");
            } else {
                synchronized (routes) {
                    reply = routes.dispatch(path, req);
                }
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            System.out.println("[backend] " + path + " -> " + reply.getIntValue("code") + " " + reply.getString("message"));
            send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    JSON.toJSONString(Routes.fail(-1, "服务器错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void file(HttpExchange ex, Path root, String key) throws IOException {
        Path base = root.toAbsolutePath().normalize();
        Path f = base.resolve(java.net.URLDecoder.decode(key, StandardCharsets.UTF_8)).normalize();
        if (!f.startsWith(base) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(f.getFileName().toString()), Files.readAllBytes(f));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".aac")) return "audio/aac";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
