// Replacement for the shop's backend server, which can't be had: cart/* routes (carts per buyer) and user-shipping-address/* routes (addresses with a default).
package shopserver;

import shopserver.ShopServer.Reply;
import shopserver.ShopServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static shopserver.ShopState.i;
import static shopserver.ShopState.map;
import static shopserver.ShopState.s;

final class CartRoutes {
    private final ShopState st;

    private CartRoutes(ShopServer server) {
        this.st = server.state();
    }

    static void register(ShopServer s) {
        CartRoutes r = new CartRoutes(s);
        s.route("api/cart/index", r::index);
        s.route("api/cart/update", r::update);
        s.route("api/cart/batch-both", r::batch);
        s.route("api/cart/delete", r::delete);
        s.route("api/user-shipping-address/get-defaultget", r::addresses);
        s.route("api/user-shipping-address/create", q -> r.saveAddress(q, false));
        s.route("api/user-shipping-address/update", q -> r.saveAddress(q, true));
        s.route("api/user-shipping-address/set-default", r::setDefault);
        s.route("api/user-shipping-address/delete", r::deleteAddress);
    }

    // ---- cart ----
    private Map<String, Object> line(int cartId) {
        for (Map<String, Object> c : st.carts) if (i(c, "cart_id") == cartId) return c;
        return null;
    }

    private Map<String, Object> line(int buyer, int item, int sku) {
        for (Map<String, Object> c : st.carts)
            if (i(c, "buyer_id") == buyer && i(c, "item_id") == item && i(c, "sku_id") == sku) return c;
        return null;
    }

    private Map<String, Object> cartJson(Map<String, Object> c) {
        Map<String, Object> it = st.item(i(c, "item_id"));
        Map<String, Object> store = st.store(i(it, "store_id"));
        return map("cart_id", i(c, "cart_id"), "buyer_id", i(c, "buyer_id"), "item_id", i(c, "item_id"), "store_id", i(it, "store_id"),
                "count", i(c, "count"), "unit_price", s(it, "price"), "status", s(c, "status"),
                "sku", map("sku_id", i(it, "sku_id"), "item_sku_title", s(it, "title"), "symbol_value", s(it, "standard"), "image_url", st.image(it),
                        "target_url", st.itemUrl(it), "category_id", i(it, "category_id"), "store_title", s(store, "title"), "type", i(it, "type"),
                        "stock", i(it, "stock"), "price", s(it, "price"), "price_original", s(it, "price_original"),
                        "shop_hours", s(store, "shop_hours"), "service_minimum_purchase_amount", s(store, "min_consumption")));
    }

    private Reply index(Req q) {
        Map<String, Object> u = q.user(q.p("buyer_id"));
        List<Map<String, Object>> items = new ArrayList<>();
        if (u != null) for (Map<String, Object> c : st.carts) if (i(c, "buyer_id") == i(u, "id")) items.add(cartJson(c));
        return Reply.json(map("items", items, "_meta", map("totalCount", items.size())));
    }

    private boolean foreign(Req q, Map<String, Object> c) {
        Map<String, Object> u = q.cookieUser();
        return u != null && i(u, "id") != i(c, "buyer_id");
    }

    private Reply update(Req q) {
        Map<String, Object> c = line(q.pInt("cart_id", 0));
        if (c == null || foreign(q, c)) return Reply.fail("购物车记录不存在");
        int count = q.pInt("count", -1);
        if (count < 0) return Reply.invalid("count", "数量不正确");
        if (count == 0) st.carts.remove(c);
        else c.put("count", count);
        return Reply.json(map("errorno", 0, "cart_id", i(c, "cart_id"), "count", count));
    }

    private Reply batch(Req q) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> messages = new LinkedHashMap<>();
        List<Map<String, String>> rows = q.rows("Cart");
        for (int k = 0; k < rows.size(); k++) {
            Map<String, String> row = rows.get(k);
            Map<String, Object> u = q.user(row.getOrDefault("buyer_id", ""));
            Map<String, Object> it = st.item(ShopState.toInt(row.getOrDefault("item_id", ""), -1));
            if (u == null) { messages.put("Cart[" + k + "]", "请先登录"); continue; }
            if (it == null || ShopState.toInt(row.getOrDefault("sku_id", ""), -1) != i(it, "sku_id")) { messages.put("Cart[" + k + "]", "商品不存在或已下架"); continue; }
            int buyer = i(u, "id"), count = ShopState.toInt(row.getOrDefault("count", ""), 0);
            Map<String, Object> c = line(ShopState.toInt(row.getOrDefault("cart_id", ""), 0));
            if (c == null || i(c, "buyer_id") != buyer || i(c, "item_id") != i(it, "item_id")) c = line(buyer, i(it, "item_id"), i(it, "sku_id"));
            if (count <= 0) {
                if (c != null) st.carts.remove(c);
                continue;
            }
            if (c == null) {
                c = map("cart_id", st.nextId("cart"), "buyer_id", buyer, "item_id", i(it, "item_id"), "sku_id", i(it, "sku_id"), "created_at", st.now());
                st.carts.add(c);
            }
            c.put("count", count);
            c.put("store_id", i(it, "store_id"));
            c.put("status", row.getOrDefault("status", "10"));
            out.add(map("cart_id", String.valueOf(i(c, "cart_id")), "item_id", s(it, "item_id"), "sku_id", s(it, "sku_id"), "count", count,
                    "store_id", i(it, "store_id"), "unit_price", s(it, "price")));
        }
        Map<String, Object> res = map("item", out);
        if (!messages.isEmpty()) res.put("_message", messages);
        return Reply.json(res);
    }

    private Reply delete(Req q) {
        int n = 0;
        for (String id : q.p("cart_id").split(",")) {
            Map<String, Object> c = line(ShopState.toInt(id, 0));
            if (c != null && !foreign(q, c)) { st.carts.remove(c); n++; }
        }
        return n == 0 ? Reply.fail("购物车记录不存在") : Reply.json(map("errorno", 0, "deleted", n));
    }

    // ---- addresses ----
    private Map<String, Object> address(int id) {
        for (Map<String, Object> a : st.addresses) if (i(a, "user_shipping_address_id") == id) return a;
        return null;
    }

    private List<Map<String, Object>> addressesOf(int userId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> a : st.addresses) if (i(a, "user_id") == userId) l.add(a);
        l.sort((a, b) -> i(b, "is_default") - i(a, "is_default"));
        return l;
    }

    private Reply addresses(Req q) {
        Map<String, Object> u = q.user(q.p("user_id"));
        List<Map<String, Object>> l = u == null ? new ArrayList<>() : addressesOf(i(u, "id"));
        if (q.pInt("is_default", 0) == 1 && l.size() > 1) l = new ArrayList<>(l.subList(0, 1));
        return Reply.json(map("items", l));
    }

    private Reply saveAddress(Req q, boolean update) {
        Map<String, Object> u, a = update ? address(q.pInt("user_shipping_address_id", -1)) : null;
        if (!update) {
            u = q.user(q.p("user_id"));
            if (u == null) return Reply.invalid("user_id", "用户不存在");
        } else {
            if (a == null) return Reply.invalid("user_shipping_address_id", "地址不存在");
            Map<String, Object> cu = q.cookieUser();
            if (cu != null && i(cu, "id") != i(a, "user_id")) return Reply.invalid("user_shipping_address_id", "地址不存在");
            u = st.user(i(a, "user_id"));
        }
        String consignee = q.p("consignee"), phone = q.p("phone_number"), detailed = q.p("detailed");
        if (consignee.isEmpty()) return Reply.invalid("consignee", "收货人不能为空");
        if (!phone.matches("1\\d{10}")) return Reply.invalid("phone_number", "请输入正确的手机号");
        if (detailed.isEmpty()) return Reply.invalid("detailed", "详细地址不能为空");
        if (a == null) {
            a = map("user_shipping_address_id", st.nextId("address"), "user_id", i(u, "id"), "is_default", addressesOf(i(u, "id")).isEmpty() ? 1 : 0);
            st.addresses.add(a);
        }
        a.put("consignee", consignee);
        a.put("phone_number", phone);
        a.put("detailed", detailed);
        a.put("gender", q.pInt("gender", 0) == 1 ? 1 : 0);
        return Reply.json(a);
    }

    private Reply setDefault(Req q) {
        Map<String, Object> a = address(q.pInt("user_shipping_address_id", -1));
        Map<String, Object> u = q.user(q.p("user_id"));
        if (a == null || u == null || i(u, "id") != i(a, "user_id")) return Reply.fail("地址不存在");
        for (Map<String, Object> o : addressesOf(i(u, "id"))) o.put("is_default", o == a ? 1 : 0);
        Map<String, Object> res = map("errorno", 0, "message", "设置成功");
        res.putAll(a);
        return Reply.json(res);
    }

    private Reply deleteAddress(Req q) {
        Map<String, Object> a = address(q.pInt("user_shipping_address_id", -1));
        Map<String, Object> cu = q.cookieUser();
        if (a == null || (cu != null && i(cu, "id") != i(a, "user_id"))) return Reply.json(map("message", 0));
        st.addresses.remove(a);
        List<Map<String, Object>> rest = addressesOf(i(a, "user_id"));
        if (i(a, "is_default") == 1 && !rest.isEmpty()) rest.get(0).put("is_default", 1);
        return Reply.json(map("message", 1));
    }
}
