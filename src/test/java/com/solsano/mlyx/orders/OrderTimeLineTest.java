/*
 * Checks the order detail's tracking tab for an order placed on the test server at payment 200. It
 * checks the order number and status header, the timeline rows with the newest first, and the two
 * phone buttons that open the dialer. The test places the order and tags the newest timeline entry
 * with a courier phone, under the server state's lock. It then opens OrderInfoActivity with the
 * status text an order row passes. The timeline's RecyclerView is measured and laid out by hand so
 * its rows exist before they are read by position.
 */
package com.solsano.mlyx.orders;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.OrderInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static com.solsano.mlyx.orders.Orders.get;
import static com.solsano.mlyx.orders.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTimeLineTest {

    @Test
    @SuppressWarnings("unchecked")
    public void trackingListsTheStepsAndDialsTheCourierAndTheStore() throws Exception {
        // Grants CALL_PHONE before the activity exists, so the permission is already held when the
        // phone buttons are tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Map<String, Object> order = Orders.place(Orders.signedInBuyer(), 200);
        // The returned order map is the server's live entry from its orders list, so it is edited
        // under the same state monitor that Orders.get and Orders.set use.
        synchronized (Orders.server().state()) {
            List<Map<String, Object>> line = (List<Map<String, Object>>) order.get("timeline");
            // The last timeline entry is the newest step; only a step with operator_phone shows
            // the courier label and number, so the older step's name view is expected to be GONE.
            line.get(line.size() - 1).put("operator_phone", "13700000009");
        }
        // openDetail returns only once the bottom layout is visible, that is after the detail
        // answer has been bound.
        OrderInfoActivity activity = Orders.openDetail(order, "待收货");
        View page = timeline(activity);
        RecyclerView steps = (RecyclerView) page.findViewById(R.id.timeLiner_recycleView);
        // The timeline adapter is set only after its data arrives, so the looper is idled until
        // then.
        TestServer.idleUntil(() -> steps.getAdapter() != null);
        // A RecyclerView creates no child views until measured and laid out, so getChildAt would
        // return null without these two calls; 480 by 1600 leaves room for both rows.
        steps.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        steps.layout(0, 0, 480, 1600);

        assertEquals("订单号：" + get(order, "order_sn"), text(page, R.id.order_sn_tv));
        assertEquals("待收货", text(page, R.id.order_status_tv));
        // Two steps, 已提交 and 待收货; the server keeps them oldest first, but child 0 is the newest
        // and child 1 the first step.
        assertEquals(2, steps.getAdapter().getItemCount());
        View newest = steps.getChildAt(0), first = steps.getChildAt(1);
        assertEquals("待收货", text(newest, R.id.order_status_tv));
        assertEquals("联系配送小哥：", text(newest, R.id.opreator_name));
        assertEquals("13700000009", text(newest, R.id.opreator_number));
        assertEquals("已提交", text(first, R.id.order_status_tv));
        assertEquals(View.GONE, first.findViewById(R.id.opreator_name).getVisibility());

        newest.findViewById(R.id.opreator_number).performClick();
        Intent dial = Orders.next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000009", dial.getDataString());

        // The store's number comes from the order detail, not from the timeline, so it differs
        // from the courier's.
        assertEquals(View.VISIBLE, page.findViewById(R.id.call_layout).getVisibility());
        page.findViewById(R.id.call_seller).performClick();
        assertEquals("tel:0755-80000001", Orders.next(activity).getDataString());
    }

    /**
     * Returns the view of the first OrderTimeLineFragment among the activity's fragments, and
     * fails the test instead of returning null when there is none.
     */
    private static View timeline(OrderInfoActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof com.solsano.mlyx.fragment.OrderTimeLineFragment) return f.getView();
        throw new AssertionError("no tracking tab");
    }
}
