/*
 * Robolectric tests of checkout, from the cart tab's first card to the stored order and the result
 * screen. setUp logs in through CartFixture. Each test seeds a saved address in SpUtils and server
 * cart lines, then startCheckout clicks the first card's submit button, checks the recorded intent
 * and builds PayActivity from it. checkout() also idles until the screen has loaded.
 * payAndWaitForResult clicks pay and polls the started activities for the result screen. lastOrder
 * reads the server's newest order so the tests can compare it with what the screen showed.
 */
package com.solsano.mlyx.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.ModifyAddressActivity;
import com.solsano.mlyx.activity.PayActivity;
import com.solsano.mlyx.activity.PayResultActivity;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.domain.ResultOrderItemBean;
import com.solsano.mlyx.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;
import shopserver.ShopState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shopserver.ShopState.i;
import static shopserver.ShopState.l;
import static shopserver.ShopState.map;
import static shopserver.ShopState.s;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * Set by setUp. The tests use it for SpUtils writes and to build a BucketManager.
     */
    private Context context;
    /**
     * Set by startCheckout to the main activity whose cart tab started the checkout.
     */
    private MainActivity2 main;

    @Before
    public void setUp() {
        context = CartFixture.loggedIn();
    }

    /** The cart tab's first card's submit, then the checkout screen it opens, loaded (time slots, points, coupons). */
    private PayActivity checkout() {
        PayActivity pay = startCheckout();
        // Both conditions must hold: exactly four rows in the cost list and a non-empty
        // delivery-time label. Asserts made before then would read a half-loaded screen.
        TestServer.idleUntil(() -> ((LinearLayout) pay.findViewById(R.id.cost_list_layout)).getChildCount() == 4
                && text(pay, R.id.trasport_time_tv).length() > 0);
        return pay;
    }

    /** The cart tab's first card's submit, then the checkout screen it opens, still loading. */
    private PayActivity startCheckout() {
        main = CartFixture.openCartTab();
        ((LinearLayout) main.findViewById(R.id.bucket_layout)).getChildAt(0).findViewById(R.id.submit_btn).performClick();
        // Reads the intent the submit click recorded. Checking the target class and STORE_INFO_ID
        // 1 here makes a wrong hand-off fail at this point rather than later.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("STORE_INFO_ID", 0));
        // setup() runs the activity through create, start and resume with that same intent, so
        // PayActivity sees the extras the cart sent.
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /**
     * Saves an address in SpUtils and marks the time guide as seen, which is what the first test's
     * 知道了 click records, so no guide dialog shows. It also seeds server lines for items 101 and
     * 105 with count 2 each.
     */
    private void savedAddressAndTwoLines() {
        SpUtils.put(context, "addr_neme", "李美");
        SpUtils.put(context, "addr_tel", "13800000001");
        SpUtils.put(context, "addr_detail", "深圳市罗湖区东门路88号3栋1201");
        SpUtils.put(context, "addr_del_id", 1);
        SpUtils.setTimeGuide(context, true);
        CartFixture.serverLine(101, 2);
        CartFixture.serverLine(105, 2);
    }

    /** The checkout's total, the order the server stores and the result page's price are one amount. */
    private void assertOrderCostsWhatTheCheckoutShows(PayActivity pay, String shown) {
        // A shown value such as "￥17.6" loses its currency sign through substring(1) and parses to
        // 17.6. That number must match the server's real_price string and the result intent's
        // price float, each within 0.001.
        assertEquals(shown, text(pay, R.id.total_price_tv));
        Intent result = payAndWaitForResult(pay);
        assertEquals(Float.parseFloat(shown.substring(1)), Float.parseFloat(s(lastOrder(), "real_price")), 0.001f);
        assertEquals(Float.parseFloat(shown.substring(1)), result.getFloatExtra("price", 0), 0.001f);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first Button whose text equals label. It returns null when there
     * is none, which lets a test prove a dialog has gone.
     */
    private static Button button(View v, String label) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
            Button b = button(((ViewGroup) v).getChildAt(k), label);
            if (b != null) return b;
        }
        return null;
    }

    private Intent payAndWaitForResult(PayActivity pay) {
        pay.findViewById(R.id.pay_btn).performClick();
        // A one-element array, because the lambda below can only capture effectively final locals;
        // it carries the found intent out of the wait.
        Intent[] result = new Intent[1];
        TestServer.idleUntil(() -> {
            Intent next = shadowOf(pay).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so other started activities
            // are skipped here. The wait ends only on an intent for PayResultActivity.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(PayResultActivity.class.getName())) result[0] = next;
            return result[0] != null;
        });
        return result[0];
    }

    /**
     * The newest order is the last element of the server's list. With no orders, get(-1) throws.
     */
    private static Map<String, Object> lastOrder() {
        List<Map<String, Object>> orders = CartFixture.server().orders;
        return orders.get(orders.size() - 1);
    }

    @Test
    public void checkoutWithPointsAndCouponCreatesTheOrderAndEmptiesThoseLines() {
        SpUtils.put(context, "addr_neme", "李美");
        SpUtils.put(context, "addr_tel", "13800000001");
        SpUtils.put(context, "addr_detail", "深圳市罗湖区东门路88号3栋1201");
        SpUtils.put(context, "addr_del_id", 1);
        CartFixture.serverLine(101, 2);
        CartFixture.serverLine(105, 2);
        // Item 109 is seeded as well. The order later holds only two lines, and 109 is the line
        // left in the server cart.
        CartFixture.serverLine(109, 1);

        PayActivity pay = checkout();

        assertEquals("深圳市罗湖区东门路88号3栋1201", text(pay, R.id.addr_tv));
        assertEquals("今日 ：闪电送达", text(pay, R.id.trasport_time_tv));
        // 120 points at 0.1 yuan each give the 12.0 yuan shown.
        assertEquals("120积分可用,1积分=￥0.1，共计￥12.0", text(pay, R.id.user_integral_tv));
        assertEquals("提交订单", text(pay, R.id.pay_btn));
        // 22.6 of goods less the 5 yuan coupon; the points are not used yet
        assertEquals("￥17.6", text(pay, R.id.total_price_tv));
        // This test does not set the time guide, so its dialog's 知道了 button is on screen. Clicking
        // it records the guide as seen and removes the button.
        Button ok = button(pay.findViewById(android.R.id.content), "知道了");
        ok.performClick();
        assertTrue(SpUtils.isTimeGuide(context));
        assertEquals(null, button(pay.findViewById(android.R.id.content), "知道了"));

        // The checkbox applies the points: 17.6 − 12.0 = 5.6. The discount becomes 5 (coupon) + 12
        // (points) = 17.0.
        pay.findViewById(R.id.checkbox).performClick();
        assertEquals("￥5.6", text(pay, R.id.total_price_tv));
        assertEquals("已优惠 ￥17.0", text(pay, R.id.discount_price_tv));
        ((EditText) pay.findViewById(R.id.user_note_edt)).setText("放门口");
        Intent result = payAndWaitForResult(pay);

        // Method 200 is what this checkout passes to the result screen, together with the final
        // 5.6.
        assertEquals(200, result.getIntExtra("method", 0));
        assertEquals(5.6f, result.getFloatExtra("price", 0), 0.001f);
        List<ResultOrderItemBean> items = result.getExtras().getParcelableArrayList("order_items");
        Map<String, Object> order = lastOrder();
        assertEquals(s(order, "order_sn"), items.get(0).getOrder_sn());
        assertEquals(CartFixture.BUYER, i(order, "buyer_id"));
        // the order is stored at the amount the checkout screen shows (no freight of the server's own)
        assertEquals(Float.parseFloat(text(pay, R.id.total_price_tv).substring(1)), Float.parseFloat(s(order, "real_price")), 0.001f);
        // Both deductions are stored as two-decimal strings: 12.00 for the points and 5.00 for the
        // coupon.
        assertEquals("12.00", s(order, "point_price"));
        assertEquals("5.00", s(order, "coupon_price"));
        assertEquals("放门口", s(order, "remark"));
        assertEquals(2, ((List<?>) order.get("lines")).size());
        // All 120 points were spent, leaving the buyer 0.
        assertEquals(0, i(CartFixture.server().user(CartFixture.BUYER), "points"));
        List<Map<String, Object>> left = CartFixture.serverLines();
        assertEquals(1, left.size());
        assertEquals(109, i(left.get(0), "item_id"));
        // No selected goods are left locally for store 1, and the cart count falls to the one
        // remaining line, item 109.
        assertTrue(new BucketManager(context).getSelectGoods(1).isEmpty());
        assertEquals(1, AppConstants.cartCount);
    }

    @Test
    public void withTheCouponsNotLoadedTheOrderCostsTheGoodsShown() {
        savedAddressAndTwoLines();
        // The promotion route answers 500, so no coupon arrives. The wait below covers only the
        // time label, because the cost list may never reach four rows, and the total stays at the
        // goods' 22.6.
        TestServer.start().route("api/order/promotion", q -> ShopServer.Reply.error(500, "Internal Server Error", "promotion unavailable"));
        PayActivity pay = startCheckout();
        TestServer.idleUntil(() -> text(pay, R.id.trasport_time_tv).length() > 0);
        assertOrderCostsWhatTheCheckoutShows(pay, "￥22.6");
    }

    @Test
    public void withTwoCouponsTheOrderCostsWhatTheCheckoutShows() {
        savedAddressAndTwoLines();
        // A second, 3-yuan coupon for the same buyer. The wait then accepts four or more cost
        // rows.
        CartFixture.server().coupons.add(map("coupon_id", 2, "user_id", CartFixture.BUYER, "title", "满20减3元", "coupon_price", 3, "coupin_type", "2", "used", false));
        PayActivity pay = startCheckout();
        TestServer.idleUntil(() -> ((LinearLayout) pay.findViewById(R.id.cost_list_layout)).getChildCount() >= 4
                && text(pay, R.id.trasport_time_tv).length() > 0);
        // the order takes one coupon (5 yuan) off the 22.6 of goods
        assertOrderCostsWhatTheCheckoutShows(pay, "￥17.6");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void payIsRefusedWithoutAddressOrTimeUntilBothAreChosen() {
        ShopState st = CartFixture.server();
        // book_time_start is later computed from this same shifted clock, so the expected date
        // agrees with the server's.
        st.clock = Clock.offset(st.clock, Duration.ofHours(13)); // 23:00, the store is closed
        SpUtils.setTimeGuide(context, true);
        CartFixture.serverLine(101, 3);
        PayActivity pay = checkout();
        // With the store closed no slot is preselected, and the label holds a single space.
        assertEquals(" ", text(pay, R.id.trasport_time_tv));

        pay.findViewById(R.id.pay_btn).performClick();
        // No address is saved in this test, so the first refusal is about the address.
        assertEquals("请设置收货地址", ShadowToast.getTextOfLatestToast());

        // The address list is opened for a result. The test builds it from that intent, waits for
        // its two rows, picks the second, and hands the list's result intent back through
        // receiveResult as a real return would.
        pay.findViewById(R.id.no_addr_layout).performClick();
        Intent chooseAddress = shadowOf(pay).getNextStartedActivityForResult().intent;
        ModifyAddressActivity list = Robolectric.buildActivity(ModifyAddressActivity.class, chooseAddress).setup().get();
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list.findViewById(R.id.recycleview);
        TestServer.idleUntil(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        shadowOf(pay).receiveResult(chooseAddress, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("深圳市罗湖区人民南路2号公司前台", text(pay, R.id.addr_tv));

        pay.findViewById(R.id.pay_btn).performClick();
        // Once an address is set, the next refusal is the closed-hours toast.
        assertEquals("非营业时间，请选择预订日期", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.time_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The slot NumberPicker is found relative to the 确定 button: the second child of the first
        // child of the button's parent. setValue(1) picks the second slot.
        NumberPicker slots = (NumberPicker) ((ViewGroup) ((ViewGroup) button(picker.getWindow().getDecorView(), "确定").getParent()).getChildAt(0)).getChildAt(1);
        slots.setValue(1);
        button(picker.getWindow().getDecorView(), "确定").performClick();
        assertTrue(text(pay, R.id.trasport_time_tv).startsWith("明天") && text(pay, R.id.trasport_time_tv).endsWith("：09:00-10:00"));

        payAndWaitForResult(pay);
        Map<String, Object> order = lastOrder();
        // Tomorrow at 09:00 in the server's zone, as epoch seconds, taken from the shifted clock.
        long tomorrowNine = LocalDate.now(st.clock.withZone(st.zone)).plusDays(1).atTime(9, 0).atZone(st.zone).toEpochSecond();
        assertEquals(tomorrowNine, l(order, "book_time_start"));
        // The stored order carries the address picked from the list, under the detailed key.
        assertEquals("深圳市罗湖区人民南路2号公司前台", s((Map<String, Object>) order.get("address"), "detailed"));
    }
}
