/*
 * Robolectric tests of the shipping-address screens against the in-process test server, with buyer
 * 1 logged in before each test. ModifyAddressActivity lists the buyer's addresses; tapping a row,
 * the add button or a row's edit icon drives the flow, and AddAddressActivity is built from the
 * intent the list started. Each test then checks three places: the views, the values written
 * through SpUtils, and the server's address records. Server writes are asynchronous, so checks on
 * server state wait with TestServer.idleUntil instead of asserting at once.
 */
package com.solsano.mlyx.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.AddAddressActivity;
import com.solsano.mlyx.activity.ModifyAddressActivity;
import com.solsano.mlyx.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shopserver.ShopState.i;
import static shopserver.ShopState.s;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private Context context;

    @Before
    public void setUp() {
        // Logging in also resets the shared server, so each test starts from the server's seeded
        // addresses, two of which belong to buyer 1.
        context = CartFixture.loggedIn();
    }

    /**
     * Finds buyer 1's address record whose detailed text matches exactly. It returns null when
     * none matches, which the tests use to prove that an address was never saved or was deleted.
     */
    private static Map<String, Object> serverAddress(String detailed) {
        for (Map<String, Object> a : CartFixture.server().addresses)
            if (i(a, "user_id") == CartFixture.BUYER && detailed.equals(s(a, "detailed"))) return a;
        return null;
    }

    /**
     * Waits until the adapter is attached and every item has a laid-out child view. Only then does
     * getChildAt(n) match adapter position n.
     */
    private static RecyclerView openList(ModifyAddressActivity list) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleview);
        // A bare getChildCount check would already pass at 0 == 0 before any data arrives. The
        // adapter null-check plus the count equality make the wait last until the loaded list is
        // fully drawn.
        TestServer.idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getItemCount());
        return rows;
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns. Any test that later needs the same
     * intent, for receiveResult, must peek it first.
     */
    private static AddAddressActivity editor(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(AddAddressActivity.class, next).setup().get();
    }

    private static void fill(AddAddressActivity editor, String name, String tel, String detail) {
        ((EditText) editor.findViewById(R.id.name_edt)).setText(name);
        ((EditText) editor.findViewById(R.id.tel_edt)).setText(tel);
        ((EditText) editor.findViewById(R.id.addr_detail_edt)).setText(detail);
        // The header's right-hand text acts as the save button, so each fill call is also a save
        // attempt.
        editor.findViewById(R.id.header_right_tv).performClick();
    }

    @Test
    public void choosingAnAddressMakesItDefaultAndReturnsIt() {
        ModifyAddressActivity list = Robolectric.buildActivity(ModifyAddressActivity.class).setup().get();
        RecyclerView rows = openList(list);
        assertEquals(2, rows.getChildCount());
        assertEquals("深圳市罗湖区东门路88号3栋1201", text(rows.getChildAt(0), R.id.user_address_tv));
        // Before any tap, only the first row carries the visible green marker, which marks the
        // current default address.
        assertEquals(android.view.View.VISIBLE, rows.getChildAt(0).findViewById(R.id.green_view).getVisibility());
        assertEquals(android.view.View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.green_view).getVisibility());

        rows.getChildAt(1).performClick();

        // Choosing a row ends the list at once and returns the chosen address in the result
        // intent. It also stores the text and id under the addr_detail and addr_del_id keys.
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("深圳市罗湖区人民南路2号公司前台", result.getStringExtra("USER_ADDR"));
        assertEquals(2, result.getIntExtra("USER_ADDR_ID", 0));
        assertEquals("深圳市罗湖区人民南路2号公司前台", SpUtils.get(context, "addr_detail", ""));
        assertEquals(2, SpUtils.get(context, "addr_del_id", -1));
        // The default flag changes on the server asynchronously. Once the second address reads 1,
        // the next line checks that the first one was cleared to 0, so at most one address stays
        // default.
        TestServer.idleUntil(() -> i(serverAddress("深圳市罗湖区人民南路2号公司前台"), "is_default") == 1);
        assertEquals(0, i(serverAddress("深圳市罗湖区东门路88号3栋1201"), "is_default"));
    }

    @Test
    public void addingAnAddressChecksThePhoneAndShowsTheServersFieldErrors() {
        ModifyAddressActivity list = Robolectric.buildActivity(ModifyAddressActivity.class).setup().get();
        openList(list);
        list.findViewById(R.id.add_address_btn).performClick();
        AddAddressActivity editor = editor(list);

        // The phone has ten digits here. The toast is checked without waiting because this check
        // happens on the client before any request is sent.
        fill(editor, "张三", "1390000000", "深圳市福田区福华路1号");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        // With a valid phone but an empty name, the request reaches the server. The test waits for
        // the server's field error to appear as a toast, and the next line confirms nothing was
        // stored.
        fill(editor, "", "13900000009", "深圳市福田区福华路1号");
        TestServer.idleUntil(() -> "收货人不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(serverAddress("深圳市福田区福华路1号"));

        fill(editor, "张三", "13900000009", "深圳市福田区福华路1号");
        TestServer.idleUntil(editor::isFinishing);
        Map<String, Object> added = serverAddress("深圳市福田区福华路1号");
        assertEquals("张三", s(added, "consignee"));
        assertEquals("张三", SpUtils.get(context, "addr_neme", ""));
        // The stored addr_del_id must equal the id the server assigned to the new record. The -1
        // default would show up here if nothing had been stored.
        assertEquals(i(added, "user_shipping_address_id"), SpUtils.get(context, "addr_del_id", -1));
    }

    @Test
    public void editingAndDeletingFromTheEditScreenUpdateTheList() {
        ModifyAddressActivity list = Robolectric.buildActivity(ModifyAddressActivity.class).setup().get();
        RecyclerView rows = openList(list);

        rows.getChildAt(0).findViewById(R.id.edit_address_iv).performClick();
        // The request is peeked before editor(list) consumes it, because receiveResult later needs
        // this exact intent.
        Intent editRequest = shadowOf(list).peekNextStartedActivityForResult().intent;
        AddAddressActivity editor = editor(list);
        fill(editor, "李美", "13800000001", "深圳市罗湖区东门路99号");
        TestServer.idleUntil(editor::isFinishing);
        // Id 1 after the edit shows the existing record was updated in place rather than added as
        // a new address.
        assertEquals(1, i(serverAddress("深圳市罗湖区东门路99号"), "user_shipping_address_id"));
        // receiveResult hands the editor's result to the list's onActivityResult. Idling the main
        // looper then lets the list redraw before its rows are read.
        shadowOf(list).receiveResult(editRequest, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("深圳市罗湖区东门路99号", text(rows.getChildAt(0), R.id.user_address_tv));
        assertEquals("深圳市罗湖区东门路99号", SpUtils.get(context, "addr_detail", ""));

        rows.getChildAt(1).findViewById(R.id.edit_address_iv).performClick();
        Intent deleteRequest = shadowOf(list).peekNextStartedActivityForResult().intent;
        editor = editor(list);
        // Deleting from the edit screen finishes the editor. The list drops the row only after the
        // editor's result is delivered, so the item count then falls from 2 to 1.
        editor.findViewById(R.id.delete_btn).performClick();
        TestServer.idleUntil(editor::isFinishing);
        assertNull(serverAddress("深圳市罗湖区人民南路2号公司前台"));
        shadowOf(list).receiveResult(deleteRequest, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
