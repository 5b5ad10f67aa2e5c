package com.solsano.mlyx.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.fragment.HomeFragment1;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.widget.GetMoreListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** The home tab as the app opens it: MainActivity2 with HomeFragment1, against the replacement server. */
final class Home {
    final MainActivity2 activity;
    final HomeFragment1 fragment;
    final GetMoreListView list;

    private Home(MainActivity2 activity) {
        this.activity = activity;
        HomeFragment1 f = null;
        // If several home fragments are present, the last one wins; with none, f stays null and
        // the line below throws.
        for (Fragment x : activity.getSupportFragmentManager().getFragments()) {
            if (x instanceof HomeFragment1) f = (HomeFragment1) x;
        }
        fragment = f;
        // The fragment's view has to exist already, which setup() in open() ensures.
        list = (GetMoreListView) f.getView().findViewById(R.id.getmore_lv);
    }

    static ShopServer server() {
        return TestServer.start();
    }

    /** Starts the app's main screen (location already allowed) and waits for the first page of the home feed. */
    static Home open() {
        server();
        new BucketManager(RuntimeEnvironment.getApplication()).cleanCart();
        AppConstants.cartCount = 0;
        // The location permission is granted before the activity is built, as the start-up reads
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Home home = new Home(Robolectric.buildActivity(MainActivity2.class).setup().get());
        TestServer.idleUntil(() -> home.rows() > 0);
        return home;
    }

    /** Signs the user in the way the login screen leaves it: session cookie and user id in SP. */
    static void login(int userId) {
        Context c = RuntimeEnvironment.getApplication();
        String token = "home-test-" + userId;
        // The token put here must match the one in the cookie below.
        server().state().identities.put(token, userId);
        SpUtils.put(c, "_identity", "_identity=" + token + "; path=/");
        SpUtils.put(c, "user_id", String.valueOf(userId));
        SpUtils.put(c, "user_type", shopserver.ShopState.i(server().state().user(userId), "client_type"));
    }

    /** Feed rows (the list's header and footer left out). */
    int rows() {
        ListAdapter a = list.getAdapter();
        // With 1 header, 3 feed rows and 1 footer the adapter counts 5, giving 3.
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view the list shows for feed row i. */
    View row(int i) {
        // Feed row i sits after the header rows in the adapter.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The list's header: banners, notice, menu and promotion grid. */
    View header() {
        // Position 0 is the first header row.
        return list.getAdapter().getView(0, null, list);
    }
}
