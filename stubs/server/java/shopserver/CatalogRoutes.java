// Replacement for the shop's backend server, which can't be had: catalogue routes (category/index, item/index, hot-words, search, suggest, often-buy, store/index).
package shopserver;

import shopserver.ShopServer.Reply;
import shopserver.ShopServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static shopserver.ShopState.i;
import static shopserver.ShopState.map;
import static shopserver.ShopState.s;

final class CatalogRoutes {
    private final ShopServer server;
    private final ShopState st;

    private CatalogRoutes(ShopServer server) {
        this.server = server;
        this.st = server.state();
    }

    static void register(ShopServer s) {
        CatalogRoutes r = new CatalogRoutes(s);
        s.route("api/category/index", r::categories);
        s.route("api/item/index", r::items);
        s.route("api/item/hot-words", r::hotWords);
        s.route("api/item/search", r::search);
        s.route("api/item/suggest", r::suggest);
        s.route("api/item/often-buy", r::oftenBuy);
        s.route("api/store/index", r::stores);
    }

    @SuppressWarnings("unchecked")
    private Reply categories(Req q) {
        int ct = q.pInt("client_type", 100);
        String args = "&client_type=" + ct + "&store_id_default=" + q.p("store_id_default") + "&level=" + q.p("level") + "&user_id=" + q.p("user_id");
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> g : st.categories) {
            if (i(g, "client_type") != ct) continue;
            List<Map<String, Object>> children = new ArrayList<>();
            children.add(map("classify_id", i(g, "classify_id"), "classify_title", "全部",
                    "classify_url", st.api + "item/index&category_id=" + i(g, "classify_id") + args + "&child=1"));
            for (Map<String, Object> c : (List<Map<String, Object>>) g.get("children"))
                children.add(map("classify_id", i(c, "classify_id"), "classify_title", s(c, "classify_title"),
                        "classify_url", st.api + "item/index&category_id=" + i(c, "classify_id") + args + "&child=0"));
            groups.add(map("classify_id", i(g, "classify_id"), "classify_title", s(g, "classify_title"), "client_type", ct, "classify_child", children));
        }
        return Reply.json(map("items", groups));
    }

    /** A known store narrows goods of its own type to that store; other goods are not affected. */
    private boolean inStore(Map<String, Object> it, int storeId) {
        Map<String, Object> store = st.store(storeId);
        return store == null || i(store, "type") != i(it, "type") || i(it, "store_id") == storeId;
    }

    private Reply items(Req q) {
        List<Integer> cats = st.categoryIds(q.pInt("category_id", 0));
        int storeId = q.pInt("store_id_default", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> it : st.items.values())
            if (cats.contains(i(it, "category_id")) && inStore(it, storeId)) out.add(goods(it));
        return Reply.json(server.page(q, out));
    }

    Map<String, Object> goods(Map<String, Object> it) {
        Map<String, Object> store = st.store(i(it, "store_id"));
        return map("goods_id", s(it, "item_id"), "goods_title", s(it, "title"), "goods_details", s(it, "description"),
                "goods_product_standard", s(it, "standard"), "goods_imgUrls", st.images(it), "goods_imgUrl", st.image(it),
                "preview_page", st.itemUrl(it), "goods_category", s(it, "category_id"), "goods_type", i(it, "type"),
                "goods_store_id", i(it, "store_id"), "goods_store_title", s(store, "title"), "store_business_time", s(store, "shop_hours"),
                "min_consumption", s(store, "min_consumption"), "goods_preferential_cost", s(it, "price"), "goods_original_cost", s(it, "price_original"),
                "price", s(it, "price"), "freight", s(it, "freight"), "stock", i(it, "stock"), "barcode", s(it, "barcode"),
                "goods_sku_default", map("sku_id", i(it, "sku_id"), "price", s(it, "price"), "price_original", s(it, "price_original"),
                        "stock", i(it, "stock"), "type", i(it, "type"), "freight", s(it, "freight")));
    }

    private List<Map<String, Object>> find(String keyword, int storeId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> it : st.items.values()) if (st.matches(it, keyword) && inStore(it, storeId)) l.add(it);
        return l;
    }

    private Reply hotWords(Req q) {
        int limit = Math.max(1, q.pInt("limit", 20));
        List<Map<String, Object>> out = new ArrayList<>();
        st.hotWords.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(limit)
                .forEach(e -> out.add(map("keywords", e.getKey(), "trend_counts", e.getValue(), "sku_count", find(e.getKey(), 0).size())));
        return Reply.json(out);
    }

    private Reply search(Req q) {
        String kw = q.p("keyword");
        List<Map<String, Object>> found = find(kw, q.pInt("store_id_default", 0));
        if (!found.isEmpty() && q.pInt("page", 1) == 1) st.hotWords.merge(kw.trim(), 1, Integer::sum);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> it : found) {
            Map<String, Object> store = st.store(i(it, "store_id"));
            out.add(map("item_id", s(it, "item_id"), "sku_id", s(it, "sku_id"), "item_sku_title", s(it, "title"), "description", s(it, "description"),
                    "price", s(it, "price"), "price_original", s(it, "price_original"), "sku_value", s(it, "standard"), "images_url", st.images(it),
                    "type", i(it, "type"), "stock", it.get("stock") == null ? null : s(it, "stock"), "freight", s(it, "freight"), "store_id", s(it, "store_id"),
                    "store_title", s(store, "title"), "category_id", s(it, "category_id"), "target_url", st.itemUrl(it),
                    "shop_hours", s(store, "shop_hours"), "min_consumption", s(store, "min_consumption")));
        }
        Map<String, Object> page = server.page(q, out);
        page.put("keyword", kw);
        return Reply.json(page);
    }

    /** As-you-type suggestions: a JSON array of {keywords, trend_counts, sku_count}. */
    private Reply suggest(Req q) {
        String kw = q.p("keyword").trim();
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (!kw.isEmpty()) {
            st.hotWords.entrySet().stream().filter(e -> e.getKey().contains(kw) || kw.contains(e.getKey()))
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(e -> out.put(e.getKey(), map("keywords", e.getKey(), "trend_counts", e.getValue(), "sku_count", find(e.getKey(), 0).size())));
            for (Map<String, Object> it : find(kw, 0))
                out.putIfAbsent(s(it, "title"), map("keywords", s(it, "title"), "trend_counts", 0, "sku_count", 1));
        }
        return Reply.json(new ArrayList<>(out.values()).subList(0, Math.min(10, out.size())));
    }

    @SuppressWarnings("unchecked")
    private Reply oftenBuy(Req q) {
        Map<String, Object> u = q.user(q.p("buyer_id"));
        if (u == null) return Reply.json(map("errorno", 1, "message", "请先登录", "data", List.of()));
        Map<Integer, Integer> times = new LinkedHashMap<>();
        for (Map<String, Object> o : st.orders)
            if (i(o, "buyer_id") == i(u, "id"))
                for (Map<String, Object> line : (List<Map<String, Object>>) o.get("lines")) times.merge(i(line, "item_id"), 1, Integer::sum);
        List<Map<String, Object>> data = new ArrayList<>();
        times.entrySet().stream().sorted(Map.Entry.<Integer, Integer>comparingByValue().reversed()).forEach(e -> {
            Map<String, Object> it = st.item(e.getKey());
            if (it == null) return;
            Map<String, Object> store = st.store(i(it, "store_id"));
            data.add(map("item_id", s(it, "item_id"), "sku_id", i(it, "sku_id"), "category_id", i(it, "category_id"), "target_url", st.itemUrl(it),
                    "item_sku_title", s(it, "title"), "price", s(it, "price"), "price_original", s(it, "price_original"), "image_url", st.image(it),
                    "store_title", s(store, "title"), "symbol_value", s(it, "standard"), "stock", s(it, "stock"), "count", 1,
                    "store_id", i(it, "store_id"), "type", i(it, "type"), "service_minimum_purchase_amount", s(store, "min_consumption"),
                    "shop_hours", s(store, "shop_hours"), "buy_times", e.getValue()));
        });
        return Reply.json(map("errorno", 0, "message", "", "data", data));
    }

    private List<Map<String, Object>> storeList(Req q) {
        int ct = q.pInt("client_type", 100);
        double lon = parse(q.p("longitude")), lat = parse(q.p("latitude"));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> store : st.stores.values()) {
            if (i(store, "type") != ct) continue;
            l.add(map("store_id", i(store, "store_id"), "title", s(store, "title"), "short_title", s(store, "short_title"), "shop_hours", s(store, "shop_hours"),
                    "deliver_region", s(store, "deliver_region"), "address", s(store, "address"), "phone", s(store, "phone"), "type", i(store, "type"),
                    "min_consumption", s(store, "min_consumption"), "freight", s(store, "freight"), "longitude", store.get("longitude"), "latitude", store.get("latitude"),
                    "distance", distance(lat, lon, parse(s(store, "latitude")), parse(s(store, "longitude")))));
        }
        l.sort(Comparator.comparingLong(m -> ((Number) m.get("distance")).longValue()));
        return l;
    }

    private Map<String, Object> defaultStore(Req q, List<Map<String, Object>> list) {
        int id = q.pInt("store_id", 0);
        for (Map<String, Object> m : list) if (i(m, "store_id") == id) return m;
        return list.isEmpty() ? null : list.get(0);
    }

    private Reply stores(Req q) {
        List<Map<String, Object>> list = storeList(q);
        return Reply.json(map("errorno", 0, "data", map("storelist", list, "store_default", defaultStore(q, list))));
    }

    private static double parse(String v) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(2 * r * Math.asin(Math.sqrt(a)));
    }
}
