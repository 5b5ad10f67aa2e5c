/*
 * Tests where taps on the home header and feed lead. URL targets start WebViewActivity with URL
 * and TITLE extras, and app targets switch to the category tab with a first-level category
 * selected. The telephone cell asks for CALL_PHONE before dialling, and the main screen's
 * FragmentTabAdapter reports its current tab and tab changes. The helpers wait for the header's
 * two recycler views to fill before a cell is tapped, read each started intent from the activity's
 * shadow, and find the selected category by the green text of its row.
 */
package com.solsano.mlyx.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.WebViewActivity;
import com.solsano.mlyx.adapter.FragmentTabAdapter;
import com.solsano.mlyx.fragment.CategoryFragment;
import com.solsano.mlyx.fragment.DiscoveryFragment;
import com.solsano.mlyx.fragment.UserInfoFragment;
import com.solsano.mlyx.fragment.YajolBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Banners, notices, menu buttons, promotion grid and "更多" open what their type says; the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeTargetsTest {

    private static Intent next(Home home) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // or null.
        return shadowOf(home.activity).getNextStartedActivity();
    }

    private static void assertWebPage(Intent intent, String url) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("URL"));
    }

    private static View header(Home home, int id) {
        View header = home.header();
        // findViewHolderForAdapterPosition only finds laid-out cells, so the header is not handed
        // back until both the menu grid and the promotion grid have children.
        TestServer.idleUntil(() -> ((ViewGroup) header.findViewById(R.id.button_recycleView)).getChildCount() > 0
                && ((ViewGroup) header.findViewById(R.id.promotion_rc)).getChildCount() > 0);
        return header.findViewById(id);
    }

    /** The banner page the user sees after swiping to page i. */
    private static void tapBanner(Home home, int i) {
        // The ViewPager sits two levels inside the banner view, as its first child's first child.
        ViewPager pager = (ViewPager) ((ViewGroup) ((ViewGroup) header(home, R.id.convenientBanner)).getChildAt(0)).getChildAt(0);
        pager.setCurrentItem(i, false);
        TestServer.idleUntil(() -> true);
        // The pager also holds neighbouring pages as children, so the page in view is found as the
        // one whose left edge equals the pager's scroll offset.
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                pager.getChildAt(c).performClick();
                return;
            }
        }
        // This is reached when no child lines up with the scroll offset, so a banner that did not
        // show page i fails the test here.
        throw new AssertionError("banner page " + i + " not shown");
    }

    private static void tapCell(Home home, int recyclerId, int position) {
        RecyclerView rv = (RecyclerView) header(home, recyclerId);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void urlTargetsOpenTheirPageInWebView() {
        Home home = Home.open();
        String web = home.server().web();
        tapBanner(home, 0);
        assertWebPage(next(home), web + "frontend/index.php?r=us%2Fview&slug=new-user");

        tapCell(home, R.id.button_recycleView, 3);
        assertWebPage(next(home), web + "frontend/index.php?r=us%2Fview&slug=tech");

        tapCell(home, R.id.promotion_rc, 1);
        Intent grid = next(home);
        assertWebPage(grid, web + "frontend/index.php?r=us%2Fview&slug=picking-festival");
        assertEquals("亲子采摘节", grid.getStringExtra("TITLE"));

        TextView notice = (TextView) header(home, R.id.idNewsText);
        // The tap waits until the notice shows text starting with "东门店", the notice whose page is
        // expected.
        TestServer.idleUntil(() -> notice.getText().toString().startsWith("东门店"));
        notice.performClick();
        assertWebPage(next(home), web + "frontend/index.php?r=us%2Fview&slug=store-notice");
    }

    /** The first-level category the category tab shows selected, once the tab is up. */
    private static String selectedGroup(Home home) {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found list out.
        ListView[] groups = new ListView[1];
        TestServer.idleUntil(() -> {
            for (Fragment f : home.activity.getSupportFragmentManager().getFragments()) {
                // Only an added, visible CategoryFragment with a view counts; if several match,
                // the last one in the manager's list wins.
                if (f instanceof CategoryFragment && f.isAdded() && !f.isHidden() && f.getView() != null) {
                    groups[0] = (ListView) f.getView().findViewById(R.id.lv_group);
                }
            }
            // The wait ends once the category tab is checked and that fragment's group list has an
            // adapter.
            return home.activity.categoryTab.isChecked() && groups[0] != null && groups[0].getAdapter() != null;
        });
        int green = home.activity.getResources().getColor(R.color.green_ok_color);
        // Each group row is built fresh from the adapter, and the one drawn in green_ok_color is
        // taken as selected; with none green the method returns null, which fails any assertEquals
        // on a name.
        for (int i = 0; i < groups[0].getAdapter().getCount(); i++) {
            TextView t = (TextView) groups[0].getAdapter().getView(i, null, groups[0]).findViewById(R.id.tv_group);
            if (t.getCurrentTextColor() == green) return t.getText().toString();
        }
        return null;
    }

    @Test
    public void appTargetsOpenTheCategoryTabAtTheirCategory() {
        Home home = Home.open();
        tapBanner(home, 2);
        assertEquals("粮油批发", selectedGroup(home));

        // The header lives on the home tab, so the test switches back before tapping the first
        // menu cell.
        home.activity.findViewById(R.id.tab_home).performClick();
        tapCell(home, R.id.button_recycleView, 0);
        assertEquals("新鲜水果", selectedGroup(home));
    }

    @Test
    public void moreOnAShopBlockOpensItsCategory() {
        Home home = Home.open();
        home.row(0).findViewById(R.id.ll_shop_more).performClick();
        assertEquals("新鲜水果", selectedGroup(home));
        // the block's category only: a first page of four of the store's five fruits
        ListView goods = (ListView) home.activity.findViewById(R.id.lv_detail);
        TestServer.idleUntil(() -> goods.getAdapter() != null && goods.getAdapter().getCount() - goods.getFooterViewsCount() == 4);
    }

    @Test
    public void tabsStartedAtAnotherTabGiveItAsCurrent() {
        Home home = Home.open();
        List<YajolBaseFragment> tabs = Arrays.asList(new DiscoveryFragment(), new UserInfoFragment());
        // The last argument, 1, is the tab to start at; the RadioGroup is a new one not attached
        // to any layout.
        FragmentTabAdapter adapter = new FragmentTabAdapter(home.activity, tabs, R.id.main_content, new RadioGroup(home.activity), 1);
        assertSame(tabs.get(1), adapter.getCurrentFragment());
    }

    @Test
    public void switchingTabsTellsTheTabListener() throws Exception {
        Home home = Home.open();
        Field field = MainActivity2.class.getDeclaredField("tabAdapter");
        field.setAccessible(true);
        // told starts at -1 so a listener that never fires fails the check; the array lets the
        // lambda write to it.
        int[] told = {-1};
        ((FragmentTabAdapter) field.get(home.activity)).setOnTabChangeListener((group, checkId, index) -> told[0] = index);
        home.activity.findViewById(R.id.tab_category).performClick();
        assertEquals(1, told[0]);
    }

    @Test
    public void telephoneButtonDialsAfterThePermission() {
        Home home = Home.open();
        tapCell(home, R.id.button_recycleView, 2);
        Intent ask = next(home);
        // Asking for a permission shows up as a started activity with ACTION_REQUEST_PERMISSIONS,
        // naming CALL_PHONE first.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(Manifest.permission.CALL_PHONE, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);

        shadowOf(home.activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the permission is granted in the shadow application, its result is delivered to
        // the fragment by hand, and the dial intent must follow.
        home.fragment.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = next(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
