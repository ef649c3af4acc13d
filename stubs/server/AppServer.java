// The app's server, a working replacement used by the tests and the start command: HTTP plumbing and state.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small HTTP server with all state in memory, answering the URLs of Const.FcUrls at
 * System property "heydo.base_url" (default http://localhost:18089/). Every handler runs while
 * holding this instance's lock; tests that read or change the public state should do the same
 * (synchronized (server) { ... }).
 */
public class AppServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static AppServer running;

    // ---- State (reset() restores the seed) ----

    /** Ends with "/"; every served URL starts with it. */
    public final String baseUrl;
    /** Accounts and robots by _uid. */
    public final Map<String, Model.User> users = new LinkedHashMap<String, Model.User>();
    public final List<Model.Follow> follows = new ArrayList<Model.Follow>();
    /** Rooms by id, ended ones included. */
    public final Map<String, Model.Room> rooms = new LinkedHashMap<String, Model.Room>();
    public final List<Model.Gift> gifts = new ArrayList<Model.Gift>();
    public final List<Model.GiftSend> giftSends = new ArrayList<Model.GiftSend>();
    /** Tickets given to a user: receiver _uid -> giver _uid -> tickets. */
    public final Map<String, Map<String, Long>> userContributions = new LinkedHashMap<String, Map<String, Long>>();
    public final List<Model.TopUpPackage> packages = new ArrayList<Model.TopUpPackage>();
    public final List<Model.Exchange> exchanges = new ArrayList<Model.Exchange>();
    /** Ascending by experience; grade 1 starts at 0. */
    public final List<Model.Level> levels = new ArrayList<Model.Level>();
    public final List<Model.PayOrder> payOrders = new ArrayList<Model.PayOrder>();
    /** Oldest first. */
    public final List<Model.Withdrawal> withdrawals = new ArrayList<Model.Withdrawal>();
    /** Logged-in user of each device: guid -> _uid. */
    public final Map<String, String> sessions = new LinkedHashMap<String, String>();
    /** Last IM signature issued: _uid -> sig. */
    public final Map<String, String> sigs = new LinkedHashMap<String, String>();
    /** SMS codes waiting to be used: phone -> code. */
    public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    /** The user_key each phone's SMS answer carried, which its login must send back. */
    public final Map<String, String> smsKeys = new LinkedHashMap<String, String>();
    /** Upload signs issued by image/sign. */
    public final Set<String> uploadSigns = new HashSet<String>();
    /** Files served under files/: name -> file (seed art and uploads). */
    public final Map<String, Model.StoredFile> files = new LinkedHashMap<String, Model.StoredFile>();
    /** Push client ids by guid. */
    public final Map<String, Model.PushClient> pushClients = new LinkedHashMap<String, Model.PushClient>();
    /** share/success calls (text = type). */
    public final List<Model.Event> shares = new ArrayList<Model.Event>();
    /** room/report calls (text = desc). */
    public final List<Model.Event> reports = new ArrayList<Model.Event>();
    /** record/finished calls (text = vid). */
    public final List<Model.Event> records = new ArrayList<Model.Event>();
    /** What app/init announces. */
    public Model.Version version;
    /** switch.live_level: lowest level allowed to go live (room/create refuses below it). */
    public int liveLevel;
    /** start_image.image. */
    public String startImage;
    /** Notice shown on entering a room (sys_info). */
    public String sysInfo;
    /** Tickets per yuan for withdrawals. */
    public long ticketsPerYuan;
    /** Smallest withdrawal in yuan. */
    public int withdrawMinYuan;
    /** Served at download/heydo.apk. */
    public byte[] apkBytes;
    /** Next numbers for new accounts, rooms and files. */
    public int nextUserNo;
    public int nextRoomNo;
    public int nextFileNo;
    /** Path of every request served, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final String basePath;
    private HttpServer http;
    private ExecutorService pool;

    private AppServer(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        String path = URI.create(this.baseUrl).getPath();
        this.basePath = path == null || path.isEmpty() ? "/" : path;
        reset();
    }

    /** Starts the server once per JVM at heydo.base_url and returns it; later calls return it too. */
    public static synchronized AppServer start() {
        if (running == null) {
            AppServer server = new AppServer(System.getProperty("heydo.base_url", "http://localhost:18089/"));
            server.bind();
            running = server;
        }
        return running;
    }

    /** Back to the seed state. */
    public synchronized void reset() {
        users.clear();
        follows.clear();
        rooms.clear();
        gifts.clear();
        giftSends.clear();
        userContributions.clear();
        packages.clear();
        exchanges.clear();
        levels.clear();
        payOrders.clear();
        withdrawals.clear();
        sessions.clear();
        sigs.clear();
        smsCodes.clear();
        smsKeys.clear();
        uploadSigns.clear();
        files.clear();
        pushClients.clear();
        shares.clear();
        reports.clear();
        records.clear();
        requests.clear();
        Seed.fill(this);
    }

    public void stop() {
        synchronized (AppServer.class) {
            if (http != null) {
                http.stop(0);
                pool.shutdownNow();
                http = null;
            }
            if (running == this) {
                running = null;
            }
        }
    }

    // ---- Lookups for handlers and tests ----

    /** The user with this _uid or public uid, or null. */
    public synchronized Model.User user(String id) {
        if (id == null) {
            return null;
        }
        Model.User u = users.get(id);
        if (u == null) {
            for (Model.User each : users.values()) {
                if (id.equals(each.uid)) {
                    return each;
                }
            }
        }
        return u;
    }

    public synchronized Model.Room room(String id) {
        return id == null ? null : rooms.get(id);
    }

    /** The user logged in on this device, or null. */
    public synchronized Model.User sessionUser(String guid) {
        return guid == null ? null : user(sessions.get(guid));
    }

    /** Whether `from` follows `to` (either id form). */
    public synchronized boolean isFollowing(String from, String to) {
        Model.User a = user(from);
        Model.User b = user(to);
        if (a == null || b == null) {
            return false;
        }
        for (Model.Follow f : follows) {
            if (f.from.equals(a._uid) && f.to.equals(b._uid)) {
                return true;
            }
        }
        return false;
    }

    /** The level reached with this experience. */
    public synchronized Model.Level levelFor(long experience) {
        Model.Level found = levels.isEmpty() ? new Model.Level(1, 0) : levels.get(0);
        for (Model.Level l : levels) {
            if (l.experience <= experience) {
                found = l;
            }
        }
        return found;
    }

    /** A new account with the default art. */
    public synchronized Model.User newUser(String nickname) {
        int no = nextUserNo++;
        Model.User u = new Model.User("u" + no, String.valueOf(no), nickname);
        u.logo = baseUrl + "files/avatar-default.png";
        u.logo_big = u.logo;
        u.poster = baseUrl + "files/poster-default.png";
        users.put(u._uid, u);
        return u;
    }

    /** baseUrl + path. */
    public String url(String path) {
        return baseUrl + path;
    }

    // ---- HTTP ----

    private void bind() {
        URI uri = URI.create(baseUrl);
        int port = uri.getPort() > 0 ? uri.getPort() : 80;
        try {
            http = HttpServer.create(new InetSocketAddress(uri.getHost(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind " + baseUrl + ": " + e, e);
        }
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "heydo-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext(basePath, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** One answer: status code, content type, bytes. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] bytes;

        Reply(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(int code, JsonObject body) {
            return new Reply(code, "application/json; charset=utf-8", utf8(GSON.toJson(body)));
        }

        static Reply html(String page) {
            return new Reply(200, "text/html; charset=utf-8", utf8(page));
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        String path = "";
        try {
            path = exchange.getRequestURI().getPath();
            path = path.startsWith(basePath) ? path.substring(basePath.length()) : path;
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<String, String>(query);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                for (Map.Entry<String, String> e : parseForm(new String(body, "UTF-8")).entrySet()) {
                    if (!params.containsKey(e.getKey())) {
                        params.put(e.getKey(), e.getValue());
                    }
                }
            }
            requests.add(path);
            Api.Req req = new Api.Req(exchange.getRequestMethod(), path, params, body);
            if (query.containsKey("_s_") && !signatureOk(path, query)) {
                reply = Reply.json(200, Api.fail(1001, "签名错误"));
            } else {
                synchronized (this) {
                    reply = Api.call(this, req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Api.fail(500, "服务器错误: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.bytes);
        out.close();
    }

    /**
     * MD5 hex of "GET:/" + path + ":" + the query parameters but _t_ and _s_, sorted by name,
     * joined "k=v" with "&" (decoded values) + ":" + _t_. SignatureGenerator always signs "GET".
     */
    static boolean signatureOk(String path, Map<String, String> query) {
        List<String> keys = new ArrayList<String>(query.keySet());
        keys.remove("_t_");
        keys.remove("_s_");
        Collections.sort(keys);
        StringBuilder joined = new StringBuilder();
        for (String key : keys) {
            if (joined.length() > 0) {
                joined.append('&');
            }
            joined.append(key).append('=').append(query.get(key));
        }
        String expected = md5("GET:/" + path + ":" + joined + ":" + query.get("_t_"));
        return expected.equalsIgnoreCase(query.get("_s_"));
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(utf8(text));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
