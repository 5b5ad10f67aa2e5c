/*
 * Tests paying an unpaid order by WeChat from the list and from the detail, and by Alipay from the
 * detail, with each payment ending unpaid. PayResultActivity must be started by the screen that
 * paid, with the outcome in its extras. The server must keep the order at status 100 and add a
 * timeline note. await polls for the next started intent; prepaid checks the WeChat pay server for
 * a unified order matching the order, and noted searches the order's timeline, both under the
 * server state's lock.
 */
package com.solsano.mlyx.orders;

import android.content.Intent;
import android.view.View;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.OrderInfoActivity;
import com.solsano.mlyx.activity.OrderListActitity;
import com.solsano.mlyx.activity.PayResultActivity;
import com.solsano.mlyx.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.solsano.mlyx.orders.Orders.get;
import static com.solsano.mlyx.orders.Orders.list;
import static com.solsano.mlyx.orders.Orders.tab;
import static com.solsano.mlyx.orders.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

    /** WeChat from the 待付款 tab: prepay id from the pay server, WeChat answers cancelled, the result screen reports it; still unpaid. */
    @Test
    public void wechatFromTheListAnswersUnpaidOnlyToTheTabThatPaid() throws Exception {
        Map<String, Object> order = Orders.place(Orders.signedInBuyer(), 111);
        OrderListActitity activity = Orders.openList(1);
        // The pay dialog is first opened from the "全部" tab and dismissed unused, before the
        // payment is made from the "待付款" tab.
        Orders.row(list(tab(activity, "全部")), 0).findViewById(R.id.op_btn).performClick();
        Orders.dialog().dismiss();

        Orders.row(list(tab(activity, "待付款")), 0).findViewById(R.id.op_btn).performClick();
        // Option 1 of the pay dialog leads to the WeChat entry screen; in the Alipay test, option
        // 0 leads straight to the result.
        Orders.pick(1);
        Intent wx = await(activity);
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        assertTrue(prepaid(order));

        // Creating the entry activity from the intent is enough: it finishes at once and the list
        // then starts the result screen.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).create().get();
        assertTrue(entry.isFinishing());
        Intent result = Orders.next(activity);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen below shows this -2 status as a cancelled payment.
        assertEquals(-2, result.getIntExtra("wx_status", 0));
        assertEquals(111, result.getIntExtra("method", 0));
        assertEquals(get(order, "order_sn"), result.getStringExtra("order_sn"));
        // Only one activity is started, and the list that paid closes.
        assertNull(Orders.next(activity));
        assertTrue(activity.isFinishing());

        PayResultActivity screen = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        View v = screen.getWindow().getDecorView();
        assertEquals("订单支付失败", text(v, R.id.center_tv));
        assertEquals("失败原因：取消支付", text(v, R.id.tips_tv));
        assertEquals("重新支付", text(v, R.id.order_list_tv));
        // The server timeline must gain the WeChat cancelled note while the order's status stays
        // at 100.
        TestServer.idleUntil(() -> noted(order, "微信支付：支付已取消"));
        assertEquals(100, ((Number) get(order, "status")).intValue());
    }

    /** A second order list (opened again, e.g. from a pay result) pays by WeChat: the first list, whose pay dialog was only opened, stays as it is. */
    @Test
    public void wechatFromASecondListAnswersOnlyTheListThatPaid() throws Exception {
        Map<String, Object> order = Orders.place(Orders.signedInBuyer(), 111);
        OrderListActitity first = Orders.openList(1);
        Orders.row(list(tab(first, "待付款")), 0).findViewById(R.id.op_btn).performClick();
        Orders.dialog().dismiss();
        OrderListActitity second = Orders.openList(1);

        Orders.row(list(tab(second, "待付款")), 0).findViewById(R.id.op_btn).performClick();
        Orders.pick(1);
        Robolectric.buildActivity(WXPayEntryActivity.class, await(second)).create();
        Intent result = Orders.next(second);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(get(order, "order_sn"), result.getStringExtra("order_sn"));
        assertNull(Orders.next(first));
        assertFalse(first.isFinishing());
    }

    @Test
    public void wechatFromTheDetailAnswersUnpaid() throws Exception {
        Map<String, Object> order = Orders.place(Orders.signedInBuyer(), 111);
        OrderInfoActivity activity = Orders.openDetail(order, "待付款");
        assertEquals("去付款", text(activity.getWindow().getDecorView(), R.id.button1));

        activity.findViewById(R.id.button1).performClick();
        Orders.pick(1);
        Intent wx = await(activity);
        assertTrue(prepaid(order));
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).create();

        Intent result = Orders.next(activity);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(-2, result.getIntExtra("wx_status", 0));
        // From the detail, the result carries the order id as a string in parent_order_id.
        assertEquals(String.valueOf(get(order, "order_id")), result.getStringExtra("parent_order_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alipayFromTheDetailAnswersUnpaid() throws Exception {
        Map<String, Object> order = Orders.place(Orders.signedInBuyer(), 110);
        OrderInfoActivity activity = Orders.openDetail(order, "待付款");

        activity.findViewById(R.id.button1).performClick();
        Orders.pick(0);
        // For Alipay no entry activity is built; the result screen is itself the next start.
        Intent result = await(activity);

        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        // The Alipay status arrives as the text "6001"; the price is compared as a float with a
        // small tolerance.
        assertEquals("6001", result.getStringExtra("alipay_status"));
        assertEquals(110, result.getIntExtra("method", 0));
        assertEquals(26.4f, result.getFloatExtra("price", 0), 0.001);
        PayResultActivity screen = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        assertEquals("温馨提示：支付失败，请重新支付", text(screen.getWindow().getDecorView(), R.id.tips_tv));
        TestServer.idleUntil(() -> noted(order, "支付宝：支付失败"));
        assertEquals(100, ((Number) get(order, "status")).intValue());
        assertEquals(0, ((Number) get(order, "pay_status")).intValue());
    }

    private static Intent await(android.app.Activity activity) {
        // The wait's condition both fetches and tests the next started intent, so the array keeps
        // the one it found for the return.
        Intent[] started = new Intent[1];
        TestServer.idleUntil(() -> (started[0] = Orders.next(activity)) != null);
        return started[0];
    }

    /** The WeChat pay server holds a unified order for this order's number and amount (fen). */
    private static boolean prepaid(Map<String, Object> order) {
        // The server's shared state is read inside a block synchronized on that state object, so
        // the read cannot interleave with other code holding the same lock.
        synchronized (Orders.server().state()) {
            // total_fee is the price in fen as text: a real_price of "26.40" moves two places
            // right to 2640 and becomes "2640".
            return Orders.server().state().prepays.values().stream().anyMatch(p -> p.get("out_trade_no").equals(order.get("order_sn"))
                    && p.get("total_fee").equals(new java.math.BigDecimal((String) order.get("real_price")).movePointRight(2).toBigInteger().toString()));
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean noted(Map<String, Object> order, String text) {
        synchronized (Orders.server().state()) {
            // The unchecked cast takes the timeline as a list of maps; a note matches only when
            // its "descriptions" value equals the text exactly.
            return ((List<Map<String, Object>>) order.get("timeline")).stream().anyMatch(n -> text.equals(n.get("descriptions")));
        }
    }
}
