package com.solsano.mlyx.category;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.fragment.CategoryFragment;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.widget.GetMoreListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import shopserver.ShopServer;
import shopserver.ShopState;

/** The category tab as the app opens it: MainActivity2's category tab, against the replacement server. */
final class CategoryTab {
    final MainActivity2 activity;

    private CategoryTab(MainActivity2 activity) {
        this.activity = activity;
    }

    /**
     * Every helper reaches the server and its state through this, so a test never has to start it
     * itself.
     */
    static ShopServer server() {
        return TestServer.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the main screen with an empty cart, taps the category tab and waits for its first goods. */
    static CategoryTab open() {
        // The server comes first so the activity's first requests, made during setup(), have a
        // server to reach.
        server();
        // cartCount is a static field and outlives a test, so the local cart and the count are
        // emptied together; a count left behind would break the badge assertions.
        new BucketManager(app()).cleanCart();
        AppConstants.cartCount = 0;
        CategoryTab tab = new CategoryTab(Robolectric.buildActivity(MainActivity2.class).setup().get());
        // The category fragment only exists after this tap, so fragment() returns null before it.
        tab.activity.categoryTab.performClick();
        tab.waitForGoods();
        return tab;
    }

    /** Signs the user in as the login screen leaves it (session cookie, user id and type in SP), with an empty server cart. */
    static void login(int userId) {
        ShopState st = server().state();
        // Both changes are made under the state's monitor, the same lock serverCart reads under.
        synchronized (st) {
            st.identities.put("category-test-" + userId, userId);
            // Drops cart lines left for this buyer by an earlier test, so the login starts with an
            // empty server cart.
            st.carts.removeIf(c -> ShopState.i(c, "buyer_id") == userId);
        }
        // The token must match the key put in identities above; for userId 1 the stored cookie is
        // "_identity=category-test-1; path=/".
        SpUtils.put(app(), "_identity", "_identity=category-test-" + userId + "; path=/");
        SpUtils.put(app(), "user_id", String.valueOf(userId));
        SpUtils.put(app(), "user_type", ShopState.i(st.user(userId), "client_type"));
    }

    /** The server's cart lines of a buyer. */
    static List<Map<String, Object>> serverCart(int buyerId) {
        ShopState st = server().state();
        synchronized (st) {
            // The matching lines are copied while the lock is held so the caller can iterate
            // without it; the maps in the list are still the server's own entries.
            List<Map<String, Object>> l = new java.util.ArrayList<>();
            for (Map<String, Object> c : st.carts) if (ShopState.i(c, "buyer_id") == buyerId) l.add(c);
            return l;
        }
    }

    static ShoppingCart localRow(String goodsId) {
        // Matched by the string goods id; null when the local cart has no such row.
        for (ShoppingCart c : new BucketManager(app()).loadAll()) if (goodsId.equals(c.getGoods_id())) return c;
        return null;
    }

    /** The live category fragment (a new one replaces it when another page is asked for). */
    CategoryFragment fragment() {
        // Old fragments can still sit in the manager while a new one replaces them, so only the
        // one that is added, shown and not being removed counts.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof CategoryFragment && !f.isRemoving() && f.isAdded() && !f.isHidden()) return (CategoryFragment) f;
        return null;
    }

    View find(int id) {
        // Needs a live fragment with a view, and fails otherwise; waitForGoods guarantees both.
        return fragment().getView().findViewById(id);
    }

    ListView groups() {
        return (ListView) find(R.id.lv_group);
    }

    GetMoreListView goods() {
        return (GetMoreListView) find(R.id.lv_detail);
    }

    /** Waits until the goods list is bound (rows, or the empty message). */
    void waitForGoods() {
        // The checks run in this order so each call is made only once the one before it cannot be
        // null; an empty category ends the wait through the footer's text instead of rows.
        TestServer.idleUntil(() -> fragment() != null && fragment().getView() != null && goods().getAdapter() != null
                && (goodsRows() > 0 || footer().equals("暂无商品")));
    }

    int goodsRows() {
        // The footer is an adapter item too: 4 goods plus 1 footer gives a count of 5, and 4 rows.
        return goods().getAdapter() == null ? 0 : goods().getAdapter().getCount() - goods().getFooterViewsCount();
    }

    View goodsRow(int i) {
        // Binds a fresh view on each call, so a row read after a tap must be fetched again to show
        // the change.
        return goods().getAdapter().getView(i, null, goods());
    }

    String goodsTitle(int i) {
        return text(goodsRow(i), R.id.tv_goods_title);
    }

    String footer() {
        ListView l = goods();
        // The footer is taken to be the adapter's last item and a bare TextView.
        return ((TextView) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l)).getText().toString();
    }

    String group(int i) {
        return text(groups().getAdapter().getView(i, null, groups()), R.id.tv_group);
    }

    /** The sub-category tab at position i. */
    TextView subTab(int i) {
        return (TextView) ((LinearLayout) find(R.id.hori_layout)).getChildAt(i);
    }

    String title() {
        return ((TextView) find(R.id.title_address_textview)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a goods row's view (plus, minus or count) as the list shows it. */
    void tapInRow(int row, int id) {
        // The click runs the listeners the adapter set while binding this fresh row view.
        goodsRow(row).findViewById(id).performClick();
    }
}
