/*
 * Drives the goods page from the category list. Each test opens the category tab through
 * CategoryTab, taps a row and builds GoodsDetailActivity from the intent the tab started.
 * Robolectric's WebView runs no script, so after every page action that loads a getattrprice call,
 * ItemPage.answer plays the page's reply through its bridge. The asserts then read the page's
 * count, the local cart row and AppConstants.cartCount. openFromRow fills the tab and pageUrl
 * fields, which the tests reuse to tap the list again and to re-read the same page.
 */
package com.solsano.mlyx.category;

import android.content.Intent;
import android.webkit.WebView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.GoodsDetailActivity;
import com.solsano.mlyx.activity.LoginActivity;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.event.MainEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The goods page opened from a category row, buying from it, its cart icon and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

    /**
     * Kept after openFromRow so a test can still tap the category list while the goods page is
     * open.
     */
    private CategoryTab tab;
    /**
     * ItemPage.answer fetches this URL again on every answer to read the sku, so it must be the
     * URL the page was opened with.
     */
    private String pageUrl;

    /** Taps the first goods row (one apple already in the cart) and opens the page it asks for. */
    private GoodsDetailActivity openFromRow() throws Exception {
        tab = CategoryTab.open();
        // One plus on row 0 puts one apple (goods 101) in the local cart, so the page starts with
        // a count of "1".
        tab.tapInRow(0, R.id.iv_goods_plus);
        tab.goods().performItemClick(tab.goodsRow(0), 0, 0);
        // The tab starts the page for a result, so the intent is taken from the started-for-result
        // record rather than the plain one.
        Intent intent = shadowOf(tab.activity).getNextStartedActivityForResult().intent;
        assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
        pageUrl = intent.getStringExtra("GOODS_URL");
        // Ties row 0 to item 101: the URL must equal the one the server builds for that item.
        assertEquals(CategoryTab.server().state().itemUrl(CategoryTab.server().state().item(101)), pageUrl);
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.webview);
        assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
        // Finishing the page makes the activity load getattrprice('2'), which answer checks as the
        // last loaded URL and then plays.
        shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl);
        ItemPage.answer(detail, pageUrl, "2");
        return detail;
    }

    /**
     * Reads count_tv from the window's decor view, since the counter belongs to the activity's
     * window and not to the WebView.
     */
    private static String count(GoodsDetailActivity detail) {
        return CategoryTab.text(detail.getWindow().getDecorView(), R.id.count_tv);
    }

    @Test
    public void buyingFromThePageChangesTheCart() throws Exception {
        GoodsDetailActivity detail = openFromRow();
        assertEquals("1", count(detail));

        // Each plus or minus reloads getattrprice('2'), so the page must be answered again before
        // the count changes: 1 + 1 = 2, in the local row and in cartCount.
        detail.findViewById(R.id.shop_plus_tv).performClick();
        ItemPage.answer(detail, pageUrl, "2");
        assertEquals("2", count(detail));
        assertEquals(2, (int) CategoryTab.localRow("101").getGoods_number());
        assertEquals(2, AppConstants.cartCount);

        detail.findViewById(R.id.shop_sub_tv).performClick();
        ItemPage.answer(detail, pageUrl, "2");
        assertEquals("1", count(detail));
        assertEquals(1, (int) CategoryTab.localRow("101").getGoods_number());

        // The count opens the same quantity dialog the list uses. The typed value replaces the
        // count (1 becomes 4) with no round trip through the page.
        detail.findViewById(R.id.count_tv).performClick();
        ListQuantitiesTest.typeQuantity("4");
        assertEquals("4", count(detail));
        assertEquals(4, (int) CategoryTab.localRow("101").getGoods_number());
        assertEquals(4, AppConstants.cartCount);
    }

    @Test
    public void minusForGoodsTakenOutOfTheCartMeanwhileLeavesTheCartAsItIs() throws Exception {
        GoodsDetailActivity detail = openFromRow();
        // the page still counts the one apple the list has just taken out again
        tab.tapInRow(0, R.id.iv_goods_minus);
        assertEquals(null, CategoryTab.localRow("101"));

        // The page's minus then shows 0 and does not bring a local row back.
        detail.findViewById(R.id.shop_sub_tv).performClick();
        ItemPage.answer(detail, pageUrl, "2");
        assertEquals("0", count(detail));
        assertEquals(null, CategoryTab.localRow("101"));
    }

    public static class MainEvents {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onEvent(MainEvent event) {
            types.add(event.type);
        }
    }

    @Test
    public void goodsWithoutAnImageListGoInTheCartAndOpenTheirPage() {
        // An empty image list for item 101 is set before the tab opens, so its row is built
        // without an image.
        CategoryTab.server().state().item(101).put("images", new ArrayList<String>());
        tab = CategoryTab.open();
        tab.goods().performItemClick(tab.goodsRow(0), 0, 0);
        Intent intent = shadowOf(tab.activity).getNextStartedActivityForResult().intent;
        assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The intent then carries an empty image URL, and the row's plus still adds one apple.
        assertEquals("", intent.getStringExtra("GOODS_IMG_URL"));
        tab.tapInRow(0, R.id.iv_goods_plus);
        assertEquals(1, (int) CategoryTab.localRow("101").getGoods_number());
    }

    @Test
    public void theCartIconLeadsToLoginOrToTheCartTab() throws Exception {
        GoodsDetailActivity detail = openFromRow();
        // While logged out, the cart icon leads to the login screen.
        detail.findViewById(R.id.add_bucket_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Writes the session into SP while the page stays open, so the next tap sees a signed-in
        // user.
        CategoryTab.login(1);
        MainEvents events = new MainEvents();
        // The subscriber is registered only around the tap and unregistered in finally, so it does
        // not stay on the shared bus for later tests.
        EventBus.getDefault().register(events);
        try {
            detail.findViewById(R.id.add_bucket_btn).performClick();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(MainActivity2.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Exactly one MainEvent, with type 0, is posted along with starting MainActivity2.
        assertEquals(List.of(0), events.types);
    }

    @Test
    public void sharingThePageReportsTheShareResult() throws Exception {
        GoodsDetailActivity detail = openFromRow();
        // The share icon loads getattrprice('3'), which answer plays through the bridge's share
        // method with the sku's image, title, standard value and description.
        detail.findViewById(R.id.header_right_iv).performClick();
        ItemPage.answer(detail, pageUrl, "3");
        // no share app is installed here: the share board reports a cancel
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }
}
