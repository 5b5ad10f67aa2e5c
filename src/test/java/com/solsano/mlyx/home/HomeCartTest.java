/*
 * Tests the plus buttons in the home feed's first row. Logged out, plus writes only the local cart
 * and raises cartCount and the badge, and the cart survives showing the cart tab twice. Logged in,
 * each tap is also sent to the server cart, read through ShopState's cart lines. An item stock of
 * 1 stops the second tap with a toast. localCart and serverLine read both carts directly rather
 * than through the screen.
 */
package com.solsano.mlyx.home;

import android.view.View;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import shopserver.ShopState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** "+" on a feed goods, and the stock check before it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeCartTest {

    private static List<ShoppingCart> localCart(Home home) {
        return new BucketManager(home.activity).loadAll();
    }

    /**
     * Returns the first server cart line of that buyer and item, or null when there is none.
     */
    private static Map<String, Object> serverLine(int buyer, int item) {
        for (Map<String, Object> c : Home.server().state().carts) {
            if (ShopState.i(c, "buyer_id") == buyer && ShopState.i(c, "item_id") == item) return c;
        }
        return null;
    }

    @Test
    public void plusWritesTheLocalCartAndRaisesTheBadge() {
        Home home = Home.open();
        // Row 0 holds several goods, each with its own plus; tv1, tv2 and tv3 are used here for
        // items 101, 103 and 106.
        View plus = home.row(0).findViewById(R.id.shop_plus_tv1);
        plus.performClick();
        plus.performClick();
        List<ShoppingCart> cart = localCart(home);
        assertEquals(1, cart.size());
        assertEquals("101", cart.get(0).getGoods_id());
        assertEquals(2, (int) cart.get(0).getGoods_number());
        assertEquals(2, AppConstants.cartCount);
        assertEquals("2", ((TextView) home.activity.findViewById(R.id.cart_badge_tv)).getText().toString());
        // Logged out, nothing reaches the server cart for buyer 1.
        assertNull(serverLine(1, 101));

        // the guest's cart stays when the cart tab is shown a second time
        View cartTab = home.activity.findViewById(R.id.tab_cart);
        // Cart, home, cart: the cart tab is shown a second time, and each click is given an idle
        // round.
        for (View tab : new View[] {cartTab, home.activity.findViewById(R.id.tab_home), cartTab}) {
            tab.performClick();
            TestServer.idleUntil(() -> true);
        }
        // Twenty-one idle rounds give late cart work time before the local cart and badge are
        // checked.
        int[] waits = {0};
        TestServer.idleUntil(() -> ++waits[0] > 20);
        assertEquals(1, localCart(home).size());
        assertEquals("2", ((TextView) home.activity.findViewById(R.id.cart_badge_tv)).getText().toString());
    }

    @Test
    public void plusWhenLoggedInAlsoWritesTheServerCart() {
        Home.login(1);
        Home home = Home.open();
        View plus = home.row(0).findViewById(R.id.shop_plus_tv2);
        plus.performClick();
        // Waits both for the server line and for the local row to get a cart id other than 0, the
        // server's reply being written back.
        TestServer.idleUntil(() -> serverLine(1, 103) != null && localCart(home).get(0).getCart_id() != 0);
        assertEquals(1, ShopState.i(serverLine(1, 103), "count"));
        plus.performClick();
        // The second tap raises the same server line's count to 2 instead of adding a line.
        TestServer.idleUntil(() -> ShopState.i(serverLine(1, 103), "count") == 2);
    }

    @Test
    public void stockLimitsWhatPlusAdds() {
        // The stock is set before opening so the feed is built with it.
        Home.server().state().item(106).put("stock", 1);
        Home home = Home.open();
        View plus = home.row(0).findViewById(R.id.shop_plus_tv3);
        plus.performClick();
        assertEquals(1, (int) localCart(home).get(0).getGoods_number());
        plus.performClick();
        // The second tap is refused: the local count and cartCount stay at 1 and a toast is shown.
        assertEquals(1, (int) localCart(home).get(0).getGoods_number());
        assertEquals(1, AppConstants.cartCount);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
    }
}
