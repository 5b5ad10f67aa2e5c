/*
 * Checks the plus, minus and quantity controls on the category list's rows while logged out, so
 * only the local cart row, AppConstants.cartCount and the cart badge change. typeQuantity is also
 * used by GoodsDetailTest for the same quantity dialog.
 */
package com.solsano.mlyx.category;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** "+", "−" and the quantity dialog on the category list's rows (logged out: local cart only). */
@RunWith(RobolectricTestRunner.class)
public class ListQuantitiesTest {

    /**
     * Works on whichever screen showed a dialog last: it fills the quantity field and presses OK.
     */
    static void typeQuantity(String value) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.quantity_edt)).setText(value);
        dialog.findViewById(R.id.quantity_ok_btn).performClick();
    }

    static String badge(CategoryTab tab) {
        return ((TextView) tab.activity.findViewById(R.id.cart_badge_tv)).getText().toString();
    }

    @Test
    public void plusMinusAndQuantityChangeTheLocalCart() {
        CategoryTab tab = CategoryTab.open();
        // The count stays hidden while item 101 is not in the cart.
        assertEquals(View.INVISIBLE, tab.goodsRow(0).findViewById(R.id.tv_goods_count).getVisibility());

        tab.tapInRow(0, R.id.iv_goods_plus);
        tab.tapInRow(0, R.id.iv_goods_plus);
        ShoppingCart row = CategoryTab.localRow("101");
        assertEquals(2, (int) row.getGoods_number());
        // The row stores the sku and price of item 101 as the list got them from the server.
        assertEquals(1011, row.getSuk_id());
        assertEquals("6.80", row.getPrice());
        assertEquals(2, AppConstants.cartCount);
        assertEquals("2", badge(tab));
        // goodsRow builds a fresh view from the adapter, so it shows the state after the taps.
        View shown = tab.goodsRow(0);
        assertEquals("2", CategoryTab.text(shown, R.id.tv_goods_count));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_goods_minus).getVisibility());

        tab.tapInRow(0, R.id.tv_goods_count);
        typeQuantity("5");
        assertEquals(5, (int) CategoryTab.localRow("101").getGoods_number());
        assertEquals(5, AppConstants.cartCount);
        assertEquals("5", badge(tab));
        tab.tapInRow(0, R.id.tv_goods_count);
        // A quantity of 0 is refused: the row keeps 5.
        typeQuantity("0");
        assertEquals(5, (int) CategoryTab.localRow("101").getGoods_number());

        // Setting 1 and then pressing minus removes the row, brings cartCount to 0 and hides minus
        // again.
        tab.tapInRow(0, R.id.tv_goods_count);
        typeQuantity("1");
        tab.tapInRow(0, R.id.iv_goods_minus);
        assertNull(CategoryTab.localRow("101"));
        assertEquals(0, AppConstants.cartCount);
        assertEquals(View.INVISIBLE, tab.goodsRow(0).findViewById(R.id.iv_goods_minus).getVisibility());
    }
}
