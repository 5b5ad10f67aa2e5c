/*
 * Tests the store picker behind the category tab's title. A location given through the amap.*
 * system properties decides the default store; picking a store without a delivery region applies
 * it at once, while one with a region first asks in an AlertDialog. Either way the title, the
 * store id saved in SP and the goods list follow the choice. A failed location fix leaves the
 * title with no popup at all.
 */
package com.solsano.mlyx.category;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.util.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The location's stores in the title popup, the delivery-region confirmation, the saved store and its goods. */
@RunWith(RobolectricTestRunner.class)
public class StoreChoiceTest {

    /**
     * The properties are JVM-wide, so they are cleared after each test to keep one test's location
     * out of the next.
     */
    @After
    public void resetLocation() {
        System.clearProperty("amap.latitude");
        System.clearProperty("amap.longitude");
        System.clearProperty("amap.errorCode");
    }

    /**
     * The popup is found as the application's latest PopupWindow, and its store list is returned.
     */
    private static ListView openStorePopup(CategoryTab tab) {
        tab.find(R.id.title_address).performClick();
        PopupWindow popup = shadowOf(CategoryTab.app()).getLatestPopupWindow();
        return (ListView) popup.getContentView().findViewById(R.id.store_list);
    }

    @Test
    public void pickingAStoreSavesItAndReloadsItsGoods() {
        // standing at the east-gate store: it is the nearest, so the server's default
        System.setProperty("amap.latitude", "22.548");
        System.setProperty("amap.longitude", "114.123");
        CategoryTab tab = CategoryTab.open();
        // open waits only for the goods list, so the title, filled once location and store lookup
        // finish, is waited on separately.
        TestServer.idleUntil(() -> tab.title().equals("东门店  营业时间  (08:00-22:00)"));

        ListView stores = openStorePopup(tab);
        // Two stores for this location; row 1 is the one without a delivery region.
        assertEquals(2, stores.getAdapter().getCount());
        android.view.View row = stores.getAdapter().getView(1, null, stores);
        assertEquals("西湖店", CategoryTab.text(row, R.id.store_title));
        assertEquals("营业时间  09:00-21:00", CategoryTab.text(row, R.id.store_bussiness_time));

        // a store without a delivery region is taken at once
        stores.performItemClick(row, 1, 1);
        assertEquals("西湖店  营业时间  (09:00-21:00)", tab.title());
        assertEquals(2, SpUtils.getStoreIdDefault(tab.activity));
        // The goods reload for store 2: one row, whose title carries that store's name.
        TestServer.idleUntil(() -> tab.goodsRows() == 1 && tab.goodsTitle(0).equals("红富士苹果（西湖店）"));

        // one with a region asks first
        stores = openStorePopup(tab);
        // Position 0 is the east-gate store; no row view is passed.
        stores.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("东门街道及周边3公里", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the work posted by the positive button runs before the title
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("东门店  营业时间  (08:00-22:00)", tab.title());
        assertEquals(1, SpUtils.getStoreIdDefault(tab.activity));
        // Back at store 1, the list returns to its four rows.
        TestServer.idleUntil(() -> tab.goodsRows() == 4 && tab.goodsTitle(0).equals("红富士苹果"));
    }

    @Test
    public void aFailedLocationFixBringsNoStores() {
        System.setProperty("amap.errorCode", "12");
        CategoryTab tab = CategoryTab.open();
        // The counter lets idleUntil run 21 rounds, giving any late location or store work time
        // before the check.
        int[] waits = {0};
        TestServer.idleUntil(() -> ++waits[0] > 20);
        tab.find(R.id.title_address).performClick();
        assertNull(shadowOf(CategoryTab.app()).getLatestPopupWindow());
    }
}
