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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LocalServer {
    public static final int PORT = 8765;

    /** Answers a call's params with a JSON body, or null for 404. */
    public interface Handler {
        String handle(Map<String, String> params) throws Exception;
    }

    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> calls = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> finds = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private static boolean started;
    /** While set, every call answers 503, as a server that is down would. */
    public static volatile boolean down;
    private static final Map<String, JSONObject> leads = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, String> forms = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> notes = new java.util.concurrent.CopyOnWriteArrayList<>();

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
        // A scavenger hunt find of a user (or e-mail address) in an event; answers all its finds there.
        on("addScavengerhunt", p -> {
            Set<String> items = finds.computeIfAbsent(p.get("eventid") + "/" + p.get("userid") + "/" + p.get("email"),
                    k -> new LinkedHashSet<>());
            synchronized (items) {
                items.add(p.get("itemid"));
                return new JSONObject().put("status", "200").put("items", new JSONArray(items)).toString();
            }
        });
        // The leads API, each lead kept by id for its user; a lead's attendee is the one of its badge code.
        String leadApi = "/api/1.4/lead/";
        on(leadApi + "add", p -> {
            String badges = Files.readString(dataDir().resolve("app.json"), StandardCharsets.UTF_8);
            JSONObject lead = new JSONObject().put("id", p.get("id")).put("eventid", p.get("eventid"))
                    .put("userid", p.get("userid")).put("extra", p.get("leadcode")).put("isdeleted", "0")
                    .put("tableid", new JSONObject(badges).getJSONObject("badges").optString(p.get("leadcode"), "0"));
            leads.put(p.get("id"), lead);
            return status("200").put("data", lead).toString();
        });
        on(leadApi + "get", p -> {
            JSONArray data = new JSONArray();
            synchronized (leads) {
                for (JSONObject lead : leads.values())
                    if (lead.optString("userid").equals(p.get("userid"))) data.put(lead);
            }
            return status("200").put("data", data).toString();
        });
        on(leadApi + "delete", p -> {
            leads.remove(p.get("id"));
            return status("200").toString();
        });
        on(leadApi + "mail", p -> status(p.getOrDefault("email", "").isEmpty() ? "400" : "200").toString());
        on("sendForm", p -> {
            forms.put(p.get("formid") + ":" + p.get("userid"), p.get("answers"));
            return status("200").toString();
        });
        on("activatePushAndroid", p -> "{\"status\":\"200\"}");
        on("disablePush", p -> "{\"status\":\"200\"}");
        // The signed-in user's attendee (users.<userid> of the data file) as sent; a save without
        // a name is refused.
        on("updateUser", p -> {
            String user = section("users", p.get("userid"));
            if (user == null || p.getOrDefault("name", "").isEmpty())
                return "{\"status\":\"400\",\"error\":\"A name is needed.\"}";
            JSONObject attendee = new JSONObject(p).put("id", new JSONObject(user).getString("attendeeid"));
            attendee.remove("userid");
            return new JSONObject().put("data", attendee).toString();
        });
        // The image upload (http://upload.example/app_<appid>/event_<eventid>/user_<userid>/):
        // keeps the file and answers the URL it is served at.
        on("/upload", p -> {
            String url = "/img/upload" + uploads.size() + ".png";
            uploads.put(url, p.get("file").getBytes(StandardCharsets.ISO_8859_1));
            return "http://localhost:" + PORT + url;
        });
        // The user's conference bag: the sent personal rows replace those of the same id (deleted
        // ones stay, flagged); answers the whole bag with the personal program.
        on("synchConferencebag", p -> {
            JSONObject bag = bag(p);
            JSONArray rows = bag.getJSONArray("personal");
            JSONArray sent = new JSONArray(p.get("personal"));
            for (int i = 0; i < sent.length(); i++) {
                JSONObject row = sent.getJSONObject(i);
                row.remove("synced");
                int j = 0;
                while (j < rows.length() && !rows.getJSONObject(j).optString("id").equals(row.optString("id")))
                    j++;
                rows.put(j, row.put("id", row.optString("id", String.valueOf(j + 1))));
            }
            return bag.toString();
        });
        // Removes the personal program's row whose <type>id column (exhibitor: exhibitorsid) is id.
        on("removePersonalProgram", p -> {
            JSONArray rows = bag(p).getJSONArray("persprog");
            for (int i = rows.length() - 1; i >= 0; i--) {
                for (java.util.Iterator<String> it = rows.getJSONObject(i).keys(); it.hasNext(); ) {
                    String column = it.next();
                    if (column.startsWith(p.get("type")) && rows.getJSONObject(i).getString(column).equals(p.get("id"))) {
                        rows.remove(i);
                        break;
                    }
                }
            }
            return "{\"status\":\"200\"}";
        });
        // Notes: kept as sent (object, objectid, title, message, guid, userid, eventid, venueid).
        on("addNote", p -> {
            notes.add(p);
            return "{\"status\":\"200\"}";
        });
        on("removeNote", p -> {
            notes.removeIf(n -> n.get("guid").equals(p.get("guid")));
            return "{\"status\":\"200\"}";
        });
        on("getNotes", p -> {
            org.json.JSONArray list = new org.json.JSONArray();
            for (Map<String, String> n : notes)
                if (n.get("userid").equals(p.get("userid")))
                    list.put(new JSONObject(n));
            return new JSONObject().put("notes", list).toString();
        });
        // Mails the notes (a JSON array) to "email": here kept as received("sendNote"), and counted.
        on("sendNote", p -> "{\"status\":\"200\",\"sent\":" + new org.json.JSONArray(p.get("notes")).length() + "}");
        // The feed of type + id ("event1") as a JSON string, as the app reads it.
        on("getFacebook", p -> {
            String feed = section("facebook", p.get("type") + p.get("id"));
            return feed == null ? null
                    : new JSONObject().put("0", new JSONObject().put("json", feed)).put("hash", "local|hash").toString();
        });
        // The search URLs that the data's social rows name: /social/<key of the data's social section>.
        on("/social/", p -> section("social", p.get("search")));
    }

    private static JSONObject status(String status) throws Exception {
        return new JSONObject().put("status", status);
    }

    /** Each user's (or, signed out, device's) bag, starting as bag.json holds it. */
    private static final Map<String, JSONObject> bags = new ConcurrentHashMap<>();

    private static synchronized JSONObject bag(Map<String, String> p) throws Exception {
        String key = p.getOrDefault("userid", "").isEmpty() ? "device " + p.get("deviceid") : p.get("userid");
        if (!bags.containsKey(key))
            bags.put(key, new JSONObject(Files.readString(dataDir().resolve("bag.json"), StandardCharsets.UTF_8)));
        return bags.get(key);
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
            startDaemon(HttpServer.create(new InetSocketAddress(lo, PORT), 0), pool);
            try {
                startDaemon(HttpServer.create(new InetSocketAddress(lo, 80), 0), pool);
            } catch (IOException e) {
                System.err.println("LocalServer: no HTTP on port 80: " + e);
            }
            String ks = System.getProperty("stubs.keystore");
            if (ks != null) {
                try {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext(ks)));
                    startDaemon(https, pool);
                } catch (Exception e) {
                    System.err.println("LocalServer: no HTTPS on port 443: " + e);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("LocalServer: cannot start on port " + PORT, e);
        }
    }

    // Serves every path with serve(). The server's dispatcher thread inherits daemon status from
    // the thread that starts it.
    private static void startDaemon(HttpServer server, ExecutorService pool) {
        server.createContext("/", LocalServer::serve);
        server.setExecutor(pool);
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
            if (down) {
                send(ex, 503, "application/json; charset=utf-8", "{\"status\":\"503\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                byte[] uploaded = uploads.get(path);
                send(ex, 200, "image/png", uploaded != null ? uploaded : Files.readAllBytes(dataDir().resolve("img.png")));
            } else if (path.startsWith("/home/") || path.equals("/privacy.html")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                send(ex, 200, "text/html; charset=utf-8",
                        ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                String key = path.startsWith("/app_") ? "/upload" : path.startsWith("/social/") ? "/social/" : handlers.containsKey(path) ? path
                        : path.startsWith("/api/") ? path.substring(5) : null;
                Handler h = key == null ? null : handlers.get(key);
                String body = null;
                if (h != null) {
                    Map<String, String> params = params(ex);
                    if (key.equals("/social/"))
                        params.put("search", path.substring(key.length()));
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
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if (type != null && type.startsWith("multipart/form-data"))
                multipart(new String(body, StandardCharsets.ISO_8859_1), "--" + type.substring(type.indexOf("boundary=") + 9), params);
            else
                parse(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    // Each part's text by its name; a file's bytes stay as ISO-8859-1 characters.
    private static void multipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = head < 0 ? null : Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (name == null || !name.find())
                continue;
            String value = part.substring(head + 4, part.length() - 2);
            into.put(name.group(1), part.substring(0, head).contains("filename=") ? value
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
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
