// Replacement for the shop's backend server, which can't be had: order/* routes (create-v2 priced from the items, list, details, status, timeline, promotion, payment callback) and WeChat's unified order.
package shopserver;

import shopserver.ShopServer.Reply;
import shopserver.ShopServer.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static shopserver.ShopState.i;
import static shopserver.ShopState.map;
import static shopserver.ShopState.money;
import static shopserver.ShopState.s;
import static shopserver.ShopState.toInt;
import static shopserver.ShopState.toMoney;

/**
 * Keeps orders in ShopState. create checks the cart rows, stock, each store's minimum spend,
 * points and coupon. It then splits the purchase into one child order per store under a parent
 * payment order, spreading the discount over the stores in order. The same body from the same user
 * gets the earlier reply while st.now() has moved on by less than 120. A child order goes from 100
 * to 600 through paymentCallback, or at once for payment 200 or a zero amount. It then goes to 700
 * through deliver and to 710 through updateStatus, and each step adds a timeline entry.
 */
@SuppressWarnings("unchecked")
final class OrderRoutes {
    static final int WAIT_PAY = 100, WAIT_RECEIVE = 600, DELIVERED = 700, CONFIRMED = 710;
    static final String ALL = "全部", LABEL_WAIT_PAY = "待付款", LABEL_WAIT_RECEIVE = "待收货", LABEL_FINISHED = "已完成";
    private final ShopServer server;
    private final ShopState st;

    private OrderRoutes(ShopServer server) {
        this.server = server;
        this.st = server.state();
    }

    static OrderRoutes register(ShopServer s) {
        OrderRoutes r = new OrderRoutes(s);
        s.route("api/order/create-v2", r::create);
        s.route("api/order/list", r::list);
        s.route("api/order/details", r::details);
        s.route("api/order/update-status", r::updateStatus);
        s.route("api/order/markend-delete", r::delete);
        s.route("api/order/order-time-line", r::timeline);
        s.route("api/order/promotion", r::promotion);
        s.route("api/order/payment-callback", r::paymentCallback);
        s.route("pay/unifiedorder", r::unifiedOrder);
        return r;
    }

    static String label(int status) {
        switch (status) {
            case WAIT_PAY: return LABEL_WAIT_PAY;
            case WAIT_RECEIVE: return LABEL_WAIT_RECEIVE;
            case DELIVERED: case CONFIRMED: return LABEL_FINISHED;
            default: return "已提交";
        }
    }

    static String paymentLabel(int payment) {
        return payment == 110 ? "支付宝" : payment == 111 ? "微信支付" : "货到付款";
    }

    Map<String, Object> order(int id) {
        for (Map<String, Object> o : st.orders) if (i(o, "order_id") == id) return o;
        return null;
    }

    /** The order if the caller (cookie, else the explicit buyer id when given) may see it. */
    private Map<String, Object> owned(Req q, int orderId, String buyerId) {
        Map<String, Object> o = order(orderId);
        if (o == null || i(o, "deleted") == 1) return null;
        Map<String, Object> u = q.cookieUser();
        if (u == null && !buyerId.isEmpty()) u = st.user(toInt(buyerId, -1));
        if (u == null && !buyerId.isEmpty()) return null;
        return u == null || i(u, "id") == i(o, "buyer_id") ? o : null;
    }

    private void note(Map<String, Object> o, int status, String text, Map<String, Object> operator) {
        ((List<Map<String, Object>>) o.get("timeline")).add(map("status", status, "status_label", label(status), "descriptions", text,
                "happened_at", st.format(st.now()), "operator_name", s(operator, "nickname").isEmpty() ? s(operator, "title") : s(operator, "nickname"),
                "operator_phone", s(operator, "phone").isEmpty() ? s(operator, "phone_number") : s(operator, "phone"),
                "payment", i(o, "payment"), "payment_status", i(o, "pay_status")));
    }

    private Reply create(Req q) {
        Map<String, String> total = q.group("total");
        List<Map<String, String>> rows = q.rows("cart");
        if (rows.isEmpty()) rows = q.rows("Cart");
        Map<String, Object> u = q.user(total.getOrDefault("buyer_id", ""));
        if (u == null) return Reply.fail("请先登录");
        String key = i(u, "id") + "|" + q.body;
        Object[] prev = st.recentPosts.get(key);
        if (prev != null && st.now() - (Long) prev[0] < 120) return (Reply) prev[1];
        Reply r = createOrder(q, u, total, rows);
        st.recentPosts.put(key, new Object[]{st.now(), r});
        return r;
    }

    private Reply createOrder(Req q, Map<String, Object> u, Map<String, String> total, List<Map<String, String>> rows) {
        if (rows.isEmpty()) return Reply.fail("请选择要结算的商品");
        int payment = toInt(total.getOrDefault("payment", "200"), 200);
        if (payment != 110 && payment != 111 && payment != 200) return Reply.fail("支付方式不正确");
        int pickup = toInt(total.getOrDefault("is_take_their", "0"), 0);
        Map<String, Object> address;
        if (pickup > 0) {
            Map<String, Object> store = st.store(pickup);
            if (store == null) return Reply.fail("自提门店不存在");
            address = map("consignee", s(u, "realname").isEmpty() ? s(u, "nickname") : s(u, "realname"), "phone_number", s(u, "phone_number"),
                    "detailed", "到店自提：" + s(store, "title") + " " + s(store, "address"));
        } else {
            Map<String, Object> a = null;
            for (Map<String, Object> x : st.addresses)
                if (i(x, "user_shipping_address_id") == toInt(total.getOrDefault("user_shipping_address_id", ""), -1) && i(x, "user_id") == i(u, "id")) a = x;
            address = map("user_shipping_address_id", a == null ? 0 : i(a, "user_shipping_address_id"),
                    "consignee", pick(total.get("consignee"), s(a, "consignee")), "phone_number", pick(total.get("phone_number"), s(a, "phone_number")),
                    "detailed", pick(total.get("detailed"), s(a, "detailed")));
            if (s(address, "detailed").isEmpty()) return Reply.fail("请选择收货地址");
        }
        Map<Integer, List<Map<String, Object>>> byStore = new LinkedHashMap<>();
        Map<Integer, Integer> need = new LinkedHashMap<>();
        for (Map<String, String> row : rows) {
            Map<String, Object> it = st.item(toInt(row.getOrDefault("item_id", ""), -1));
            int count = toInt(row.getOrDefault("count", ""), 0);
            if (it == null || toInt(row.getOrDefault("sku_id", ""), -1) != i(it, "sku_id")) return Reply.fail("商品不存在或已下架");
            if (count <= 0) return Reply.fail(s(it, "title") + " 数量不正确");
            if (i(it, "type") == 200 && i(u, "client_type") != 200) return Reply.fail(s(st.config, "toB_business_tips"));
            need.merge(i(it, "item_id"), count, Integer::sum);
            BigDecimal price = money(it, "price");
            byStore.computeIfAbsent(i(it, "store_id"), k -> new ArrayList<>()).add(map("item_id", i(it, "item_id"), "sku_id", i(it, "sku_id"),
                    "count", count, "unit_price", money(price), "price", money(price.multiply(BigDecimal.valueOf(count))), "title", s(it, "title"),
                    "standard", s(it, "standard"), "description", s(it, "description"), "image", st.image(it), "category_id", i(it, "category_id"),
                    "type", i(it, "type"), "price_original", s(it, "price_original"), "store_id", i(it, "store_id"), "freight", s(it, "freight"),
                    "cart_id", toInt(row.getOrDefault("cart_id", ""), 0)));
        }
        for (Map.Entry<Integer, Integer> e : need.entrySet()) {
            Map<String, Object> it = st.item(e.getKey());
            if (i(it, "stock") < e.getValue()) return Reply.fail(s(it, "title") + " 库存不足，仅剩" + i(it, "stock") + "件");
        }
        List<BigDecimal> goods = new ArrayList<>();
        BigDecimal grand = BigDecimal.ZERO;
        for (Map.Entry<Integer, List<Map<String, Object>>> e : byStore.entrySet()) {
            Map<String, Object> store = st.store(e.getKey());
            BigDecimal g = BigDecimal.ZERO;
            for (Map<String, Object> line : e.getValue()) g = g.add(toMoney(s(line, "price")));
            if (pickup == 0 && g.compareTo(money(store, "min_consumption")) < 0)
                return Reply.fail(s(store, "title") + " 满" + s(store, "min_consumption") + "元起送");
            goods.add(g);
            grand = grand.add(g);
        }
        BigDecimal pointMoney = toMoney(total.getOrDefault("point_price", "0")).max(BigDecimal.ZERO);
        if (pointMoney.compareTo(BigDecimal.valueOf(i(u, "points")).movePointLeft(1)) > 0) return Reply.fail("积分不足");
        Map<String, Object> coupon = null;
        if (!total.getOrDefault("coupon_type", "").isEmpty()) {
            for (Map<String, Object> c : st.coupons)
                if (i(c, "user_id") == i(u, "id") && !Boolean.TRUE.equals(c.get("used")) && s(c, "coupin_type").equals(total.get("coupon_type"))) coupon = c;
            if (coupon == null) return Reply.fail("优惠券不可用");
        }
        BigDecimal couponMoney = coupon == null ? BigDecimal.ZERO : money(coupon, "coupon_price").min(grand);
        pointMoney = pointMoney.min(grand.subtract(couponMoney));
        BigDecimal discount = couponMoney.add(pointMoney);
        // commit
        need.forEach((id, c) -> st.item(id).put("stock", i(st.item(id), "stock") - c));
        u.put("points", i(u, "points") - pointMoney.movePointRight(1).setScale(0, RoundingMode.CEILING).intValue());
        if (coupon != null) coupon.put("used", true);
        long now = st.now();
        int parentId = st.nextId("parent");
        String day = st.format(now, "yyyyMMdd");
        String parentSn = "P" + day + String.format("%06d", parentId);
        List<Map<String, Object>> children = new ArrayList<>();
        List<Map<String, Object>> childIds = new ArrayList<>();
        StringBuilder titles = new StringBuilder();
        int k = 0;
        BigDecimal left = discount, realTotal = BigDecimal.ZERO;
        for (Map.Entry<Integer, List<Map<String, Object>>> e : byStore.entrySet()) {
            Map<String, Object> store = st.store(e.getKey());
            BigDecimal sub = goods.get(k), off = left.min(sub);
            left = left.subtract(off);
            BigDecimal cOff = couponMoney.min(off), pOff = off.subtract(cOff);
            couponMoney = couponMoney.subtract(cOff);
            BigDecimal real = sub.subtract(off);
            realTotal = realTotal.add(real);
            int id = st.nextId("order");
            StringBuilder detail = new StringBuilder();
            for (Map<String, Object> line : e.getValue()) detail.append(detail.length() > 0 ? "，" : "").append(s(line, "title")).append("x").append(s(line, "count"));
            Map<String, Object> o = map("order_id", id, "order_sn", day + String.format("%06d", id), "parents_order_id", parentId,
                    "payment_order_sn", parentSn, "buyer_id", i(u, "id"), "store_id", e.getKey(), "status", WAIT_PAY, "payment", payment, "pay_status", 0,
                    "goods_price", money(goods.get(k)), "freight", "0.00", "total_price", money(sub),
                    "point_price", money(pOff), "coupon_price", money(cOff), "real_price", money(real),
                    "coupon_type", cOff.signum() > 0 ? total.get("coupon_type") : "", "created_at", now, "remark", total.getOrDefault("remark", ""),
                    "is_take_their", pickup, "address", address, "book_time_start", toLong(total.get("book_time_start")),
                    "book_time_end", toLong(total.get("book_time_end")), "client_status", total.getOrDefault("status", ""),
                    "client_source_type", total.getOrDefault("client_source_type", ""), "lines", e.getValue(), "timeline", new ArrayList<>(),
                    "deleted", 0, "payment_title", "美乐优选-" + s(store, "short_title") + "订单", "payment_ditail", detail.toString());
            note(o, 50, "订单已提交，共" + e.getValue().size() + "种商品，应付￥" + money(real), u);
            if (payment == 200 || real.signum() == 0) {
                o.put("status", WAIT_RECEIVE);
                note(o, WAIT_RECEIVE, payment == 200 ? "货到付款，等待门店配送" : "订单金额为0，无需支付，等待门店配送", store);
            } else note(o, WAIT_PAY, "等待" + paymentLabel(payment) + "付款", store);
            st.orders.add(o);
            children.add(o);
            childIds.add(map("order_id", id, "order_sn", s(o, "order_sn"), "real_price", money(real), "store_id", e.getKey()));
            titles.append(titles.length() > 0 ? "+" : "").append(s(store, "short_title"));
            for (Map<String, Object> line : e.getValue())
                st.carts.removeIf(c -> i(c, "buyer_id") == i(u, "id") && (i(c, "item_id") == i(line, "item_id") && i(c, "sku_id") == i(line, "sku_id")));
            k++;
        }
        Map<String, Object> parent = map("order_id", parentId, "order_sn", parentSn, "buyer_id", i(u, "id"), "payment", payment,
                "total_price", money(grand), "real_price", money(realTotal), "created_at", now, "child_order_ids", childIds);
        st.parents.add(parent);
        return Reply.json(map("errorno", 0, "message", "订单创建成功", "info", map("payment_order_sn", parentSn, "parents", parent,
                "payment_order_details", map("title", "美乐优选订单-" + titles, "body", children.get(0).get("payment_ditail"), "total_fee", money(realTotal)),
                "child_order_ids", childIds)));
    }

    private static String pick(String given, String fallback) {
        return given != null && !given.trim().isEmpty() ? given.trim() : fallback;
    }

    private static long toLong(String v) {
        try {
            return Long.parseLong(v == null ? "" : v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Integer> group(String name) {
        switch (name.replace("_", "").trim()) {
            case "": case ALL: case "all": return List.of();
            case LABEL_WAIT_PAY: case "waitpay": return List.of(WAIT_PAY);
            case LABEL_WAIT_RECEIVE: case "waitforreceive": return List.of(WAIT_RECEIVE);
            case LABEL_FINISHED: case "hasfinished": return List.of(DELIVERED, CONFIRMED);
            default: return null;
        }
    }

    private Reply list(Req q) {
        Map<String, String> f = q.group("Order");
        List<Integer> statuses = group(f.getOrDefault("status_group", q.p("status_group")));
        if (statuses == null) return Reply.invalid("status_group", "未知的订单分组");
        Map<String, Object> u = q.user(f.getOrDefault("buyer_id", q.p("buyer_id")));
        List<Map<String, Object>> out = new ArrayList<>();
        if (u != null) for (Map<String, Object> o : st.orders)
            if (i(o, "buyer_id") == i(u, "id") && i(o, "deleted") == 0 && (statuses.isEmpty() || statuses.contains(i(o, "status")))) out.add(listJson(o));
        Collections.reverse(out);
        return Reply.json(server.page(q, out));
    }

    private boolean deleteAble(Map<String, Object> o) {
        return i(o, "status") == CONFIRMED;
    }

    private Map<String, Object> listJson(Map<String, Object> o) {
        Map<String, Object> store = st.store(i(o, "store_id"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> l : (List<Map<String, Object>>) o.get("lines"))
            items.add(map("item_id", i(l, "item_id"), "sku_id", i(l, "sku_id"), "description", s(l, "description"), "images", List.of(map("url", s(l, "image"))),
                    "title", s(l, "title"), "product_value", s(l, "standard"), "unit_price", s(l, "unit_price"), "price", s(l, "unit_price"),
                    "total", s(l, "price"), "count", i(l, "count"), "category_id", i(l, "category_id"), "price_original", s(l, "price_original"),
                    "type", i(l, "type"), "store_title", s(store, "title"), "freight", s(l, "freight"),
                    "product_details_url", st.itemUrl(st.item(i(l, "item_id"))), "store_id", i(l, "store_id")));
        return map("orders", map("order_sn", s(o, "order_sn"), "order_id", i(o, "order_id"), "status", s(o, "status"), "payment", s(o, "payment"),
                "pay_status", i(o, "pay_status"), "total_price", s(o, "total_price"), "real_price", s(o, "real_price"), "created_at", o.get("created_at"),
                "store_id", i(o, "store_id"), "remark", s(o, "remark"), "status_label", label(i(o, "status")), "delete_able", deleteAble(o),
                "parents_order_id", s(o, "parents_order_id"), "payment_title", s(o, "payment_title"), "payment_ditail", s(o, "payment_ditail")),
                "items", items, "address", o.get("address"));
    }

    private Reply details(Req q) {
        Map<String, Object> o = owned(q, q.pInt("order_id", -1), q.p("buyer_id"));
        if (o == null) return Reply.error(404, "Not Found", "订单不存在");
        Map<String, Object> store = st.store(i(o, "store_id"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> l : (List<Map<String, Object>>) o.get("lines"))
            items.add(map("item_id", s(l, "item_id"), "item_url", st.itemUrl(st.item(i(l, "item_id"))), "item_title", s(l, "title"),
                    "image", List.of(s(l, "image")), "count", s(l, "count"), "unit_price", s(l, "unit_price"), "store_title", s(store, "title"),
                    "standard", s(l, "standard"), "sku_id", s(l, "sku_id"), "sku_category_id", s(l, "category_id"), "sku_price", s(l, "unit_price"),
                    "sku_price_original", s(l, "price_original"), "sku_store_id", s(l, "store_id"), "sku_freight", s(l, "freight"), "sku_type", s(l, "type")));
        long bs = ShopState.l(o, "book_time_start"), be = ShopState.l(o, "book_time_end");
        return Reply.json(map("order_id", i(o, "order_id"), "order_sn", s(o, "order_sn"), "status", i(o, "status"), "status_label", label(i(o, "status")),
                "delete_able", deleteAble(o), "store_id", i(o, "store_id"), "store_title", s(store, "title"), "store_number", s(store, "phone"),
                "address", o.get("address"), "order_to_item", items, "payment", i(o, "payment"), "payment_label", paymentLabel(i(o, "payment")),
                "pay_status", i(o, "pay_status"),
                "delivery_date", bs > 0 ? st.format(bs, "yyyy-MM-dd HH:mm") + (be > 0 ? "-" + st.format(be, "HH:mm") : "") : "",
                "total_price", s(o, "total_price"), "real_price", s(o, "real_price"), "freight", s(o, "freight"), "point_price", s(o, "point_price"),
                "coupon_price", s(o, "coupon_price"), "created_at", st.format(ShopState.l(o, "created_at")), "remark", s(o, "remark"),
                "payment_title", s(o, "payment_title"), "payment_ditail", s(o, "payment_ditail")));
    }

    private Reply updateStatus(Req q) {
        Map<String, Object> o = owned(q, q.pInt("order_id", -1), q.p("buyer_id"));
        if (o == null || (q.cookieUser() == null && q.p("buyer_id").isEmpty())) return Reply.fail("订单不存在");
        if (q.pInt("status", 0) != CONFIRMED) return Reply.fail("不支持的订单状态");
        int cur = i(o, "status");
        if (cur != WAIT_RECEIVE && cur != DELIVERED) return Reply.fail("当前订单状态不能确认收货");
        Map<String, Object> u = st.user(i(o, "buyer_id"));
        o.put("status", CONFIRMED);
        int earned = toMoney(s(o, "real_price")).setScale(0, RoundingMode.DOWN).intValue();
        u.put("points", i(u, "points") + earned);
        note(o, CONFIRMED, "买家已确认收货" + (earned > 0 ? "，获得" + earned + "积分" : ""), u);
        return Reply.json(map("errorno", 0, "message", "操作成功", "order_id", i(o, "order_id"), "status", CONFIRMED, "point", i(u, "points")));
    }

    /** The store's delivery (no route in the app calls it; tests drive it through ShopServer.markDelivered). */
    boolean deliver(int orderId) {
        Map<String, Object> o = order(orderId);
        if (o == null || i(o, "status") != WAIT_RECEIVE) return false;
        o.put("status", DELIVERED);
        note(o, DELIVERED, "门店已送达", st.store(i(o, "store_id")));
        return true;
    }

    private Reply delete(Req q) {
        Map<String, Object> o = owned(q, q.pInt("order_id", -1), q.p("buyer_id"));
        if (o == null) return Reply.fail("订单不存在");
        if (!deleteAble(o)) return Reply.fail("该订单不能删除");
        o.put("deleted", 1);
        return Reply.json(map("errorno", 0, "message", "删除成功"));
    }

    private Reply timeline(Req q) {
        Map<String, Object> o = owned(q, q.pInt("order_id", -1), q.p("buyer_id"));
        if (o == null) return Reply.json(map("errorno", 1, "error", "订单不存在", "order_statusline", List.of()));
        List<Map<String, Object>> l = new ArrayList<>((List<Map<String, Object>>) o.get("timeline"));
        Collections.reverse(l);
        return Reply.json(map("errorno", 0, "error", "", "order_id", i(o, "order_id"), "order_statusline", l));
    }

    private Reply promotion(Req q) {
        Map<String, Object> u = q.user(q.p("buyer_id"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (u != null) for (Map<String, Object> c : st.coupons)
            if (i(c, "user_id") == i(u, "id") && !Boolean.TRUE.equals(c.get("used")))
                out.add(map("coupon_id", i(c, "coupon_id"), "title", s(c, "title"), "coupon_price", i(c, "coupon_price"), "coupin_type", s(c, "coupin_type")));
        return Reply.json(out);
    }

    /** The client's report of a payment result; the only way an order becomes paid. */
    private Reply paymentCallback(Req q) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, String> row : q.rows("Order")) {
            int id = toInt(row.getOrDefault("order_id", ""), -1);
            Map<String, Object> o = owned(q, id, "");
            if (o == null) { results.add(map("order_id", id, "errorno", 1, "message", "订单不存在")); continue; }
            int payment = toInt(row.getOrDefault("payment", ""), i(o, "payment"));
            boolean paid = "1".equals(row.get("pay_status"));
            Map<String, Object> u = st.user(i(o, "buyer_id"));
            if (i(o, "status") != WAIT_PAY) {
                results.add(map("order_id", id, "errorno", 1, "message", "订单不是待付款状态", "status", i(o, "status")));
                continue;
            }
            o.put("payment", payment);
            if (paid) {
                o.put("pay_status", 1);
                o.put("status", WAIT_RECEIVE);
                o.put("paid_at", st.now());
                note(o, WAIT_RECEIVE, paymentLabel(payment) + "支付成功，等待门店配送", u);
            } else note(o, WAIT_PAY, paymentLabel(payment) + "：" + row.getOrDefault("logs", "支付未完成"), u);
            results.add(map("order_id", id, "errorno", 0, "status", i(o, "status"), "pay_status", i(o, "pay_status")));
        }
        return Reply.json(map("errorno", 0, "items", results));
    }

    /**
     * WeChat's pay server (https://api.mch.weixin.qq.com/pay/unifiedorder), a billing server: checks the merchant's signature and
     * the fields, and answers a prepay id for the order; the payment itself never happens here.
     */
    private Reply unifiedOrder(Req q) throws Exception {
        Map<String, String> f = xmlFields(q.body);
        String error = null;
        for (String k : new String[]{"appid", "mch_id", "nonce_str", "body", "out_trade_no", "total_fee", "spbill_create_ip", "notify_url", "trade_type"})
            if (f.getOrDefault(k, "").isEmpty()) error = "缺少参数" + k;
        if (error == null && !wxSign(f).equals(f.get("sign"))) error = "签名错误";
        if (error == null && toInt(f.get("total_fee"), 0) <= 0) error = "total_fee参数错误";
        StringBuilder x = new StringBuilder("<xml>");
        if (error != null) {
            x.append("<return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[").append(error).append("]]></return_msg>");
        } else {
            String prepayId = "wx" + st.format(st.now(), "yyyyMMddHHmmss") + ShopState.randomToken(18);
            st.prepays.put(prepayId, new TreeMap<>(f));
            Map<String, String> a = new TreeMap<>(Map.of("return_code", "SUCCESS", "return_msg", "OK", "appid", f.get("appid"), "mch_id", f.get("mch_id"),
                    "nonce_str", ShopState.randomToken(16), "result_code", "SUCCESS", "prepay_id", prepayId, "trade_type", f.get("trade_type")));
            a.put("sign", wxSign(a));
            a.forEach((k, v) -> x.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
        }
        return Reply.xml(x.append("</xml>").toString());
    }

    private static Map<String, String> xmlFields(String body) {
        Map<String, String> f = new TreeMap<>();
        Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>", Pattern.DOTALL).matcher(body);
        while (m.find()) if (!m.group(1).equals("xml")) f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        return f;
    }

    /** WeChat pay signature: non-empty fields but sign in name order, then the merchant's API key, MD5 in upper case. */
    private String wxSign(Map<String, String> f) throws Exception {
        StringBuilder b = new StringBuilder();
        new TreeMap<>(f).forEach((k, v) -> { if (!k.equals("sign") && !v.isEmpty()) b.append(k).append('=').append(v).append('&'); });
        b.append("key=").append(s(st.config, "wechat_api_key"));
        StringBuilder sign = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b.toString().getBytes(StandardCharsets.UTF_8))) sign.append(String.format("%02X", x));
        return sign.toString();
    }
}
