/*
 * Tests WebViewActivity built from an intent carrying URL, TITLE and TYPE extras. It checks that
 * the activity loads the URL with the login's session cookies set, and walks back through the
 * page's history before finishing. It also checks that a cancelled file choice reaches the page as
 * null, and that the page's share script leads through android.share to a toast. Type 3 opens
 * without a visible share icon.
 */
package com.solsano.mlyx.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.WebViewActivity;
import com.solsano.mlyx.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebViewActivity opens the page it is given, walks back through it, and shares it through the page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private static WebViewActivity open(String url, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", "page");
        intent.putExtra("TYPE", type);
        // setup() takes the activity through create, start and resume, so the page load has
        // already been asked for when it returns.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebViewActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    /** The page's info('3'): it hands its share object to android.share(JSON). */
    private static String pageShareJson(String url) throws Exception {
        // The page is fetched straight from the test server, so the share JSON is whatever the
        // served page holds.
        try (InputStream in = new URL(url).openStream()) {
            // The lazy match takes the first "share={...};" on one line, since . does not match
            // line breaks; the group is the object with its braces.
            Matcher m = Pattern.compile("share=(\\{.*?\\});").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    @Test
    public void opensThePageWithTheSessionAndGoesBackThroughIt() {
        Home.login(1);
        String page = Home.server().web() + "frontend/index.php?r=us%2Fview&slug=new-user";
        WebViewActivity a = open(page, 1);
        assertEquals(page, web(a).getLastLoadedUrl());
        // The login's identity cookie must be in the cookie store for the page's URL by the time
        // the activity is up.
        assertTrue(CookieManager.getInstance().getCookie(page).contains("_identity=home-test-1"));

        // the page loads, then the user follows a link on it
        web(a).pushEntryToHistory(page);
        web(a).pushEntryToHistory(Home.server().web() + "frontend/index.php?r=us%2Fview&slug=tech");
        // With two history entries, the first back goes back in the page and leaves the activity
        // open; the second, with one entry left, finishes it.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(1, web(a).getGoBackInvocations());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bothSessionCookiesOfTheLoginReachThePage() {
        Home.login(1);
        // the session cookie as the app keeps it from the server's answers
        SpUtils.put(RuntimeEnvironment.getApplication(), "PHPSESSID", "PHPSESSID=home-session;");
        String page = Home.server().web() + "frontend/index.php?r=us%2Fview&slug=new-user";
        open(page, 1);
        String cookies = CookieManager.getInstance().getCookie(page);
        // The cookie string doubles as the failure message, so a missing cookie shows what was
        // actually set.
        assertTrue(cookies, cookies.contains("PHPSESSID=home-session"));
        assertTrue(cookies, cookies.contains("_identity=home-test-1"));
    }

    @Test
    public void cancellingThePagesFileChooserHandsThePageNoFile() {
        WebViewActivity a = open(Home.server().web() + "frontend/index.php?r=us%2Fview&slug=new-user", 1);
        List<Uri[]> chosen = new ArrayList<>();
        // The callback collects whatever Uri array the page would receive; no FileChooserParams
        // are passed.
        web(a).getWebChromeClient().onShowFileChooser((WebView) a.findViewById(R.id.webview), chosen::add, null);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // Cancelling the chooser must call the callback exactly once, with null.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }

    @Test
    public void shareRunsThePageScriptWhichReachesTheShareService() throws Exception {
        Home.server();
        String page = Home.server().web() + "frontend/index.php?r=us%2Fview&slug=points-day";
        WebViewActivity a = open(page, 2);
        a.findViewById(R.id.share_iv).performClick();
        // The share icon loads a javascript: URL that calls info('3') in the page rather than
        // sharing on its own.
        assertEquals("javascript:info('3')", web(a).getLastLoadedUrl());

        Object android = web(a).getJavascriptInterface("android");
        Method share = android.getClass().getMethod("share", String.class);
        // setAccessible lets the call through even if the interface object's class is not public.
        share.setAccessible(true);
        share.invoke(android, pageShareJson(page));
        TestServer.idleUntil(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void legalAndProfilePagesHaveNoShareIcon() {
        // With TYPE 3 the share icon is INVISIBLE, which keeps its space in the layout, rather
        // than GONE.
        assertEquals(View.INVISIBLE, open(Home.server().web() + "frontend/index.php?r=us%2Fview&slug=tech", 3)
                .findViewById(R.id.share_iv).getVisibility());
    }
}
