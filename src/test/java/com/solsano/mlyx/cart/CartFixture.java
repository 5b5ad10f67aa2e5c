package com.solsano.mlyx.cart;

import android.app.ProgressDialog;
import android.content.Context;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.util.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import shopserver.ShopState;

import static shopserver.ShopState.i;
import static shopserver.ShopState.map;

/** Shared set-up of the cart tests: buyer 1 logged in on a fresh server. */
final class CartFixture {
    static final int BUYER = 1;

    private CartFixture() {
    }

    static ShopState server() {
        return TestServer.start().state();
    }

    /** Logs buyer 1 in on the client (SP user_id) against a fresh server whose clock reads 10:00 local time. */
    static Context loggedIn() {
        ShopState st = server();
        // Fixes the server clock at 10:00 on today's date, inside the 08:00-22:00 hours the stores
        // report. The seconds of the current time are kept.
        st.clock = Clock.fixed(LocalDateTime.now(st.zone).withHour(10).withMinute(0).atZone(st.zone).toInstant(), st.zone);
        // The badge count is static and would otherwise carry over from an earlier test in the
        // same JVM.
        AppConstants.cartCount = 0;
        Context context = RuntimeEnvironment.getApplication();
        // The user id is stored as a string.
        SpUtils.put(context, "user_id", String.valueOf(BUYER));
        return context;
    }

    /** A cart line of buyer 1 on the server. */
    static void serverLine(int itemId, int count) {
        ShopState st = server();
        Map<String, Object> it = st.item(itemId);
        // sku_id and store_id are copied from the item so the line belongs to the item's store.
        // Status "10" is the value every fixture line gets.
        st.carts.add(map("cart_id", st.nextId("cart"), "buyer_id", BUYER, "item_id", itemId, "sku_id", i(it, "sku_id"), "count", count,
                "store_id", i(it, "store_id"), "status", "10", "created_at", st.now()));
    }

    static List<Map<String, Object>> serverLines() {
        return server().carts.stream().filter(c -> i(c, "buyer_id") == BUYER).collect(java.util.stream.Collectors.toList());
    }

    /** Waits until the cart's loading dialog has come and gone. */
    static void waitForLoad() {
        // Requires both that a ProgressDialog appeared and that it was dismissed. Checking only
        // !isShowing would pass before the load had even started.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Starts MainActivity2 and taps the cart tab; waits until the cart has been loaded and drawn. */
    static MainActivity2 openCartTab() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The cart is only loaded when its tab is tapped.
        main.findViewById(R.id.tab_cart).performClick();
        waitForLoad();
        return main;
    }
}
