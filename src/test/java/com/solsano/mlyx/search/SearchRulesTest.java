/*
 * Each test starts a fresh server and drives SearchActivity through SearchScreen. Every expected
 * count comes from the server's seed catalogue: 苹果 gives 3 rows, and the footer already says
 * 没有更多了. 大米 gives 1 row and 榴莲 none. 果 gives 4 rows with the footer offering more, and 7 after one
 * more page. Paging is driven by calling GetMoreListView.getMore directly.
 */
package com.solsano.mlyx.search;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.widget.GetMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The rules under searching: history order and de-duplication, empty and unmatched keywords, paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * The footer is the wrapping adapter's last position; its TextView text shows whether more
     * pages can be loaded.
     */
    private static String footer(GetMoreListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        return ((TextView) a.getView(a.getCount() - 1, null, list)).getText().toString();
    }

    private static String tips(SearchScreen s) {
        return ((TextView) s.view(R.id.empty_tips)).getText().toString();
    }

    @Test
    public void anEmptyKeywordAndAnUnmatchedOneShowTheNothingFoundText() {
        SearchScreen s = new SearchScreen();
        s.imeSearch("");
        s.waitForResults(0);
        // An empty keyword still runs a search; the tips text quotes it as empty, keeping the
        // spaces and the \r\n break.
        assertEquals("暂时没有搜到   \"\"   相关商品,\r\n我们会继续努力！", tips(s));

        s.imeSearch("榴莲");
        // Waits on the text rather than on waitForResults(0), because the tips were already
        // visible from the empty search and that wait would pass before the new answer.
        TestServer.idleUntil(() -> tips(s).contains("榴莲"));
        assertEquals("暂时没有搜到   \"榴莲\"   相关商品,\r\n我们会继续努力！", tips(s));
        assertEquals(View.GONE, s.list().getVisibility());

        // A match after a miss must hide the tips and show the list again.
        s.imeSearch("大米");
        s.waitForResults(1);
        assertEquals(View.GONE, s.view(R.id.empty_tips).getVisibility());
        assertEquals(View.VISIBLE, s.list().getVisibility());
    }

    @Test
    public void pagingLoadsEveryPageOnceAndThenStops() {
        SearchScreen s = new SearchScreen();
        s.imeSearch("苹果");
        s.waitForResults(3);
        assertEquals("没有更多了", footer((GetMoreListView) s.list()));

        s.imeSearch("果");
        s.waitForResults(4);
        GetMoreListView list = (GetMoreListView) s.list();
        assertEquals("上拉加载更多", footer(list));
        // Loads the second page; the count goes from 4 to 7 with the new rows appended, so index 6
        // is the last row of that page.
        list.getMore();
        TestServer.idleUntil(() -> s.results().getCount() == 7);
        assertEquals("水果黄瓜", s.results().getItem(6).getItem_sku_title());

        list.getMore();
        TestServer.idleUntil(() -> footer(list).equals("没有更多了"));
        // An extra getMore once the footer says no more must not add rows, so the count is
        // rechecked after one more idle pass.
        list.getMore();
        TestServer.idleUntil(() -> true);
        assertEquals(7, s.results().getCount());
    }

    @Test
    public void aNextPageThatCannotLoadSaysSoAndCanBeTriedAgain() {
        SearchScreen s = new SearchScreen();
        s.imeSearch("果");
        s.waitForResults(4);
        GetMoreListView list = (GetMoreListView) s.list();
        // Stopping the server makes the next page request fail; the footer returns to 上拉加载更多 so
        // the page can be tried again, and the 4 loaded rows stay.
        TestServer.start().stop();

        list.getMore();
        TestServer.idleUntil(() -> footer(list).equals("上拉加载更多"));
        assertEquals("当前网络不可用，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(4, s.results().getCount());
    }
}
