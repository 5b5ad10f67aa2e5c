/*
 * Tests OrderInfoActivity for one order from the test server: its fields and item list, an item
 * tap opening its goods, confirming receipt, deleting behind a confirm dialog, and buying again
 * into the local cart. Orders builds each order for a signed-in buyer and opens the detail with a
 * status text. Assertions read the server's order map through get, so the changes checked are the
 * ones the server recorded.
 */
package com.solsano.mlyx.orders;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.GoodsDetailActivity;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.OrderInfoActivity;
import com.solsano.mlyx.activity.OrderListActitity;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.solsano.mlyx.orders.Orders.get;
import static com.solsano.mlyx.orders.Orders.list;
import static com.solsano.mlyx.orders.Orders.rows;
import static com.solsano.mlyx.orders.Orders.tab;
import static com.solsano.mlyx.orders.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {

    @Test
    public void detailShowsTheOrderAndAnItemOpensItsGoods() throws Exception {
        Map<String, Object> order = Orders.place(Orders.signedInBuyer(), 200);
        // The status text passed in is the one the screen shows; here it comes with a "确认收货"
        // button.
        OrderInfoActivity activity = Orders.openDetail(order, "待收货");
        View v = activity.findViewById(android.R.id.content);

        assertEquals("订单号 : " + get(order, "order_sn"), text(v, R.id.sn_tv));
        assertEquals("待收货", text(v, R.id.status_tv));
        assertEquals("确认收货", text(v, R.id.button1));
        assertEquals("李美", text(v, R.id.name_tv));
        assertEquals("13800000001", text(v, R.id.phone_tv));
        assertEquals("东门路8号", text(v, R.id.location_tv));
        assertEquals("货到付款", text(v, R.id.payment_method_tv));
        assertEquals("￥26.40", text(v, R.id.total_tv));
        assertEquals("￥26.40", text(v, R.id.true_price_tv));
        assertEquals("￥0.00", text(v, R.id.freight_tv));
        assertEquals("￥0.0", text(v, R.id.discount_tv));
        // The time depends on when the order was placed, so only the prefix is checked.
        assertTrue(text(v, R.id.time_tv).startsWith("下单时间:20"));
        assertEquals("放门口", text(v, R.id.remark_tv));
        // A "待收货" order offers no delete, while a finished one does, as the deletion test shows.
        assertEquals(View.GONE, v.findViewById(R.id.delete_tv).getVisibility());
        ListView items = (ListView) v.findViewById(R.id.items_lv);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("红富士苹果", text(items.getAdapter().getView(0, null, items), R.id.item_title_tv));
        assertEquals("x 1", text(items.getAdapter().getView(1, null, items), R.id.item_number_tv));

        // Clicking position 1, the egg row, must start GoodsDetailActivity for item 108, sku 1081,
        // with a URL on the server's orange() base and the item title.
        items.performItemClick(null, 1, 1);
        Intent goods = Orders.next(activity);
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(Orders.server().orange() + "index.php?r=item/option&item_id=108&sku_id=1081", goods.getStringExtra("GOODS_URL"));
        assertEquals("农家土鸡蛋", goods.getStringExtra("GOODS_TITLE"));
    }

    @Test
    public void confirmingReceiptFinishesTheOrderAndRefreshesTheLists() throws Exception {
        Map<String, Object> order = Orders.place(Orders.signedInBuyer(), 200);
        // The list screen is opened before the detail, on tab index 2, so the test can check that
        // an already open list picks up the change.
        OrderListActitity lists = Orders.openList(2);
        assertEquals(1, rows(list(tab(lists, "待收货"))).size());
        OrderInfoActivity activity = Orders.openDetail(order, "待收货");

        activity.findViewById(R.id.button1).performClick();
        // The test waits for the button to read "再次购买" before checking the server's status.
        TestServer.idleUntil(() -> "再次购买".equals(text(activity.getWindow().getDecorView(), R.id.button1)));

        assertEquals(710, ((Number) get(order, "status")).intValue());
        assertEquals("已完成", text(activity.getWindow().getDecorView(), R.id.status_tv));
        TestServer.idleUntil(() -> rows(list(tab(lists, "已完成"))).size() == 1);
        // The open list must have reloaded too: the order leaves "待收货", whose empty text shows,
        // and appears under "已完成".
        assertEquals("您还没有订单", text(tab(lists, "待收货").getView(), R.id.text));
    }

    @Test
    public void deletingAsksFirstAndOnlyTheConfirmationDeletes() throws Exception {
        Map<String, Object> order = Orders.finished(Orders.signedInBuyer());
        OrderInfoActivity activity = Orders.openDetail(order, "已完成");
        View delete = activity.findViewById(R.id.delete_tv);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        // The negative button must leave the server's deleted flag at 0 and the screen open, so
        // only the positive button deletes.
        Orders.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestServer.idleUntil(() -> true);
        assertEquals(0, ((Number) get(order, "deleted")).intValue());
        assertFalse(activity.isFinishing());

        delete.performClick();
        Orders.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed delete closes the detail; the wait ends on finishing, and then the server
        // flag must be 1.
        TestServer.idleUntil(activity::isFinishing);
        assertEquals(1, ((Number) get(order, "deleted")).intValue());
    }

    @Test
    public void buyingAgainPutsTheItemsBackUnselectedAndOpensTheCart() throws Exception {
        Map<String, Object> order = Orders.finished(Orders.signedInBuyer());
        BucketManager cart = new BucketManager(RuntimeEnvironment.getApplication());
        ShoppingCart apples = new ShoppingCart();
        apples.setGoods_id("101");
        apples.setSuk_id(1011);
        apples.setGoods_number(5);
        apples.setGoods_select(true);
        // Apples, item 101 sku 1011, go in first as five selected units, so the test can see what
        // buying again does to an item already in the cart.
        cart.insertOrReplace(apples);
        OrderInfoActivity activity = Orders.openDetail(order, "已完成");
        assertEquals("再次购买", text(activity.getWindow().getDecorView(), R.id.button1));

        activity.findViewById(R.id.button1).performClick();

        // Afterwards the apples keep their count of five but are no longer selected, and the eggs
        // come in as one unselected unit with their title.
        ShoppingCart kept = cart.findByGoodsID("101", 1011), eggs = cart.findByGoodsID("108", 1081);
        assertFalse(kept.getGoods_select());
        assertEquals(5, (int) kept.getGoods_number());
        assertFalse(eggs.getGoods_select());
        assertEquals(1, (int) eggs.getGoods_number());
        assertEquals("农家土鸡蛋", eggs.getGoods_title());
        assertEquals(MainActivity2.class.getName(), Orders.next(activity).getComponent().getClassName());
    }
}
