/*
 * Tests of the payment result screen, built directly from extras shaped like those the checkout
 * sends. result() makes one order of 13.60 for a given method and order id. The tests vary the
 * method and the status extra and check the headline, the method label, the tip and where each
 * button leads. The failure test seeds an unpaid server order and watches its timeline to see the
 * screen report to the server.
 */
package com.solsano.mlyx.cart;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.OrderListActitity;
import com.solsano.mlyx.activity.PayResultActivity;
import com.solsano.mlyx.domain.ResultOrderItemBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shopserver.ShopState.i;
import static shopserver.ShopState.map;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {
    private Context context;

    @Before
    public void setUp() {
        context = CartFixture.loggedIn();
    }

    /** The extras PayActivity gives the result screen for one order of 13.60 paid by the given method. */
    private Intent result(int method, int orderId) {
        ResultOrderItemBean item = new ResultOrderItemBean();
        item.setOrder_id(orderId);
        item.setOrder_sn("20260101000001");
        item.setPrice("13.60");
        ArrayList<ResultOrderItemBean> items = new ArrayList<>();
        items.add(item);
        // alipay_status defaults to 6001, which the failure test relies on. The paid test
        // overrides it with 9000.
        return new Intent(context, PayResultActivity.class).putExtra("method", method).putExtra("price", 13.6f)
                .putExtra("order_sn", "P20260101000001").putExtra("title", "美乐优选订单").putExtra("alipay_status", "6001")
                .putParcelableArrayListExtra("order_items", items);
    }

    private static String text(PayResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void cashOnDeliveryShowsSuccessAndLeadsHomeOrToTheOrderList() {
        // The cart tab is opened first so that a main activity exists whose tab selection can be
        // checked after going back.
        MainActivity2 main = CartFixture.openCartTab();
        PayResultActivity done = Robolectric.buildActivity(PayResultActivity.class, result(200, 1)).setup().get();

        assertEquals("订单提交成功", text(done, R.id.center_tv));
        assertEquals("货到付款", text(done, R.id.method_tv));
        // The float 13.6f is displayed as "13.6".
        assertEquals("13.6", text(done, R.id.price_tv));
        assertEquals("温馨提示：您已成功提交订单！", text(done, R.id.tips_tv));

        done.findViewById(R.id.order_list_tv).performClick();
        Intent list = shadowOf(done).getNextStartedActivity();
        assertEquals(OrderListActitity.class.getName(), list.getComponent().getClassName());
        // The order-list button opens the list at INDEX 0.
        assertEquals(0, list.getIntExtra("INDEX", -1));

        done.findViewById(R.id.back_main_tv).performClick();
        // Going back finishes the result screen and leaves the main activity's first tab checked.
        assertTrue(done.isFinishing());
        assertTrue(((RadioButton) ((RadioGroup) main.findViewById(R.id.main_tabs)).getChildAt(0)).isChecked());
    }

    @Test
    public void paidAlipayShowsTheSuccessTip() {
        PayResultActivity done = Robolectric.buildActivity(PayResultActivity.class, result(110, 1).putExtra("alipay_status", "9000")).setup().get();

        assertEquals("支付宝支付", text(done, R.id.method_tv));
        assertEquals(android.view.View.VISIBLE, done.findViewById(R.id.tips_tv).getVisibility());
        assertEquals("温馨提示：您的订单支付成功！", text(done, R.id.tips_tv));
    }

    @Test
    public void unpaidAlipayShowsTheFailureReportsItAndPayingAgainStaysUnpaid() {
        // The test keeps the same map it adds to the server's orders, so it can watch that order's
        // timeline list grow as the server records events.
        Map<String, Object> order = map("order_id", 9001, "order_sn", "20260101000001", "buyer_id", CartFixture.BUYER, "status", 100,
                "payment", 110, "pay_status", 0, "deleted", 0, "timeline", new ArrayList<>());
        CartFixture.server().orders.add(order);
        PayResultActivity done = Robolectric.buildActivity(PayResultActivity.class, result(110, 9001)).setup().get();

        assertEquals("订单支付失败", text(done, R.id.center_tv));
        assertEquals("支付宝支付", text(done, R.id.method_tv));
        assertEquals("温馨提示：支付失败，请重新支付", text(done, R.id.tips_tv));
        assertEquals("重新支付", text(done, R.id.order_list_tv));
        // Just showing the failure screen reports to the server, which adds the first timeline
        // entry.
        TestServer.idleUntil(() -> ((java.util.List<?>) order.get("timeline")).size() > 0);

        done.findViewById(R.id.order_list_tv).performClick();
        // Paying again adds a second entry, yet the screen still shows failure and the order keeps
        // status 100 and pay_status 0.
        TestServer.idleUntil(() -> ((java.util.List<?>) order.get("timeline")).size() > 1);
        assertEquals("订单支付失败", text(done, R.id.center_tv));
        assertEquals(0, i(order, "pay_status"));
        assertEquals(100, i(order, "status"));
    }
}
