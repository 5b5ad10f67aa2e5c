/*
 * Robolectric tests of the cart rules behind the goods list's plus, minus and count controls.
 * CategoryTab taps buttons in a row, then reads the local rows through BucketManager and the
 * server's cart lines through ShopState. The tests cover server writes only when logged in, the
 * merging of duplicate rows, refusal of wholesale goods to a retail user, the stock cap and store
 * hours that wrap past midnight.
 */
package com.solsano.mlyx.category;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import shopserver.ShopState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart rules under the list's buttons: server writes, duplicate rows, goods type and stock. */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

    @Test
    public void onlyALoggedInUserWritesTheServerCart() {
        CategoryTab tab = CategoryTab.open();
        // Logged out, a plus tap makes a local row with cart_id 0 and leaves the server's line
        // count unchanged.
        int lines = CategoryTab.server().state().carts.size();
        tab.tapInRow(0, R.id.iv_goods_plus);
        assertEquals(0, CategoryTab.localRow("101").getCart_id());
        assertEquals(lines, CategoryTab.server().state().carts.size());

        // After login, a plus tap on row 1 (item 102) creates one server line, and its cart_id is
        // copied into the local row.
        CategoryTab.login(1);
        tab.tapInRow(1, R.id.iv_goods_plus);
        TestServer.idleUntil(() -> CategoryTab.localRow("102").getCart_id() != 0);
        List<Map<String, Object>> cart = CategoryTab.serverCart(1);
        assertEquals(1, cart.size());
        assertEquals(CategoryTab.localRow("102").getCart_id(), ShopState.i(cart.get(0), "cart_id"));
        assertEquals(102, ShopState.i(cart.get(0), "item_id"));

        // A second plus raises the server count to 2. Two minus taps then remove the server line
        // and the local row.
        tab.tapInRow(1, R.id.iv_goods_plus);
        TestServer.idleUntil(() -> ShopState.i(cart.get(0), "count") == 2);
        tab.tapInRow(1, R.id.iv_goods_minus);
        tab.tapInRow(1, R.id.iv_goods_minus);
        TestServer.idleUntil(() -> CategoryTab.serverCart(1).isEmpty());
        assertNull(CategoryTab.localRow("102"));
    }

    @Test
    public void duplicateRowsOfOneGoodsAreMergedIntoTheLastOne() {
        CategoryTab.login(1);
        ShopState st = CategoryTab.server().state();
        int oldLine;
        // Allocates a line id and adds a count-2 server line for item 101 while holding the
        // state's monitor.
        synchronized (st) {
            oldLine = st.nextId("cart");
            st.carts.add(ShopState.map("cart_id", oldLine, "buyer_id", 1, "item_id", 101, "sku_id", 1011, "count", 2, "status", "10"));
        }
        CategoryTab tab = CategoryTab.open();
        BucketManager bucket = new BucketManager(CategoryTab.app());
        // Two local rows for item 101: the older one linked to the server line with count 2, the
        // newer one unlinked with count 1. Drawing the row shows count 1, leaves one row with
        // cart_id 0 and removes the server line.
        bucket.insert(row(oldLine, 2));
        bucket.insert(row(0, 1));

        // drawing the row looks the goods up: the older row is zeroed on the server and dropped
        assertEquals("1", CategoryTab.text(tab.goodsRow(0), R.id.tv_goods_count));
        assertEquals(1, bucket.loadAll().size());
        assertEquals(0, bucket.loadAll().get(0).getCart_id());
        TestServer.idleUntil(() -> CategoryTab.serverCart(1).isEmpty());
    }

    /**
     * A local cart row for item 101, sku 1011, with stock 50.
     */
    private static ShoppingCart row(int cartId, int count) {
        ShoppingCart c = new ShoppingCart();
        c.setGoods_id("101");
        c.setSuk_id(1011);
        c.setCart_id(cartId);
        c.setGoods_number(count);
        c.setStock(50);
        return c;
    }

    @Test
    public void wholesaleGoodsSendARetailUserToCustomerService() {
        CategoryTab tab = CategoryTab.open();
        // user_type 100 is set before switching. The test then waits for key_init_400 so the dial
        // number is known.
        SpUtils.put(tab.activity, "user_type", 100);
        tab.activity.openCategoryType200(null);
        tab.waitForGoods();
        TestServer.idleUntil(() -> !"".equals(SpUtils.get(tab.activity, "key_init_400", "")));

        // A plus tap on wholesale item 201 adds nothing. Instead a dialog shows the
        // toB_business_tips text.
        tab.tapInRow(0, R.id.iv_goods_plus);
        assertNull(CategoryTab.localRow("201"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SpUtils.get(tab.activity, "toB_business_tips", ""),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog click posted, so the dial intent has been started before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dial = shadowOf(tab.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + SpUtils.get(tab.activity, "key_init_400", ""), dial.getDataString());
    }

    @Test
    public void theStockCapsTheQuantityAndRefusesOneMore() {
        CategoryTab tab = CategoryTab.open();
        // Row 2 of the second group is item 108.
        tab.groups().performItemClick(null, 1, 1);
        TestServer.idleUntil(() -> tab.goodsRows() == 4 && tab.goodsTitle(2).equals("农家土鸡蛋"));
        tab.tapInRow(2, R.id.iv_goods_plus);
        // Tapping the count opens the quantity input. Typing 25 is refused with the stock toast,
        // and the quantity is capped at 20.
        tab.tapInRow(2, R.id.tv_goods_count);
        ListQuantitiesTest.typeQuantity("25");
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(20, (int) CategoryTab.localRow("108").getGoods_number());

        // The reset makes shownToastCount count only what follows. One more plus is refused, the
        // quantity stays 20, and the row stays unlinked because no one is logged in.
        ShadowToast.reset();
        tab.tapInRow(2, R.id.iv_goods_plus);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(20, (int) CategoryTab.localRow("108").getGoods_number());
        assertFalse(CategoryTab.localRow("108").getCart_id() != 0);
        assertTrue(ShadowToast.shownToastCount() == 1);
    }

    @Test
    public void storeHoursOverMidnightReachIntoTheNextDay() {
        Calendar now = Calendar.getInstance();
        // Open from two hours ahead, over midnight, until one hour ahead: open now.
        String start = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24 + ":00";
        String end = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24 + ":00";
        assertTrue(new BucketManager(CategoryTab.app()).isInBusinessHours(start, end));
    }
}
