package com.solsano.mlyx.orders;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.OrderInfoActivity;
import com.solsano.mlyx.activity.OrderListActitity;
import com.solsano.mlyx.adapter.CommonAdapter;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.util.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The orders tests' shared steps: a signed-in buyer, orders placed on the replacement server, the order screens as the app opens them. */
final class Orders {

    /**
     * Incremented once per place() and sent as total[client_source_type]. It is never reset, so it
     * keeps growing across tests in the same JVM.
     */
    private static int placed;

    /** The replacement server, fresh for each test. */
    static ShopServer server() {
        return TestServer.start();
    }

    private Orders() {
    }

    /** A new buyer (a copy of seed user 1, so each test sees only its own orders), signed in the way the app keeps it (SP user_id). */
    static int signedInBuyer() {
        int id;
        // Every read and write of server state in these helpers holds state()'s lock.
        synchronized (server().state()) {
            id = server().state().nextId("user");
            // This is a copy, so changing the id leaves seed user 1 as it was.
            Map<String, Object> u = new LinkedHashMap<>(server().state().user(1));
            u.put("id", id);
            server().state().users.put(id, u);
        }
        SpUtils.put(RuntimeEnvironment.getApplication(), "user_id", String.valueOf(id));
        return id;
    }

    /** Places an order with the server's own create-v2: two 红富士苹果 and one 土鸡蛋 from store 1; payment 111 leaves it awaiting payment, 200 awaiting receipt. */
    static Map<String, Object> place(int buyer, int payment) throws Exception {
        synchronized (server().state()) {
            // Stock is raised before every order, so repeated orders in one test never run out of
            // item 101 or 108.
            server().state().item(101).put("stock", 999);
            server().state().item(108).put("stock", 999);
        }
        // Non-ASCII values go through enc(). The bracketed keys, digits and ids are sent as they
        // are.
        String form = "total[buyer_id]=" + buyer + "&total[payment]=" + payment + "&total[consignee]=" + enc("李美")
                + "&total[phone_number]=13800000001&total[detailed]=" + enc("东门路8号") + "&total[remark]=" + enc("放门口")
                + "&total[client_source_type]=" + (++placed)
                + "&cart[0][item_id]=101&cart[0][sku_id]=1011&cart[0][count]=2&cart[1][item_id]=108&cart[1][sku_id]=1081&cart[1][count]=1";
        // The order is posted straight to the server, outside the app, so it exists before any
        // screen opens.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.CREATE_ORDER_V2_URL).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode() sends the form and waits for the answer. Anything but 200 fails here
        // rather than in a later screen assertion.
        assertEquals(200, c.getResponseCode());
        synchronized (server().state()) {
            List<Map<String, Object>> all = server().state().orders;
            // The new order is taken as the last one in the list. The buyer check catches an order
            // someone else added in between.
            Map<String, Object> o = all.get(all.size() - 1);
            assertEquals(buyer, ((Number) o.get("buyer_id")).intValue());
            return o;
        }
    }

    /** An order the buyer has received and confirmed (已完成, 710). */
    static Map<String, Object> finished(int buyer) throws Exception {
        Map<String, Object> o = place(buyer, 200);
        // The status is set after markDelivered, so the order holds 710 whatever markDelivered
        // left there.
        server().markDelivered(id(o));
        set(o, "status", 710);
        return o;
    }

    /**
     * Order maps are the server's own entries, so set and get hold the same lock as every other
     * state access.
     */
    static void set(Map<String, Object> order, String key, Object value) {
        synchronized (server().state()) {
            order.put(key, value);
        }
    }

    static Object get(Map<String, Object> order, String key) {
        synchronized (server().state()) {
            return order.get(key);
        }
    }

    static int id(Map<String, Object> order) {
        // order_id may be stored as any Number; intValue() reads an Integer or a Long alike.
        return ((Number) get(order, "order_id")).intValue();
    }

    /** OrderListActitity as the Me tab's order rows open it (INDEX 0..3), once every tab has its answer. */
    static OrderListActitity openList(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActitity.class).putExtra(OrderListActitity.EXTRA_INDEX, index);
        OrderListActitity activity = Robolectric.buildActivity(OrderListActitity.class, intent).setup().get();
        TestServer.idleUntil(() -> loaded(activity));
        return activity;
    }

    /**
     * True only when all four status tabs have views and none still shows 努力加载中.... A tab showing
     * any other text in R.id.text counts as loaded.
     */
    static boolean loaded(OrderListActitity activity) {
        int tabs = 0;
        for (String s : new String[]{"全部", "待付款", "待收货", "已完成"}) {
            Fragment f = tab(activity, s);
            if (f == null || f.getView() == null) return false;
            View empty = f.getView().findViewById(R.id.text);
            if (empty.getVisibility() == View.VISIBLE && "努力加载中...".equals(text(f.getView(), R.id.text))) return false;
            tabs++;
        }
        return tabs == 4;
    }

    static Fragment tab(FragmentActivity activity, String status) {
        // Tabs are told apart by their TYPE_STATUS argument. Fragments without arguments are
        // skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f != null && f.getArguments() != null && status.equals(f.getArguments().getString("TYPE_STATUS"))) return f;
        return null;
    }

    static ListView list(Fragment tab) {
        return (ListView) tab.getView().findViewById(R.id.order_list1);
    }

    /** The rows the tab's list holds (none when it shows its text instead). */
    @SuppressWarnings("unchecked")
    static <T> List<T> rows(ListView lv) {
        // A hidden list, or one with no adapter yet, counts as empty. Otherwise the rows come from
        // the CommonAdapter that the HeaderViewListAdapter wraps.
        if (lv.getVisibility() != View.VISIBLE || lv.getAdapter() == null) return java.util.Collections.emptyList();
        return ((CommonAdapter<T>) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getItems();
    }

    static View row(ListView lv, int position) {
        // Builds a new row view with no convertView, so the result is not one of the list's
        // attached children.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** OrderInfoActivity as an order row opens it, once the detail has arrived. */
    static OrderInfoActivity openDetail(Map<String, Object> order, String statusText) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class)
                .putExtra("ORDER_ID", id(order)).putExtra("ORDER_SN", (String) get(order, "order_sn")).putExtra("ORDER_STATUS", statusText);
        OrderInfoActivity activity = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
        // bottom_layout becomes visible once the detail is shown, so waiting for it means the page
        // is filled.
        TestServer.idleUntil(() -> activity.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an entry of the latest list dialog ("支付宝" 0, "微信" 1). */
    static void pick(int which) {
        ListView items = dialog().getListView();
        // The row view is null; the position and the id are both the entry index.
        items.performItemClick(null, which, which);
    }

    static Intent next(Activity activity) {
        // Each call takes the next started activity off the shadow's queue, so two calls return
        // two different intents.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
