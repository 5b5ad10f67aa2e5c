// Replacement for the shop's backend server, which can't be had: HTTP plumbing, routing by path and r=, sessions and cookies.
package shopserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
    public static final String API_HOST = "api.v1.mall.example";
    public static final String WEB_HOST = "www.mall.example";
    public static final String SEED_PROPERTY = "shop.seed";
    /** WeChat's pay server; it, the API host and the web host are answered over HTTPS on 443 when -Dshop.https.keystore names a PKCS12 keystore (password changeit) made at build time. */
    public static final String WXPAY_HOST = "api.mch.weixin.qq.com";
    public static final String KEYSTORE_PROPERTY = "shop.https.keystore";

    public interface Route {
        Reply handle(Req q) throws Exception;
    }

    private final ShopState state;
    private final Map<String, Route> routes = new HashMap<>();
    private final OrderRoutes orders;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;
    private java.net.DatagramSocket dns;
    private final Map<String, String> lastUrls = new java.util.concurrent.ConcurrentHashMap<>();

    public ShopServer() throws IOException {
        this.state = new ShopState(Files.readString(findSeed(), StandardCharsets.UTF_8),
                "https://" + API_HOST + "/index.php?r=api/", "https://" + API_HOST + "/orange/", "https://" + WEB_HOST + "/");
        ConfigRoutes.register(this);
        CatalogRoutes.register(this);
        AccountRoutes.register(this);
        CartRoutes.register(this);
        orders = OrderRoutes.register(this);
        WebPages.register(this);
    }

    /** Looks for stubs/server/data/seed.json (or -Dshop.seed) from the working directory upwards. */
    public static Path findSeed() throws IOException {
        String prop = System.getProperty(SEED_PROPERTY);
        if (prop != null) return Paths.get(prop);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path f = d.resolve("stubs/server/data/seed.json");
            if (Files.isRegularFile(f)) return f;
        }
        throw new IOException("seed.json not found: set -D" + SEED_PROPERTY + "=<path>");
    }

    public synchronized void start() throws IOException {
        if (http != null) return;
        InetAddress addr = InetAddress.getByName(API_HOST);
        http = HttpServer.create(new InetSocketAddress(addr, 80), 0);
        http.createContext("/", handler());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        dns = AccountRoutes.startDns(addr);
        String ks = System.getProperty(KEYSTORE_PROPERTY);
        if (ks != null) https = startHttps(Paths.get(ks));
    }

    private HttpsServer startHttps(Path keystore) throws IOException {
        try (InputStream in = Files.newInputStream(keystore)) {
            char[] pass = "changeit".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(WXPAY_HOST), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", handler());
            s.setExecutor(executor);
            s.start();
            return s;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        https = null;
        if (executor != null) executor.shutdownNow();
        if (dns != null) dns.close();
        dns = null;
        http = null;
        executor = null;
    }

    public synchronized InetSocketAddress address() {
        return http == null ? null : http.getAddress();
    }

    /** The same dispatcher for another listener (e.g. HTTPS on 443 for the API, web and WeChat pay hosts). */
    public HttpHandler handler() {
        return this::handle;
    }

    /** Registers a route: "api/cart/index" for index.php?r=api/cart/index, "orange/item/option", "frontend/us/view", or a path such as "pay/unifiedorder"; "img/*" matches a prefix. */
    public void route(String key, Route r) {
        routes.put(key, r);
    }

    public ShopState state() {
        return state;
    }

    /** The last request's URL for a route key as it came in: the listener's scheme, the Host header, path and query. */
    public String lastUrl(String key) {
        return lastUrls.get(key);
    }

    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.smsCodes.get(phone);
        }
    }

    /** The store delivers an order awaiting receipt (status 600 -> 700); the app has no route for it. */
    public boolean markDelivered(int orderId) {
        synchronized (state) {
            return orders.deliver(orderId);
        }
    }

    public String api() { return state.api; }
    public String orange() { return state.orange; }
    public String web() { return state.web; }

    public String apiOrigin() {
        return state.api.substring(0, state.api.indexOf("/index.php"));
    }

    /** Yii2 list envelope {items, _links, _meta}; page and per-page come from the query, links are absolute. */
    public Map<String, Object> page(Req q, List<?> all) {
        int per = Math.max(1, Math.min(50, q.pInt("per-page", ShopState.i(state.config, "per_page") > 0 ? ShopState.i(state.config, "per_page") : 4)));
        // For an empty list, pageCount is reported as 1 here; Yii2's Pagination reports 0 pages
        // when there are no items.
        int pages = Math.max(1, (all.size() + per - 1) / per);
        int cur = Math.max(1, q.pInt("page", 1));
        // A page number past the last page gives an empty items list here; Yii2's Pagination, by
        // default, clamps the page number to the last page instead.
        List<?> items = cur > pages ? List.of() : all.subList((cur - 1) * per, Math.min(all.size(), cur * per));
        Map<String, Object> links = ShopState.map("self", ShopState.map("href", q.selfUrl("page", String.valueOf(cur))));
        // Only the self, next and last links are written here; Yii2's Pagination also adds a first
        // link, and a prev link when the current page is past the first.
        if (cur < pages) links.put("next", ShopState.map("href", q.selfUrl("page", String.valueOf(cur + 1))));
        links.put("last", ShopState.map("href", q.selfUrl("page", String.valueOf(pages))));
        return ShopState.map("items", new ArrayList<>(items), "_links", links,
                "_meta", ShopState.map("totalCount", all.size(), "pageCount", pages, "currentPage", cur, "perPage", per));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply rep;
        Req q = null;
        try {
            q = new Req(this, ex);
            lastUrls.put(q.key, (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
            Route rt = routes.get(q.key);
            if (rt == null && q.key.contains("/")) rt = routes.get(q.key.substring(0, q.key.indexOf('/')) + "/*");
            synchronized (state) {
                rep = rt == null ? Reply.error(404, "Not Found", "Page not found: " + q.key) : rt.handle(q);
            }
        } catch (Exception e) {
            rep = Reply.error(500, "Internal Server Error", String.valueOf(e));
        }
        Map<String, List<String>> out = new LinkedHashMap<>();
        out.put("Content-Type", List.of(rep.type));
        out.put("Cache-Control", List.of("no-store"));
        List<String> cookies = new ArrayList<>(rep.cookies);
        if (q != null && !rep.identity) {
            synchronized (state) {
                cookies.add("PHPSESSID=" + q.sessionId() + "; path=/");
            }
        }
        if (!cookies.isEmpty()) out.put("Set-Cookie", cookies);
        exactHeaders(ex.getResponseHeaders(), out);
        ex.sendResponseHeaders(rep.status, rep.body.length == 0 ? -1 : rep.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(rep.body);
        }
    }

    /** com.sun.net.httpserver.Headers would write "Set-cookie"; the client matches "Set-Cookie" case-sensitively. */
    @SuppressWarnings("unchecked")
    private static void exactHeaders(Headers h, Map<String, List<String>> values) {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            java.lang.reflect.Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            Object mapOffset = unsafeClass.getMethod("objectFieldOffset", java.lang.reflect.Field.class).invoke(unsafe, Headers.class.getDeclaredField("map"));
            Map<String, List<String>> map = (Map<String, List<String>>) unsafeClass.getMethod("getObject", Object.class, long.class).invoke(unsafe, h, mapOffset);
            map.putAll(values);
        } catch (ReflectiveOperationException | RuntimeException e) {
            values.forEach((k, l) -> l.forEach(v -> h.add(k, v)));
        }
    }

    /** One request: route key, query, PHP-style form, cookies and the caller's identity. */
    public static final class Req {
        public final ShopServer server;
        public final String method, path, key, rawQuery;
        public final Map<String, String> query, form, cookies;
        public final String body;
        public final byte[] raw;
        private String sid;

        Req(ShopServer server, HttpExchange ex) throws IOException {
            this.server = server;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            String rq = ex.getRequestURI().getRawQuery();
            rawQuery = rq == null ? "" : rq;
            query = parseForm(rawQuery);
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                in.transferTo(b);
                body = b.toString(StandardCharsets.UTF_8);
                raw = b.toByteArray();
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            form = ct != null && ct.startsWith("application/x-www-form-urlencoded") ? parseForm(body) : new LinkedHashMap<>();
            cookies = new HashMap<>();
            for (String line : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String part : line.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) cookies.putIfAbsent(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
            String p = path.replaceAll("^/+", "");
            String r = query.getOrDefault("r", "");
            if (p.isEmpty() || p.equals("index.php")) key = r;
            else if (p.endsWith("/index.php")) key = p.substring(0, p.length() - "/index.php".length()) + "/" + r;
            else key = p;
        }

        public static Map<String, String> parseForm(String s) {
            Map<String, String> m = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) return m;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            return m;
        }

        /** Percent-decoding that also accepts raw UTF-8 bytes (unencoded URLs arrive as ISO-8859-1 chars). */
        public static String decode(String s) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '+') out.write(' ');
                else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                } else if (c < 256) out.write(c);
                else out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
            return out.toString(StandardCharsets.UTF_8);
        }

        private static boolean isHex(char c) {
            return Character.digit(c, 16) >= 0;
        }

        /** Form field, else query argument, else "". */
        public String p(String k) {
            String v = form.get(k);
            if (v == null) v = query.get(k);
            return v == null ? "" : v.trim();
        }

        public int pInt(String k, int def) {
            return ShopState.toInt(p(k), def);
        }

        /** Fields "prefix[field]" as a map. */
        public Map<String, String> group(String prefix) {
            Map<String, String> m = new LinkedHashMap<>();
            String pre = prefix + "[";
            for (Map.Entry<String, String> e : form.entrySet()) {
                String k = e.getKey();
                if (k.startsWith(pre) && k.indexOf(']') > pre.length()) m.put(k.substring(pre.length(), k.indexOf(']')), e.getValue());
            }
            return m;
        }

        /** Rows "prefix[k][field]" ordered by k. */
        public List<Map<String, String>> rows(String prefix) {
            TreeMap<Integer, Map<String, String>> rows = new TreeMap<>();
            String pre = prefix + "[";
            for (Map.Entry<String, String> e : form.entrySet()) {
                String k = e.getKey();
                if (!k.startsWith(pre)) continue;
                int mid = k.indexOf("][", pre.length()), end = mid < 0 ? -1 : k.indexOf(']', mid + 2);
                if (mid < 0 || end < 0) continue;
                int idx = ShopState.toInt(k.substring(pre.length(), mid), -1);
                if (idx < 0) continue;
                rows.computeIfAbsent(idx, x -> new LinkedHashMap<>()).put(k.substring(mid + 2, end), e.getValue().trim());
            }
            return new ArrayList<>(rows.values());
        }

        String sessionId() {
            if (sid == null) {
                String c = cookies.get("PHPSESSID");
                if (c != null && server.state.sessions.containsKey(c)) sid = c;
                else {
                    sid = ShopState.randomToken(26);
                    server.state.sessions.put(sid, 0);
                }
            }
            return sid;
        }

        /** The user named by the _identity cookie or by a signed-in PHPSESSID; null if none. */
        public Map<String, Object> cookieUser() {
            ShopState st = server.state;
            Integer id = st.identities.get(cookies.getOrDefault("_identity", ""));
            if (id == null) id = st.sessions.get(cookies.getOrDefault("PHPSESSID", ""));
            return id == null || id == 0 ? null : st.users.get(id);
        }

        /** Cookie identity first, then the explicit id the app sends. */
        public Map<String, Object> user(String explicitId) {
            Map<String, Object> u = cookieUser();
            return u != null ? u : server.state.users.get(ShopState.toInt(explicitId, -1));
        }

        /** Absolute URL of this request on the API host with the given query argument replaced. */
        public String selfUrl(String arg, String value) {
            StringBuilder b = new StringBuilder();
            boolean found = false;
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                String k = decode(pair.contains("=") ? pair.substring(0, pair.indexOf('=')) : pair);
                if (b.length() > 0) b.append('&');
                if (k.equals(arg)) {
                    b.append(arg).append('=').append(value);
                    found = true;
                } else b.append(pair);
            }
            if (!found) b.append(b.length() > 0 ? "&" : "").append(arg).append('=').append(value);
            return server.apiOrigin() + path + "?" + b;
        }
    }

    /** One response. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        final List<String> cookies = new ArrayList<>();
        boolean identity;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object o) {
            return json(200, o);
        }

        public static Reply json(int status, Object o) {
            return new Reply(status, "application/json; charset=UTF-8", ShopState.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        /** Yii2 validation failure: 422 [{"field":..,"message":..}]. */
        public static Reply invalid(String field, String message) {
            return json(422, List.of(ShopState.map("field", field, "message", message)));
        }

        public static Reply error(int status, String name, String message) {
            return json(status, ShopState.map("name", name, "message", message, "code", 0, "status", status));
        }

        public static Reply unauthorized() {
            return error(401, "Unauthorized", "Your request was made with invalid credentials.");
        }

        /** Business result the client reads from the body: HTTP 200 with errorno/message. */
        public static Reply fail(String message) {
            return json(ShopState.map("errorno", 1, "message", message));
        }

        /** A login cookie; it replaces the PHPSESSID cookie on this response so the client keeps it. */
        public Reply identityCookie(String token) {
            cookies.add("_identity=" + token + "; path=/");
            identity = true;
            return this;
        }
    }
}
