/*
 * Robolectric tests of the app's start against the test shop server, which setUp starts fresh for
 * each test. They cover the splash moving on to MainActivity2, a start with a stored sign-in that
 * writes the local user from the server's answer, and MainActivity2 storing the server's init
 * config. signIn is public and static so that other test classes can reuse it.
 */
package com.solsano.mlyx;

import android.content.Context;
import android.content.Intent;

import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.SplashActivity;
import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.db.User;
import com.solsano.mlyx.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Context context;

    @Before
    public void setUp() {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // version_code 2 is stored before each test; with it present, the splash test expects
        // MainActivity2 to come next rather than the intro.
        SpUtils.put(context, "version_code", 2);
    }

    /** Signs in on the server as the app would and returns the _identity cookie it sets. */
    public static String signIn(String phone, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.LOGIN_URL).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is a form with LoginForm[identity] and LoginForm[password], the brackets
            // written as %5B and %5D; phone and password are appended as given, without encoding.
            out.write(("LoginForm%5Bidentity%5D=" + phone + "&LoginForm%5Bpassword%5D=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Fails the calling test at once unless the server accepts the login with status 200.
        assertEquals(200, c.getResponseCode());
        // Returns the raw Set-Cookie header value as the server sent it.
        return c.getHeaderField("Set-Cookie");
    }

    @Test
    public void splashLeadsToMainActivity2AfterItsDelay() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Nothing has started yet, because the splash's move on waits for its delay.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Two seconds of looper time let the delayed start run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        // The splash also finishes itself after starting the next screen.
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void loggedInStartStoresTheUserFromSignInIndex() throws Exception {
        // A user id and a real cookie from the server are stored first, so the splash starts in
        // the signed-in state.
        SpUtils.put(context, "user_id", "1");
        SpUtils.put(context, "_identity", signIn("13800000001", "123456"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls until the server's profile answer has been saved as user row 1 in greenDAO.
        TestServer.idleUntil(() -> LuoApplication.getDaoSession(context).getUserDao().load(1L) != null);
        User user = LuoApplication.getDaoSession(context).getUserDao().load(1L);
        assertEquals("13800000001", user.getPhone_number());
        // User type and default store are expected to come from the same profile answer.
        assertEquals(100, SpUtils.getUserType(context));
        assertEquals(1, SpUtils.getStoreIdDefault(context));
    }

    @Test
    public void mainActivity2StoresConfigInit() {
        Robolectric.buildActivity(MainActivity2.class).setup();
        // A non-empty keyInit400 is used as the sign that the init answer has been stored.
        TestServer.idleUntil(() -> !"".equals(SpUtils.get(context, SpUtils.keyInit400, "")));
        // start() returns this test's server because the application has not changed, so its
        // config is the one the app read.
        Object status = TestServer.start().state().config.get("business_status");
        assertEquals(status, SpUtils.get(context, SpUtils.businessStatus, ""));
    }
}
