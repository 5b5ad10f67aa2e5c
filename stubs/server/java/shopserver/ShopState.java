// Replacement for the shop's backend server, which can't be had: the in-memory state, seeded from stubs/server/data/seed.json.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class ShopState {
    /** JSON as the server reads and writes it: integers stay Long, other numbers Double; nulls are written. */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeNulls().create();
    public final String api, orange, web;
    public final Map<String, Object> config;
    public final Map<Integer, Map<String, Object>> stores = new LinkedHashMap<>(), items = new LinkedHashMap<>(), users = new LinkedHashMap<>();
    public final List<Map<String, Object>> categories, banners, notices, buttons, grips, stream, addresses, coupons;
    public final Map<String, Map<String, Object>> pages = new LinkedHashMap<>();
    public final Map<String, Integer> hotWords = new LinkedHashMap<>();
    public final List<Map<String, Object>> carts = new ArrayList<>(), orders = new ArrayList<>(), parents = new ArrayList<>(),
            feedbacks = new ArrayList<>();
    /** phone -> last SMS code sent; code -> phone for pending sign-ups and password resets. */
    public final Map<String, String> smsCodes = new HashMap<>(), signupCodes = new HashMap<>(), resetCodes = new HashMap<>();
    /** _identity token -> user id; PHPSESSID -> user id (0 = not signed in). */
    public final Map<String, Integer> identities = new HashMap<>(), sessions = new HashMap<>();
    public final Map<String, Object[]> recentPosts = new HashMap<>();
    public final Map<String, Integer> pageViews = new HashMap<>();
    public final Map<String, String> uptokens = new HashMap<>();
    /** Qiniu uploads: key -> file bytes. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** WeChat unified orders: prepay_id -> the request's fields. */
    public final Map<String, Map<String, String>> prepays = new LinkedHashMap<>();
    public Clock clock = Clock.systemUTC();
    public final ZoneId zone;
    private final Map<String, Integer> seq = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    ShopState(String seedText, String api, String orange, String web) {
        this.api = api;
        this.orange = orange;
        this.web = web;
        Map<String, Object> seed = GSON.fromJson(seedText.replace("{api}", api).replace("{orange}", orange).replace("{web}", web), Map.class);
        config = (Map<String, Object>) seed.get("config");
        zone = ZoneId.of(s(config, "timezone").isEmpty() ? "Asia/Shanghai" : s(config, "timezone"));
        for (Map<String, Object> m : list(seed, "stores")) stores.put(i(m, "store_id"), m);
        for (Map<String, Object> m : list(seed, "items")) items.put(i(m, "item_id"), m);
        for (Map<String, Object> m : list(seed, "users")) {
            m.put("password_hash", hash(s(m, "password")));
            m.remove("password");
            users.put(i(m, "id"), m);
        }
        categories = list(seed, "categories");
        banners = list(seed, "banners");
        notices = list(seed, "notices");
        buttons = list(seed, "buttons");
        grips = list(seed, "grips");
        stream = list(seed, "stream");
        addresses = list(seed, "addresses");
        coupons = list(seed, "coupons");
        for (Map<String, Object> m : list(seed, "pages")) pages.put(s(m, "slug"), m);
        ((Map<String, Object>) seed.get("hot_words")).forEach((k, v) -> hotWords.put(k, ((Number) v).intValue()));
        seq.put("user", users.keySet().stream().max(Integer::compare).orElse(0));
        seq.put("address", addresses.stream().mapToInt(a -> i(a, "user_shipping_address_id")).max().orElse(0));
        seq.put("cart", 100);
        seq.put("order", 1000);
        seq.put("parent", 500);
    }

    private static List<Map<String, Object>> list(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }

    public int nextId(String name) {
        return seq.merge(name, 1, Integer::sum);
    }

    public long now() {
        return clock.millis() / 1000;
    }

    public String format(long seconds, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.CHINA).format(Instant.ofEpochSecond(seconds).atZone(zone));
    }

    public String format(long seconds) {
        return format(seconds, "yyyy-MM-dd HH:mm:ss");
    }

    // ---- lookups ----
    public Map<String, Object> store(int id) { return stores.get(id); }
    public Map<String, Object> item(int id) { return items.get(id); }
    public Map<String, Object> user(int id) { return users.get(id); }

    public Map<String, Object> userByLogin(String identity) {
        for (Map<String, Object> u : users.values())
            if (identity.equals(s(u, "username")) || identity.equals(s(u, "phone_number")) || identity.equalsIgnoreCase(s(u, "email"))) return u;
        return null;
    }

    public boolean checkPassword(Map<String, Object> u, String password) {
        return u != null && hash(password).equals(s(u, "password_hash"));
    }

    public void setPassword(Map<String, Object> u, String password) {
        u.put("password_hash", hash(password));
    }

    public Map<String, Object> category(int id) {
        for (Map<String, Object> g : categories) {
            if (i(g, "classify_id") == id) return g;
            for (Map<String, Object> c : (List<Map<String, Object>>) g.get("children")) if (i(c, "classify_id") == id) return c;
        }
        return null;
    }

    /** The category and its children. */
    public List<Integer> categoryIds(int id) {
        List<Integer> ids = new ArrayList<>();
        ids.add(id);
        for (Map<String, Object> g : categories)
            if (i(g, "classify_id") == id) for (Map<String, Object> c : (List<Map<String, Object>>) g.get("children")) ids.add(i(c, "classify_id"));
        return ids;
    }

    public String categoryTitle(int id) {
        Map<String, Object> c = category(id);
        return c == null ? "" : s(c, "classify_title");
    }

    public String itemUrl(Map<String, Object> item) {
        return orange + "index.php?r=item/option&item_id=" + i(item, "item_id") + "&sku_id=" + i(item, "sku_id");
    }

    public List<String> images(Map<String, Object> item) {
        return (List<String>) (List<?>) item.get("images");
    }

    public String image(Map<String, Object> item) {
        List<String> l = images(item);
        return l.isEmpty() ? "" : l.get(0);
    }

    public boolean matches(Map<String, Object> item, String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) return false;
        String hay = (s(item, "title") + " " + s(item, "description") + " " + s(item, "tags") + " " + s(item, "standard") + " "
                + categoryTitle(i(item, "category_id")) + " " + s(item, "barcode")).toLowerCase(Locale.ROOT);
        for (String w : k.split("\\s+")) if (!hay.contains(w)) return false;
        return true;
    }

    public String pageUrl(String slug) {
        return web + "frontend/index.php?r=us%2Fview&slug=" + slug;
    }

    // ---- value helpers ----
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    public static String s(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : v instanceof Double ? BigDecimal.valueOf((Double) v).stripTrailingZeros().toPlainString() : v.toString();
    }

    public static int i(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof Number ? ((Number) v).intValue() : toInt(v == null ? "" : v.toString(), 0);
    }

    public static long l(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public static BigDecimal money(Map<String, Object> m, String k) {
        return toMoney(s(m, k));
    }

    public static BigDecimal toMoney(String v) {
        try {
            return new BigDecimal(v.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    public static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static int toInt(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static String randomToken(int len) {
        StringBuilder b = new StringBuilder();
        while (b.length() < len) b.append(Integer.toHexString(RANDOM.nextInt(16)));
        return b.toString();
    }

    public static String randomDigits(int len) {
        StringBuilder b = new StringBuilder();
        while (b.length() < len) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("mlyx:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
