/*
 * Tests the home feed on a tall screen: the first page's four blocks and their texts, and a
 * further page loaded when the list is scrolled to its end until the footer reads "没有更多了". It also
 * checks the refresh that opening home runs when a user id is stored, both with a session the
 * server knows and without one. scrollToEnd drives paging by selecting the last row and handing
 * the list's scroll listener an idle state.
 */
package com.solsano.mlyx.home;

import android.widget.AbsListView;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.util.SpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The home feed, its paging and the refresh when logged in. A tall screen shows a whole page of the feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeFeedTest {

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsBlocksAndPagesUntilTheLastPage() {
        Home home = Home.open();
        assertEquals(4, home.rows());
        android.view.View shop = home.row(0);
        assertEquals("今日特价", text(shop, R.id.tv_shop_special_name));
        // The shop name is compared with the server's own item 101 rather than with a fixed text.
        assertEquals(home.server().state().item(101).get("title"), text(shop, R.id.tv_shop_name));
        assertEquals("春季水果怎么吃", text(home.row(1), R.id.tv_info_title));
        assertEquals("批发专区", text(home.row(2), R.id.tv_shop_special_name));
        assertEquals("周末亲子采摘节", text(home.row(3), R.id.tv_activity_title));

        scrollToEnd(home);
        // The second page adds three rows, taking the count from 4 to 7; row 5 is one of them.
        TestServer.idleUntil(() -> home.rows() == 7);
        assertEquals("本周菜价走势", text(home.row(5), R.id.info_title_tv));
        TextView footer = (TextView) home.list.getAdapter().getView(home.list.getAdapter().getCount() - 1, null, home.list);
        assertEquals("没有更多了", footer.getText().toString());

        scrollToEnd(home);
        // Nothing should change here, so the looper runs for a fixed second instead of waiting on
        // a condition, and the count must still be 7.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(7, home.rows());
        assertEquals("没有更多了", footer.getText().toString());
    }

    @Test
    public void refreshWhenLoggedInReloadsTheUserFirst() {
        Home.login(1);
        Home home = Home.open();
        // After login, opening home must store the avatar URL under the server's web base, save
        // user 1 in the local database and set store id 1.
        assertEquals(home.server().web() + "img/avatar-1.png", SpUtils.get(RuntimeEnvironment.getApplication(), "avatar", ""));
        assertNotNull(LuoApplication.getDaoSession(home.activity).getUserDao().load(1L));
        assertEquals(1, SpUtils.getStoreIdDefault(home.activity));
    }

    @Test
    public void refreshWhenTheSignInFailsStillLoadsTheFeed() {
        SpUtils.put(RuntimeEnvironment.getApplication(), "user_id", "1"); // signed in, but the server knows no session
        Home home = Home.open();
        PtrFrameLayout ptr = (PtrFrameLayout) home.fragment.getView().findViewById(R.id.ptr_frame);
        // Even though the sign-in failed, the feed must load its first four rows once the
        // pull-to-refresh frame stops refreshing.
        TestServer.idleUntil(() -> !ptr.isRefreshing());
        assertEquals(4, home.rows());
    }

    private static void scrollToEnd(Home home) {
        // Selecting the last adapter position, footer included, moves the list to its end; 100ms
        // of looper time lets it lay out before the scroll listener is told the list came to rest.
        home.list.setSelection(home.list.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        shadowOf(home.list).getOnScrollListener().onScrollStateChanged(home.list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
