// Replacement for the shop's backend server, which can't be had: config/* routes (init, banner, notice, button, grip, interval, feedback) and stream/index.
package shopserver;

import shopserver.ShopServer.Reply;
import shopserver.ShopServer.Req;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static shopserver.ShopState.i;
import static shopserver.ShopState.map;
import static shopserver.ShopState.s;

/**
 * Registers ShopServer handlers that answer the config routes and the stream index from the
 * in-memory ShopState. The banner, notice, button and grip routes return their stored lists
 * unchanged. init mixes the config with the caller's level. interval builds one-hour delivery
 * slots from a store's shop_hours for at most two days, taken from today and the next two days.
 * feedback appends to the state's feedback list. stream turns each block whose client type
 * matches, or is 0, into a shop, wholesale, activity or info row, and the server pages the rows.
 */
final class ConfigRoutes {
    private final ShopServer server;
    private final ShopState st;

    private ConfigRoutes(ShopServer server) {
        this.server = server;
        this.st = server.state();
    }

    static void register(ShopServer s) {
        ConfigRoutes r = new ConfigRoutes(s);
        s.route("api/config/init", r::init);
        s.route("api/config/banner", q -> Reply.json(r.st.banners));
        s.route("api/config/notice", q -> Reply.json(r.st.notices));
        s.route("api/config/button", q -> Reply.json(r.st.buttons));
        s.route("api/config/grip", q -> Reply.json(r.st.grips));
        s.route("api/config/interval", r::interval);
        s.route("api/config/feedback", r::feedback);
        s.route("api/stream/index", r::stream);
    }

    private Reply init(Req q) {
        Map<String, Object> c = st.config;
        Map<String, Object> u = q.user(q.p("user_id"));
        return Reply.json(map("errorno", 0, "business_status", s(c, "business_status"), "business_status_tips", s(c, "business_status_tips"),
                "toB_business_tips", s(c, "toB_business_tips"), "key_init_400", s(c, "key_init_400"),
                "level", u != null && u.containsKey("level") ? i(u, "level") : i(c, "level"),
                "close_business_client", c.getOrDefault("close_business_client", List.of()),
                "cache_stamp", String.valueOf(st.now()), "server_version", s(c, "server_version"), "time_stamp", st.now()));
    }

    /** Delivery slots of one hour within the store's hours: the rest of today (if any) and the next day(s). */
    private Reply interval(Req q) {
        int id = q.pInt("store_id", 0);
        Map<String, Object> store = id == 0 ? st.stores.values().iterator().next() : st.store(id);
        if (store == null) return Reply.json(map("errorno", "1", "message", "门店不存在"));
        String[] hours = s(store, "shop_hours").split("-");
        LocalTime open = parseTime(hours[0]);
        int closeMin = hours[1].trim().startsWith("24") ? 24 * 60 : parseTime(hours[1]).toSecondOfDay() / 60;
        ZonedDateTime now = ZonedDateTime.now(st.clock.withZone(st.zone));
        int nowMin = now.getHour() * 60 + now.getMinute();
        boolean business = "open".equals(s(st.config, "business_status")) && nowMin >= open.toSecondOfDay() / 60 && nowMin < closeMin;
        List<String> days = new ArrayList<>();
        List<List<Map<String, Object>>> ranges = new ArrayList<>();
        String[] names = {"今天", "明天", "后天"};
        for (int d = 0; d < 3 && days.size() < 2; d++) {
            LocalDate day = now.toLocalDate().plusDays(d);
            List<Map<String, Object>> slots = new ArrayList<>();
            for (int m = open.toSecondOfDay() / 60; m + 60 <= closeMin; m += 60) {
                if (d == 0 && m < (nowMin / 60 + 1) * 60) continue;
                long start = day.atStartOfDay(st.zone).plusMinutes(m).toEpochSecond();
                slots.add(map("start_time", start, "end_time", start + 3600,
                        "text", String.format("%02d:%02d-%02d:%02d", m / 60, m % 60, (m + 60) / 60, (m + 60) % 60)));
            }
            if (slots.isEmpty()) continue;
            days.add(names[d] + " " + st.format(day.atStartOfDay(st.zone).toEpochSecond(), "MM-dd"));
            ranges.add(slots);
        }
        return Reply.json(map("errorno", "0", "message", "", "store_id", i(store, "store_id"), "business", business,
                "shop_hours", s(store, "shop_hours"), "day_range", days, "time_range", ranges));
    }

    private static LocalTime parseTime(String t) {
        String[] p = t.trim().split(":");
        return LocalTime.of(Integer.parseInt(p[0]) % 24, Integer.parseInt(p[1]));
    }

    private Reply feedback(Req q) {
        String content = q.p("content");
        if (content.isEmpty()) return Reply.invalid("content", "反馈内容不能为空");
        Map<String, Object> u = q.cookieUser();
        Map<String, Object> fb = map("feedback_id", st.feedbacks.size() + 1, "user_id", u == null ? 0 : i(u, "id"), "content", content,
                "client_source_type", q.p("client_source_type"), "created_at", st.now());
        st.feedbacks.add(fb);
        return Reply.json(map("errorno", 0, "message", "反馈已提交", "feedback_id", fb.get("feedback_id")));
    }

    private Reply stream(Req q) {
        int ct = q.pInt("client_type", 100);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : st.stream) {
            int bct = i(b, "client_type");
            if (bct != 0 && bct != ct) continue;
            Map<String, Object> row = map("stream_shop_status", "0", "stream_wholesale_status", "0", "stream_activity_status", "0",
                    "stream_info_status", "0", "stream_client_type", bct, "stream_parents_more", 1, "stream_child_more", 1);
            switch (s(b, "kind")) {
                case "shop": shopRow(b, row); break;
                case "wholesale": wholesaleRow(b, row); break;
                case "activity": pageRow(b, row, "activity"); break;
                default: pageRow(b, row, "info");
            }
            rows.add(row);
        }
        return Reply.json(server.page(q, rows));
    }

    private List<Map<String, Object>> blockItems(Map<String, Object> b) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object id : (List<?>) b.get("items")) {
            Map<String, Object> it = st.item(((Number) id).intValue());
            if (it != null) l.add(it);
        }
        return l;
    }

    private String categoryLink(Map<String, Object> b, int ct) {
        return st.api + "item/index&category_id=" + i(b, "category_id") + "&client_type=" + ct + "&child=1";
    }

    @SuppressWarnings("unchecked")
    private void shopRow(Map<String, Object> b, Map<String, Object> row) {
        List<Map<String, Object>> goods = new ArrayList<>();
        for (Map<String, Object> it : blockItems(b)) {
            Map<String, Object> store = st.store(i(it, "store_id"));
            Map<String, Object> sku = map("sku_id", i(it, "sku_id"), "item_id", i(it, "item_id"), "attr_symbol_path", "", "sku_target_url", st.itemUrl(it),
                    "price", f(it, "price"), "freight", f(it, "freight"), "cost", f(it, "cost"), "price_original", f(it, "price_original"),
                    "stock", i(it, "stock"), "is_jinxiaocun", 1, "is_default", 1, "type", i(it, "type"), "image_url", st.image(it));
            goods.add(map("stream_shop_id", i(it, "item_id"), "stream_shop_title", s(it, "title"), "stream_shop_featured", s(it, "featured"),
                    "stream_shop_tags", s(it, "tags"), "stream_shop_product_standard", s(it, "standard"),
                    "stream_shop_original_cost", s(it, "price_original"), "stream_shop_price", s(it, "price"),
                    "stream_shop_preferential_cost", s(it, "price"), "stream_shop_imgUrl", st.image(it),
                    "stream_shop_store_id", i(it, "store_id"), "stream_shop_store_title", s(store, "title"), "stream_shop_sku", sku));
        }
        row.put("stream_shop_status", "1");
        row.put("stream_shop_type", "shop");
        row.put("stream_shop_special_name", s(b, "special_name"));
        row.put("stream_shop_target", categoryLink(b, i(b, "client_type") == 0 ? 100 : i(b, "client_type")));
        row.put("stream_shop_sum", goods.size());
        row.put("stream_shop_more", 1);
        row.put("stream_shop_item", goods);
        // "更多" opens the category tab at the block's group and sub-category (a group's own id is its "全部" child)
        int cat = i(b, "category_id");
        row.put("stream_child_more", cat);
        for (Map<String, Object> g : st.categories)
            if (i(g, "classify_id") == cat || ((List<Map<String, Object>>) g.get("children")).stream().anyMatch(c -> i(c, "classify_id") == cat))
                row.put("stream_parents_more", i(g, "classify_id"));
    }

    private void wholesaleRow(Map<String, Object> b, Map<String, Object> row) {
        List<Map<String, Object>> goods = new ArrayList<>();
        for (Map<String, Object> it : blockItems(b))
            goods.add(map("stream_wholesale_imgUrl", st.image(it), "stream_wholesale_title", s(it, "title"), "stream_wholesale_featured", s(it, "featured"),
                    "stream_wholesale_tags", s(it, "tags"), "stream_wholesale_product_standard", s(it, "standard"),
                    "stream_wholesale_original_cost", s(it, "price_original"), "stream_wholesale_preferential_cost", s(it, "price")));
        row.put("stream_wholesale_status", "1");
        row.put("stream_wholesale_type", "wholesale");
        row.put("stream_wholesale_special_name", s(b, "special_name"));
        row.put("stream_wholesale_sum", String.valueOf(goods.size()));
        row.put("stream_wholesale_more", "1");
        row.put("stream_wholesale_target", categoryLink(b, 200));
        row.put("stream_wholesale_item", goods);
    }

    private void pageRow(Map<String, Object> b, Map<String, Object> row, String kind) {
        Map<String, Object> p = st.pages.get(s(b, "slug"));
        String views = String.valueOf(st.pageViews.getOrDefault(s(p, "slug"), 0));
        if (kind.equals("activity")) {
            row.putAll(map("stream_activity_status", "1", "stream_activity_type", "activity", "stream_activity_sum", i(p, "sum"),
                    "stream_activity_target", st.pageUrl(s(p, "slug")), "stream_activity_imgUrl", s(p, "image"), "stream_activity_title", s(p, "title"),
                    "stream_activity_start_at", s(p, "start_at"), "stream_activity_category", s(p, "category"), "stream_activity_place", s(p, "place"),
                    "stream_activity_body", s(p, "body"), "stream_apply_count", s(p, "apply_count"), "stream_activity_page_view", views,
                    "stream_activity_photo", s(p, "image")));
        } else {
            Object imgs = p.get("images");
            row.putAll(map("stream_info_status", "1", "stream_info_type", "info", "stream_info_imgUrls", imgs == null ? List.of(s(p, "image")) : imgs,
                    "stream_info_imgUrl", s(p, "image"), "stream_info_sum", "0", "stream_info_target", st.pageUrl(s(p, "slug")),
                    "stream_info_title", s(p, "title"), "stream_info_body", s(p, "body"), "stream_info_page_view", views,
                    "stream_info_published_at", s(p, "published_at")));
        }
    }

    private static Double f(Map<String, Object> m, String k) {
        return new BigDecimal(s(m, k).isEmpty() ? "0" : s(m, k)).doubleValue();
    }
}
