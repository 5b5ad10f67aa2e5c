/*
 * Tests OrderListActitity's four status tabs for a signed-in buyer. It checks which orders each
 * tab lists, the row texts, the empty text, paging through GetMoreListView, and that tapping a row
 * opens OrderInfoActivity. It also checks that rebinding a reused row keeps the space between its
 * item images. Orders are created on the test server first and the list is opened afterwards, at
 * the tab index given to openList; the ids helper reads a tab's rows back as order ids.
 */
package com.solsano.mlyx.orders;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.OrderInfoActivity;
import com.solsano.mlyx.activity.OrderListActitity;
import com.solsano.mlyx.domain.OrderListBean;
import com.solsano.mlyx.widget.GetMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.solsano.mlyx.orders.Orders.get;
import static com.solsano.mlyx.orders.Orders.id;
import static com.solsano.mlyx.orders.Orders.list;
import static com.solsano.mlyx.orders.Orders.rows;
import static com.solsano.mlyx.orders.Orders.tab;
import static com.solsano.mlyx.orders.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    @Test
    public void eachTabListsItsStatusGroup() throws Exception {
        int buyer = Orders.signedInBuyer();
        Map<String, Object> waitPay = Orders.place(buyer, 111);
        Map<String, Object> waitReceive = Orders.place(buyer, 200);
        Map<String, Object> finished = Orders.finished(buyer);

        OrderListActitity activity = Orders.openList(1);

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.order_vp)).getCurrentItem());
        // "全部" lists all three orders newest first, the reverse of the order in which they were
        // created.
        assertEquals(List.of(id(finished), id(waitReceive), id(waitPay)), ids(tab(activity, "全部")));
        assertEquals(List.of(id(waitPay)), ids(tab(activity, "待付款")));
        assertEquals(List.of(id(waitReceive)), ids(tab(activity, "待收货")));
        assertEquals(List.of(id(finished)), ids(tab(activity, "已完成")));
        View row = Orders.row(list(tab(activity, "待付款")), 0);
        assertEquals("订单号 : " + get(waitPay, "order_sn"), text(row, R.id.order_sn_tv));
        assertEquals("待付款", text(row, R.id.order_status_tv));
        assertEquals("去付款", text(row, R.id.op_btn));
        assertEquals("共3件商品 实付款 : ", text(row, R.id.order_count_tv));
        assertEquals("￥" + get(waitPay, "real_price"), text(row, R.id.order_price_tv));
        assertEquals(View.GONE, Orders.row(list(tab(activity, "待收货")), 0).findViewById(R.id.opt_layout).getVisibility());
    }

    @Test
    public void aBuyerWithoutOrdersSeesTheEmptyText() {
        Orders.signedInBuyer();
        OrderListActitity activity = Orders.openList(0);
        for (String status : new String[]{"全部", "待付款", "待收货", "已完成"}) {
            // With no orders, every tab shows the empty text and sets its list to GONE.
            assertEquals("您还没有订单", text(tab(activity, status).getView(), R.id.text));
            assertEquals(View.GONE, list(tab(activity, status)).getVisibility());
        }
    }

    @Test
    public void scrollingToTheEndLoadsThePagesThatFollow() throws Exception {
        int buyer = Orders.signedInBuyer();
        // Six orders of the same kind fill the "待收货" tab past its first page of four.
        for (int i = 0; i < 6; i++) Orders.place(buyer, 200);
        OrderListActitity activity = Orders.openList(2);
        GetMoreListView lv = (GetMoreListView) list(tab(activity, "待收货"));
        assertEquals(4, rows(lv).size());

        // getMore is called directly to load the next page; it brings the remaining two, and the
        // footer then reads "没有更多了".
        lv.getMore();
        TestServer.idleUntil(() -> rows(lv).size() == 6);
        assertEquals("没有更多了", footer(lv));
        // Once the last page is in, a further getMore adds nothing.
        lv.getMore();
        TestServer.idleUntil(() -> true);
        assertEquals(6, rows(lv).size());
    }

    @Test
    public void tappingAnOrderOpensItsDetail() throws Exception {
        int buyer = Orders.signedInBuyer();
        Map<String, Object> order = Orders.place(buyer, 111);
        OrderListActitity activity = Orders.openList(1);
        ListView lv = list(tab(activity, "待付款"));

        lv.performItemClick(null, 0, 0);

        Intent intent = Orders.next(activity);
        assertEquals(OrderInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The detail receives the order's id, its number and the tab's status text as ORDER_ID,
        // ORDER_SN and ORDER_STATUS.
        assertEquals(id(order), intent.getIntExtra("ORDER_ID", 0));
        assertEquals(get(order, "order_sn"), intent.getStringExtra("ORDER_SN"));
        assertEquals("待付款", intent.getStringExtra("ORDER_STATUS"));
        // With only one order, position 1 is past its row, so no activity may start.
        lv.performItemClick(null, 1, 1);
        assertNull(Orders.next(activity));
    }

    @Test
    public void aRecycledRowKeepsOneDividerBetweenItsImages() throws Exception {
        int buyer = Orders.signedInBuyer();
        Orders.place(buyer, 111);
        ListView lv = list(tab(Orders.openList(1), "待付款"));
        View row = Orders.row(lv, 0);
        int gap = imageGap(row);
        // the row's view bound again, as the list reuses it when scrolled
        lv.getAdapter().getView(0, row, lv);
        lv.getAdapter().getView(0, row, lv);
        assertEquals(gap, imageGap(row));
    }

    /** The space between a row's first two item images, once laid out on a 360dp screen. */
    private static int imageGap(View row) {
        // An exact width of 1080 pixels and an unspecified height let the row take its natural
        // height; layout() then sets the child positions that getLeft and getRight read.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        RecyclerView images = (RecyclerView) row.findViewById(R.id.item_list);
        // The gap is child 1's left edge minus child 0's right edge, so the row must have at least
        // two images laid out.
        return images.getChildAt(1).getLeft() - images.getChildAt(0).getRight();
    }

    private static List<Integer> ids(android.support.v4.app.Fragment tab) {
        List<OrderListBean> rows = rows(list(tab));
        // Each row bean is mapped to its order id, keeping the list's order.
        return rows.stream().map(OrderListBean::getOrderId).collect(java.util.stream.Collectors.toList());
    }

    private static String footer(ListView lv) {
        // getCount includes the footer, so the last position is the footer view, built fresh from
        // the adapter.
        return ((android.widget.TextView) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getText().toString();
    }
}
