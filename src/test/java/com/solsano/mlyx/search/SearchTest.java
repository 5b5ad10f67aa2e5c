/*
 * Each test starts a fresh server, zeroes AppConstants.cartCount and opens SearchActivity through
 * SearchScreen. Cart changes are checked in two places: directly in the SHOPPING_CART table with
 * storedCount, and through BucketManager. History is read through the HistoryDao. The often-bought
 * tests seed a buyer with a past order in the server state under its lock, then sign that buyer in
 * through the SP user_id key the app reads. In the last test, the server's own cart is then
 * checked after the app syncs.
 */
package com.solsano.mlyx.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.GoodsDetailActivity;
import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.util.SpUtils;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;
import shopserver.ShopState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: history, hot words, suggestions, results, often bought. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * One id keys the seeded user, the past order's buyer_id and the server cart line looked up at
     * the end.
     */
    private static final int BUYER = 951;
    private ShopServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // cartCount is a static the screen updates; zeroing it lets each test expect absolute
        // counts such as 1 and 3.
        AppConstants.cartCount = 0;
    }

    /**
     * History tags and hot-word chips hold a hots_tv, while suggestion rows hold a result_tv;
     * hots_tv is tried first.
     */
    private static String text(View v) {
        TextView tv = v.findViewById(R.id.hots_tv);
        return (tv != null ? tv : (TextView) v.findViewById(R.id.result_tv)).getText().toString();
    }

    /** GOODS_NUMBER as stored in the database (the DAO's cached entities would hide an unsaved change). */
    private int storedCount(String goodsId) {
        // Queries the table with raw SQL so a change the DAO has only cached cannot pass; a
        // missing row counts as 0, which is also what a removed cart line gives.
        android.database.Cursor c = LuoApplication.getDaoSession(context).getDatabase()
                .rawQuery("SELECT GOODS_NUMBER FROM SHOPPING_CART WHERE GOODS_ID=?", new String[]{goodsId});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    @Test
    public void historyIsSavedShownNewestFirstRunsFromATagAndClears() {
        SearchScreen s = new SearchScreen();
        s.imeSearch("苹果");
        s.waitForResults(3);
        // Two searches in order: 苹果 first, then 大米, so 大米 is the newer entry.
        s.imeSearch("大米");
        s.waitForResults(1);

        // A new screen reads history back from the database, newest first: 大米 at index 0, 苹果 at
        // index 1.
        SearchScreen again = new SearchScreen();
        TagFlowLayout tags = again.view(R.id.historys_tag);
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals(2, tags.getChildCount());
        assertEquals("大米", text(tags.getChildAt(0)));
        assertEquals("苹果", text(tags.getChildAt(1)));

        // Running the older tag again moves 苹果 to the front while the stored count stays 2, so a
        // repeated keyword replaces its entry instead of adding a third.
        tags.getChildAt(1).performClick();
        again.waitForResults(3);
        assertEquals("苹果", again.input().getText().toString());
        assertEquals("苹果", text(((TagFlowLayout) again.view(R.id.historys_tag)).getChildAt(0)));
        assertEquals(2, LuoApplication.getDaoSession(context).getHistoryDao().loadAll().size());

        // Clearing empties the history table and hides both the tags and the clear view.
        again.view(R.id.clear_tv).performClick();
        assertTrue(LuoApplication.getDaoSession(context).getHistoryDao().loadAll().isEmpty());
        assertEquals(View.GONE, again.view(R.id.historys_tag).getVisibility());
        assertEquals(View.GONE, again.view(R.id.clearView).getVisibility());
    }

    @Test
    public void hotWordsFillTheChipListAndAChipRunsItsSearch() {
        SearchScreen s = new SearchScreen();
        RecyclerView hots = s.view(R.id.hots_list);
        // Hot words come from the server and bind asynchronously, so the test waits for at least
        // five chips; 苹果 is expected first.
        TestServer.idleUntil(() -> hots.getChildCount() >= 5);
        assertEquals("苹果", text(hots.getChildAt(0)));
        List<String> words = new ArrayList<>();
        for (int i = 0; i < hots.getChildCount(); i++) words.add(text(hots.getChildAt(i)));
        assertTrue(words.toString(), words.contains("大米") && words.contains("鸡蛋"));

        // The click goes to the chip's hots_tv view, and the chip's word becomes the keyword.
        hots.getChildAt(words.indexOf("鸡蛋")).findViewById(R.id.hots_tv).performClick();
        s.waitForResults(1);
        assertEquals("鸡蛋", s.input().getText().toString());
        assertEquals("农家土鸡蛋", s.results().getItem(0).getItem_sku_title());
        // A search run from a chip is also saved as the newest history entry.
        assertEquals("鸡蛋", LuoApplication.getDaoSession(context).getHistoryDao().loadAll().get(0).getKeywords());
    }

    @Test
    public void typingShowsSuggestionsAndATapRunsThatSearch() {
        SearchScreen s = new SearchScreen();
        // Only setText, no IME action: typing alone brings up the suggestion popup.
        s.input().setText("苹");
        // Waits until the application's latest popup is showing and its list has bound at least
        // one row.
        TestServer.idleUntil(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing()
                    && ((RecyclerView) p.getContentView().findViewById(R.id.associate_list)).getChildCount() > 0;
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.associate_list);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) words.add(text(list.getChildAt(i)));
        assertEquals("苹果", words.get(0));
        assertTrue(words.toString(), words.contains("红富士苹果"));

        // Tapping a suggestion searches its full text: the popup closes, the input takes the word,
        // and 2 rows come back with the exact match first.
        list.getChildAt(words.indexOf("红富士苹果")).performClick();
        s.waitForResults(2);
        assertFalse(popup.isShowing());
        assertEquals("红富士苹果", s.input().getText().toString());
        assertEquals("红富士苹果", s.results().getItem(0).getItem_sku_title());
    }

    @Test
    public void resultsRowsChangeTheCartOpenGoodsDetailAndBackHidesThemFirst() {
        SearchScreen s = new SearchScreen();
        s.imeSearch("红富士苹果");
        s.waitForResults(2);
        View row = s.list().getChildAt(0);
        assertEquals("红富士苹果", ((TextView) row.findViewById(R.id.tv_goods_title)).getText().toString());
        // The price shows with two decimals.
        assertEquals("6.80", ((TextView) row.findViewById(R.id.tv_goods_preferential_cost)).getText().toString());

        // BucketManager reads the same cart table the row's buttons write to.
        BucketManager cart = new BucketManager(context);
        row.findViewById(R.id.iv_goods_plus).performClick();
        row.findViewById(R.id.iv_goods_plus).performClick();
        // Each plus writes the cart row at once, with no idling, so two taps store 2 and the row's
        // count shows 2.
        assertEquals(2, storedCount("101"));
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_goods_count)).getText().toString());
        row.findViewById(R.id.iv_goods_minus).performClick();
        assertEquals(1, storedCount("101"));
        // cartCount follows the change: 2 minus 1 leaves 1.
        assertEquals(1, AppConstants.cartCount);
        // A minus at count 1 deletes the cart line instead of storing 0, and the count view turns
        // INVISIBLE, keeping its space in the row.
        row.findViewById(R.id.iv_goods_minus).performClick();
        assertNull(cart.findByGoodsID("101", 1011));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_goods_count).getVisibility());

        // A row click opens GoodsDetailActivity with the item's target_url, which begins with the
        // server's orange() value, and its title.
        s.list().performItemClick(row, 0, 0);
        Intent detail = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(s.results().getItem(0).getTarget_url(), detail.getStringExtra("GOODS_URL"));
        assertTrue(detail.getStringExtra("GOODS_URL").startsWith(server.orange()));
        assertEquals("红富士苹果", detail.getStringExtra("GOODS_TITLE"));

        // The first back only leaves the results and shows the scrollView again; only the second
        // back finishes the activity.
        s.activity.onBackPressed();
        assertFalse(s.resultsShown());
        assertEquals(View.VISIBLE, s.view(R.id.scrollView).getVisibility());
        assertFalse(s.activity.isFinishing());
        s.activity.onBackPressed();
        assertTrue(s.activity.isFinishing());
    }

    @Test
    public void aResultWithoutImagesShowsItsRow() {
        // An empty image list on item 108 must still let its row bind the title.
        synchronized (server.state()) {
            server.state().item(108).put("images", new ArrayList<String>());
        }
        SearchScreen s = new SearchScreen();
        s.imeSearch("鸡蛋");
        s.waitForResults(1);
        assertEquals("农家土鸡蛋", ((TextView) s.list().getChildAt(0).findViewById(R.id.tv_goods_title)).getText().toString());
    }

    @Test
    public void plusOnAResultWithoutStockAddsItWithStock100() {
        synchronized (server.state()) {
            // With stock set to null on the server, a plus still adds one item, and the local cart
            // line stores a stock of 100.
            server.state().item(108).put("stock", null);
        }
        SearchScreen s = new SearchScreen();
        s.imeSearch("鸡蛋");
        s.waitForResults(1);
        s.list().getChildAt(0).findViewById(R.id.iv_goods_plus).performClick();
        assertEquals(1, storedCount("108"));
        assertEquals(100, (int) new BucketManager(context).findByGoodsID("108", 1081).getStock());
    }

    /** BUYER, signed in, has bought 赣南脐橙 and 农家土鸡蛋 before. */
    private void signInABuyerWhoBoughtBefore() {
        // Seeds a past order for BUYER holding item 103 (sku 1031) and item 108 (sku 1081), with
        // deleted at 0; these two products become the often-bought rows.
        ShopState st = server.state();
        synchronized (st) {
            st.users.put(BUYER, ShopState.map("id", BUYER, "username", "often", "client_type", 100));
            List<Map<String, Object>> lines = new ArrayList<>();
            lines.add(ShopState.map("item_id", 103, "sku_id", 1031, "count", 1));
            lines.add(ShopState.map("item_id", 108, "sku_id", 1081, "count", 2));
            st.orders.add(ShopState.map("order_id", 95101, "buyer_id", BUYER, "deleted", 0, "lines", lines));
        }
        // The app reads the signed-in buyer from this preference when it loads often-bought goods.
        SpUtils.put(context, "user_id", String.valueOf(BUYER));
    }

    @Test
    public void aRecycledOftenBoughtRowLeavesTheCheckedOneCounted() {
        signInABuyerWhoBoughtBefore();
        SearchScreen s = new SearchScreen();
        GridView grid = s.view(R.id.offenBuyGvList);
        // One grid row per product in the seeded order, so the grid ends at two children.
        TestServer.idleUntil(() -> grid.getChildCount() == 2);
        Button add = s.view(R.id.add_bukcet_btn);
        View orange = grid.getChildAt(0);
        // Checking a row is what enables the add button.
        orange.performClick();
        assertTrue(add.isEnabled());
        // the orange's view bound again to the unchecked eggs, as a scrolled grid reuses it
        grid.getAdapter().getView(1, orange, grid);
        // The orange stays checked after its view is rebound to the unchecked eggs, so the button
        // must stay enabled.
        assertTrue(add.isEnabled());
    }

    @Test
    public void oftenBoughtGoodsGoToTheCartWithTheChosenCounts() {
        ShopState st = server.state();
        signInABuyerWhoBoughtBefore();
        SearchScreen s = new SearchScreen();
        GridView grid = s.view(R.id.offenBuyGvList);
        TestServer.idleUntil(() -> grid.getChildCount() == 2);
        assertEquals(View.VISIBLE, s.view(R.id.oftenBuy_layout).getVisibility());
        Button add = s.view(R.id.add_bukcet_btn);
        // The add button stays disabled until a row is checked.
        assertFalse(add.isEnabled());
        View orange = grid.getChildAt(0);
        assertEquals("赣南脐橙", ((TextView) orange.findViewById(R.id.tv_shop_name)).getText().toString());

        orange.performClick();
        orange.findViewById(R.id.shop_plus_tv).performClick();
        orange.findViewById(R.id.shop_plus_tv).performClick();
        // After the orange is checked, two plus taps take its amount from 1 to 3.
        assertEquals("3", ((TextView) orange.findViewById(R.id.amount_tv)).getText().toString());
        assertTrue(add.isEnabled());
        add.performClick();

        // Only checked rows are added: the orange is stored with 3, the unchecked eggs not at all,
        // and cartCount becomes 3.
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        BucketManager cart = new BucketManager(context);
        assertEquals(3, storedCount("103"));
        assertNull(cart.findByGoodsID("108", 1081));
        assertEquals(3, AppConstants.cartCount);
        // The local line gets a cart_id above 0 only after the server answers the cart sync, so
        // this wait means the server holds the line.
        TestServer.idleUntil(() -> cart.findByGoodsID("103", 1031).getCart_id() > 0);
        synchronized (st) {
            // Reads the buyer's line from the server's carts under the state lock and expects item
            // 103 with count 3.
            Map<String, Object> line = st.carts.stream().filter(c -> ShopState.i(c, "buyer_id") == BUYER).findFirst().get();
            assertEquals(103, ShopState.i(line, "item_id"));
            assertEquals(3, ShopState.i(line, "count"));
        }
    }
}
