/*
 * Robolectric tests of the cart tab in MainActivity2: the server cart is seeded through
 * CartFixture, the tab is opened, and the tests wait until the loading dialog has closed. Each
 * store gets its own card in bucket_layout, holding its cart lines, a total, and a submit button
 * that is enabled only when the selected total reaches the store's minimum. Taps on plus, minus,
 * delete, the quantity dialog and the check box are checked in four places: the views, the
 * server's cart lines, the local BucketManager rows and the badge count. Server updates arrive
 * asynchronously, so the tests wait for the server count before reading the view.
 */
package com.solsano.mlyx.cart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shopserver.ShopState.i;

@RunWith(RobolectricTestRunner.class)
public class CartTabTest {
    private Context context;

    @Before
    public void setUp() {
        context = CartFixture.loggedIn();
    }

    /**
     * Cards are indexed in the order the cart tab draws them. In these tests the first card is the
     * east store and the second the west store.
     */
    private static View card(MainActivity2 main, int index) {
        return ((LinearLayout) main.findViewById(R.id.bucket_layout)).getChildAt(index);
    }

    private static View line(View card, int index) {
        return ((LinearLayout) card.findViewById(R.id.cart_list)).getChildAt(index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Strips the currency sign from the total text, so "￥ 16.0" parses to 16.0.
     */
    private static float total(View card) {
        return Float.parseFloat(text(card, R.id.total_tv).replace("￥", "").trim());
    }

    /**
     * Reads buyer 1's server count for an item, returning 0 once the line is gone, which lets
     * deletions be awaited like other count changes.
     */
    private static int serverCount(int itemId) {
        for (Map<String, Object> c : CartFixture.serverLines()) if (i(c, "item_id") == itemId) return i(c, "count");
        return 0;
    }

    @Test
    public void cartTabShowsOneCardPerStoreFromTheServerCart() {
        CartFixture.serverLine(101, 2);
        CartFixture.serverLine(105, 2);
        CartFixture.serverLine(109, 2);
        CartFixture.serverLine(110, 1);

        MainActivity2 main = CartFixture.openCartTab();

        assertEquals(View.VISIBLE, main.findViewById(R.id.bucket_scroll_view).getVisibility());
        // Four lines from two stores produce two cards. Items 101 and 105 go to the east store,
        // and 109 and 110 to the west store.
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.bucket_layout)).getChildCount());
        View east = card(main, 0);
        assertEquals("美乐优选东门店", text(east, R.id.store_title));
        assertEquals("08:00-22:00", text(east, R.id.store_bussiness_time));
        assertEquals("满20.00元起送", text(east, R.id.freight_tv));
        // Prices implied by these tests are 6.80 for item 101 and 4.50 for item 105, so 2 x 6.80 +
        // 2 x 4.50 = 22.6. That is at least the 20.00 minimum, so submit is enabled.
        assertEquals(22.6f, total(east), 0.001f);
        assertTrue(east.findViewById(R.id.submit_btn).isEnabled());
        assertEquals("红富士苹果", text(line(east, 0), R.id.title));
        assertEquals("2", text(line(east, 0), R.id.txtSelectedAmount));
        View west = card(main, 1);
        assertEquals("美乐优选西湖店", text(west, R.id.store_title));
        // With the per-item prices from the loop comment, 2 x 6.60 + 1 x 2.80 = 16.0, which is
        // below the west store's 30.00 minimum, so its submit stays disabled.
        assertEquals("￥ 16.0", text(west, R.id.total_tv));
        assertFalse(west.findViewById(R.id.submit_btn).isEnabled());

        // The badge counts units, not lines: 2 + 2 + 2 + 1 = 7.
        assertEquals("7", text(main.findViewById(android.R.id.content), R.id.cart_badge_tv));
        // 2 x 6.60 + 6 x 2.80 is exactly the store's minimum of 30.00
        for (int count = 2; count <= 6; count++) {
            // Each tap raises item 110 by one, from 1 up to 6. The wait after each tap lets the
            // server catch up before the next tap.
            line(west, 1).findViewById(R.id.btnPlus).performClick();
            // The loop counter is copied into a local so the wait lambda can capture it, since a
            // lambda may only use effectively final variables.
            int expected = count;
            TestServer.idleUntil(() -> serverCount(110) == expected);
        }
        assertEquals("￥ 30.0", text(west, R.id.total_tv));
        assertTrue(west.findViewById(R.id.submit_btn).isEnabled());
        // Both west-store lines are also kept in the local BucketManager store, and they carry the
        // cart ids the server assigned.
        List<ShoppingCart> local = new BucketManager(context).getSelectGoods(1);
        assertEquals(2, local.size());
        assertTrue(local.get(0).getCart_id() > 0);
    }

    @Test
    public void emptyCartShowsTheEmptyStateAndGoShoppingOpensCategory() {
        MainActivity2 main = CartFixture.openCartTab();

        // With no server lines the empty state is shown in place of the card list. Go Shopping
        // switches to the category tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bucket_scroll_view).getVisibility());
        main.findViewById(R.id.btnGoShopping).performClick();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_category)).isChecked());
    }

    @Test
    public void plusMinusDeleteAndQuantityUpdateServerTotalsAndBadge() {
        CartFixture.serverLine(101, 2);
        CartFixture.serverLine(105, 1);
        MainActivity2 main = CartFixture.openCartTab();
        View east = card(main, 0);
        View banana = line(east, 1);
        // 13.6 + 4.5 is below the store's minimum of 20
        assertEquals(18.1f, total(east), 0.001f);
        assertFalse(east.findViewById(R.id.submit_btn).isEnabled());

        // Banana, item 105, going from 1 to 2 lifts the total from 18.1 to 22.6, which passes the
        // minimum and enables submit. The badge becomes 2 + 2 = 4.
        banana.findViewById(R.id.btnPlus).performClick();
        TestServer.idleUntil(() -> serverCount(105) == 2);
        assertEquals("2", text(banana, R.id.txtSelectedAmount));
        assertEquals(22.6f, total(east), 0.001f);
        assertTrue(east.findViewById(R.id.submit_btn).isEnabled());
        assertEquals("4", text(main.findViewById(android.R.id.content), R.id.cart_badge_tv));

        banana.findViewById(R.id.btnMinus).performClick();
        TestServer.idleUntil(() -> serverCount(105) == 1);
        // Minus at a count of 1 does not go to 0 directly. It opens a confirm dialog, and only the
        // positive button deletes the line on the server and in the local store.
        banana.findViewById(R.id.btnMinus).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> serverCount(105) == 0);
        assertEquals(1, ((LinearLayout) east.findViewById(R.id.cart_list)).getChildCount());
        assertNull(new BucketManager(context).findByGoodsID("105", 1051));
        assertEquals(13.6f, total(east), 0.001f);
        // After the delete only item 101 remains, at 2 x 6.80 = 13.6, and the badge shows its 2
        // units.
        assertEquals("2", text(main.findViewById(android.R.id.content), R.id.cart_badge_tv));

        // Tapping the amount opens a dialog where an exact quantity can be typed. Setting 5 yields
        // 5 x 6.80 = 34.0, both on the server and in the local row.
        line(east, 0).findViewById(R.id.txtSelectedAmount).performClick();
        android.app.Dialog quantity = ShadowDialog.getLatestDialog();
        ((EditText) quantity.findViewById(R.id.quantity_edt)).setText("5");
        quantity.findViewById(R.id.quantity_ok_btn).performClick();
        TestServer.idleUntil(() -> serverCount(101) == 5);
        assertEquals(34.0f, total(east), 0.001f);
        assertEquals(5, (int) new BucketManager(context).findByGoodsID("101", 1011).getGoods_number());
    }

    @Test
    public void overStockLineIsLoadedUntickedAndCannotGrow() {
        // The line asks for 25 units while the stock is 20. It loads unticked, so only item 101
        // counts toward the total: 3 x 6.80 = 20.4.
        CartFixture.serverLine(108, 25); // stock 20
        CartFixture.serverLine(101, 3);
        MainActivity2 main = CartFixture.openCartTab();
        View east = card(main, 0);

        assertFalse(((CheckBox) line(east, 0).findViewById(R.id.btnCheck)).isChecked());
        assertTrue(((CheckBox) line(east, 1).findViewById(R.id.btnCheck)).isChecked());
        assertFalse(new BucketManager(context).findByGoodsID("108", 1081).getGoods_select());
        assertEquals(20.4f, total(east), 0.001f);

        // Plus on the over-stock line shows the stock toast and leaves the count at 25, without
        // any wait, so the stock check is made on the client.
        line(east, 0).findViewById(R.id.btnPlus).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("25", text(line(east, 0), R.id.txtSelectedAmount));

        // Unticking the only selected line brings the total to 0.0 and disables submit. The
        // selection is also saved to the local row.
        line(east, 1).findViewById(R.id.btnCheck).performClick();
        assertEquals("￥ 0.0", text(east, R.id.total_tv));
        assertFalse(east.findViewById(R.id.submit_btn).isEnabled());
        assertFalse(new BucketManager(context).findByGoodsID("101", 1011).getGoods_select());
    }

    @Test
    public void closedStoreShowsTheTipsAndOffersTheCall() {
        CartFixture.server().config.put("business_status", "close");
        CartFixture.serverLine(108, 2);
        MainActivity2 main = CartFixture.openCartTab();
        // The closed status reaches the client asynchronously and is stored under the
        // business_status key. The test waits for it before tapping submit.
        TestServer.idleUntil(() -> "close".equals(SpUtils.get(context, "business_status", "")));

        // When the store is closed, submit shows the business hours instead of placing the order.
        // Its positive button dials the store number, and the main looper is idled so the dial
        // intent has been started before it is read.
        card(main, 0).findViewById(R.id.submit_btn).performClick();
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("门店营业时间 08:00-22:00", ((TextView) tips.findViewById(android.R.id.message)).getText().toString());
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getData().toString());
    }
}
