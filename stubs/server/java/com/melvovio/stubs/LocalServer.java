// Stand-in for the app's backend: a small local HTTP server that serves the app's API from
// stubs/server/data and stores what it is sent. Not part of the app.
package com.melvovio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

public final class LocalServer {
    public static final int PORT = 8765;

    /** Answers a call's params with a JSON body, or null for 404. */
    public interface Handler {
        String handle(Map<String, String> params) throws Exception;
    }

    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> calls = new ConcurrentHashMap<>();
    private static boolean started;

    static {
        // The app's data; with -Dstubs.launcher=<launcher class>, the app row of apps.<appid>_<launcher>.
        on("getApp", p -> {
            String app = section("apps", p.get("appid"));
            String kind = section("apps", p.get("appid") + "_" + System.getProperty("stubs.launcher"));
            return app == null || kind == null ? app : new JSONObject(app).put("app", new JSONObject(kind).get("app")).toString();
        });
        // The event's tables, with those that events.<eventid>_<lang> gives in the asked language.
        on("getEvent", p -> {
            String event = section("events", p.get("eventid"));
            String translated = section("events", p.get("eventid") + "_" + p.get("lang"));
            if (event == null || translated == null)
                return event;
            JSONObject tables = new JSONObject(event);
            JSONObject other = new JSONObject(translated);
            for (java.util.Iterator<String> it = other.keys(); it.hasNext(); ) {
                String table = it.next();
                tables.put(table, other.get(table));
            }
            return tables.toString();
        });
    }

    private LocalServer() {}

    /** Registers a handler: a method name for /api/<method>, or a full path starting with "/". */
    static void on(String method, Handler h) {
        handlers.put(method, h);
    }

    /** The params of each call of that method (or full path), in order. */
    public static List<Map<String, String>> received(String method) {
        List<Map<String, String>> list = calls.getOrDefault(method, List.of());
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    public static Path dataDir() {
        return Path.of(System.getProperty("stubs.data", "stubs/server/data"));
    }

    public static synchronized void start() {
        if (started) return;
        started = true;
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        try {
            InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            HttpServer http = HttpServer.create(new InetSocketAddress(lo, PORT), 0);
            http.createContext("/", LocalServer::serve);
            http.setExecutor(pool);
            startDaemon(http);
            String ks = System.getProperty("stubs.keystore");
            if (ks != null) {
                try {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext(ks)));
                    https.createContext("/", LocalServer::serve);
                    https.setExecutor(pool);
                    startDaemon(https);
                } catch (Exception e) {
                    System.err.println("LocalServer: no HTTPS on port 443: " + e);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("LocalServer: cannot start on port " + PORT, e);
        }
    }

    // The server's dispatcher thread inherits daemon status from the thread that starts it.
    private static void startDaemon(HttpServer server) {
        Thread t = new Thread(server::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] pw = System.getProperty("stubs.keystore.password", "").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static String section(String top, String key) throws Exception {
        String text = Files.readString(dataDir().resolve("app.json"), StandardCharsets.UTF_8);
        JSONObject o = new JSONObject(text).getJSONObject(top).optJSONObject(key);
        return o == null ? null : o.toString();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Files.readAllBytes(dataDir().resolve("img.png")));
            } else if (path.startsWith("/home/") || path.equals("/privacy.html")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                send(ex, 200, "text/html; charset=utf-8",
                        ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                String key = handlers.containsKey(path) ? path
                        : path.startsWith("/api/") ? path.substring(5) : null;
                Handler h = key == null ? null : handlers.get(key);
                String body = null;
                if (h != null) {
                    Map<String, String> params = params(ex);
                    List<Map<String, String>> list = calls.computeIfAbsent(key, k -> new ArrayList<>());
                    synchronized (list) {
                        list.add(params);
                    }
                    body = h.handle(params);
                }
                if (body == null) send(ex, 404, "application/json; charset=utf-8", "{\"status\":\"404\"}".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"status\":\"500\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        try (InputStream in = ex.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
