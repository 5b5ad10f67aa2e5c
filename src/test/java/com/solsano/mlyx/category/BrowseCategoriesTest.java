/*
 * Robolectric tests of the category tab against the test server, driven through the CategoryTab
 * helper. They open the tab, read groups, sub-category tabs and goods rows, and trigger loads by
 * clicks, a simulated scroll stop or a refresh invoked through reflection. They then idle until
 * the expected rows or footer text appear.
 */
package com.solsano.mlyx.category;

import android.graphics.Paint;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category tab: groups, the sub-category strip, goods pages, the empty list, pull to refresh and the toB mode. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCategoriesTest {

    @Test
    public void groupsSubCategoriesAndPages() {
        CategoryTab tab = CategoryTab.open();
        assertEquals(2, tab.groups().getAdapter().getCount());
        assertEquals("新鲜水果", tab.group(0));
        assertEquals("蔬菜蛋品", tab.group(1));
        assertEquals("全部", tab.subTab(0).getText().toString());
        assertEquals("热带水果", tab.subTab(3).getText().toString());

        // first group's "全部": four goods on the first page, with prices (the original struck through)
        assertEquals(4, tab.goodsRows());
        assertEquals("红富士苹果", tab.goodsTitle(0));
        TextView original = (TextView) tab.goodsRow(0).findViewById(R.id.tv_goods_original_cost);
        assertEquals("8.00", original.getText().toString());
        // The original price is drawn with the strike-through paint flag.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("6.80", CategoryTab.text(tab.goodsRow(0), R.id.tv_goods_preferential_cost));

        // the end of the list brings the next page, the last one
        tab.goods().setSelection(tab.goodsRows());
        tab.goods().layout(0, 0, 480, 800);
        shadowOf(tab.goods()).getOnScrollListener().onScrollStateChanged(tab.goods(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestServer.idleUntil(() -> tab.goodsRows() == 6);
        assertEquals("没有更多了", tab.footer());

        // Sub-tab 3 narrows the goods to its single item.
        tab.subTab(3).performClick();
        TestServer.idleUntil(() -> tab.goodsRows() == 1);
        assertEquals("海南香蕉", tab.goodsTitle(0));

        // Position 1 selects the second group, which reloads both the goods and the sub-category
        // strip.
        tab.groups().performItemClick(null, 1, 1);
        TestServer.idleUntil(() -> tab.goodsRows() == 4 && tab.goodsTitle(0).equals("上海青"));
        assertEquals("叶菜", tab.subTab(1).getText().toString());
    }

    @Test
    public void aCategoryWithoutGoodsOfTheStoreSaysSo() {
        // Store 2's goods titles carry the store's name, and sub-tab 3 has no goods there.
        SpUtils.setStoreIdDefault(CategoryTab.app(), 2);
        CategoryTab tab = CategoryTab.open();
        assertEquals("红富士苹果（西湖店）", tab.goodsTitle(0));
        tab.subTab(3).performClick();
        TestServer.idleUntil(() -> tab.footer().equals("暂无商品"));
        assertEquals(0, tab.goodsRows());
    }

    @Test
    public void pullToRefreshWhenLoggedInSignsInFirst() throws Exception {
        CategoryTab.login(1);
        CategoryTab tab = CategoryTab.open();
        PtrFrameLayout frame = (PtrFrameLayout) tab.find(R.id.refresh_layout);
        // mPtrHandler is private, so reflection reaches the handler, and onRefreshBegin is called
        // directly instead of simulating a pull gesture.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
        // Signing in first shows in three places: the avatar URL saved in SpUtils, user 1 stored
        // in the DAO, and store 1 as the default.
        TestServer.idleUntil(() -> !"".equals(SpUtils.get(tab.activity, "avatar", "")));
        assertEquals(CategoryTab.server().web() + "img/avatar-1.png", SpUtils.get(tab.activity, "avatar", ""));
        assertNotNull(LuoApplication.getDaoSession(tab.activity).getUserDao().load(1L));
        assertEquals(1, SpUtils.getStoreIdDefault(tab.activity));
        // the categories are reloaded for the user's store: its own apples only
        TestServer.idleUntil(() -> tab.goodsRows() == 4 && tab.footer().equals("上拉加载更多"));
    }

    /** Begins a pull-to-refresh as the header does and waits until the header is told it is complete. */
    private static void refreshUntilComplete(CategoryTab tab) throws Exception {
        PtrFrameLayout frame = (PtrFrameLayout) tab.find(R.id.refresh_layout);
        // An array, so that the anonymous handler below can set the flag.
        boolean[] complete = {false};
        // The UI handler is added before the refresh begins so the completion call cannot be
        // missed.
        frame.addPtrUIHandler(new PtrUIHandler() {
            public void onUIReset(PtrFrameLayout f) { }
            public void onUIRefreshPrepare(PtrFrameLayout f) { }
            public void onUIRefreshBegin(PtrFrameLayout f) { }
            public void onUIRefreshComplete(PtrFrameLayout f) { complete[0] = true; }
            public void onUIPositionChange(PtrFrameLayout f, boolean underTouch, byte status, PtrIndicator indicator) { }
        });
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
        TestServer.idleUntil(() -> complete[0]);
    }

    @Test
    public void aRefreshWithoutTheServerEnds() throws Exception {
        CategoryTab tab = CategoryTab.open();
        // The server stops after the tab has loaded, and the refresh must still report completion.
        CategoryTab.server().stop();
        refreshUntilComplete(tab);
    }

    @Test
    public void aRefreshWhoseSignInIsRefusedEnds() throws Exception {
        // logged in on the client, but the server knows no session of it
        SpUtils.put(CategoryTab.app(), "user_id", "1");
        refreshUntilComplete(CategoryTab.open());
    }

    @Test
    public void wholesaleModeShowsTheToBCatalogue() {
        CategoryTab tab = CategoryTab.open();
        // openCategoryType200 switches the tab to the wholesale catalogue.
        tab.activity.openCategoryType200(null);
        tab.waitForGoods();
        // "商超批发" until the store list comes, then the default wholesale store
        TestServer.idleUntil(() -> tab.title().equals("批发中心  营业时间  (06:00-18:00)"));
        assertEquals(1, tab.groups().getAdapter().getCount());
        assertEquals("粮油批发", tab.group(0));
        // The wholesale group lists three goods.
        TestServer.idleUntil(() -> tab.goodsRows() == 3);
        assertEquals("东北大米", tab.goodsTitle(0));
    }
}
