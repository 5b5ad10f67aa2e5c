/*
 * Robolectric tests that drive the account screens reached from the Me tab of MainActivity2
 * against the in-process ShopServer, which setUp starts fresh for each test. Each test clicks real
 * views, types into EditTexts and runs the main looper. It then checks three things: the server's
 * ShopState, local preferences through SpUtils and greenDAO rows, and what the views and toasts
 * show. Helpers open Me, open LoginActivity from its login icon, fill the login fragment and
 * follow started intents one at a time. Several of the rule tests replace a server route or stop
 * the server to force a failure.
 */
package com.solsano.mlyx.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.AboutUsActivity;
import com.solsano.mlyx.activity.FeedBackActivity;
import com.solsano.mlyx.activity.LoginActivity;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.ModifyAddressActivity;
import com.solsano.mlyx.activity.OrderListActitity;
import com.solsano.mlyx.activity.SettingActivity;
import com.solsano.mlyx.activity.WebViewActivity;
import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.User;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;
import shopserver.ShopState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the user does on the account from the Me tab of MainActivity2: sign in, register, reset, Me, avatar, settings, logout, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Reads and writes of its state() happen while holding the state's lock, because the app's
     * HTTP calls reach the server from background threads.
     */
    private ShopServer server;
    /**
     * The Robolectric application; SpUtils and the DAO session are read through it to check local
     * state.
     */
    private Context context;

    @Before
    public void setUp() {
        // Each test gets a new application, so start() gives it a new server with the seeded
        // users, for example 13800000001, unchanged.
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    // ---- what the user does ----

    @Test
    public void signInStoresTheUserMergesTheGuestCartAndFillsMe() {
        // A local guest cart row, item 103 sku 1031 with count 2, is created before signing in;
        // afterwards the server must hold 103 with count 2 and the local row must remain.
        ShoppingCart guest = new ShoppingCart();
        guest.setGoods_id("103");
        guest.setSuk_id(1031);
        guest.setGoods_number(2);
        guest.setGoods_store_id(1);
        guest.setPrice("9.90");
        new BucketManager(context).insertOrReplace(guest);
        ShopState st = server.state();
        synchronized (st) {
            // Drops any seeded cart row of buyer 1 for item 102 and adds one with count 3, so the
            // merge must bring exactly one row for 102 down with count 3.
            st.carts.removeIf(c -> ShopState.i(c, "buyer_id") == 1 && ShopState.i(c, "item_id") == 102);
            st.carts.add(ShopState.map("cart_id", st.nextId("cart"), "buyer_id", 1, "item_id", 102, "sku_id", 1021, "count", 3, "store_id", 1));
        }
        // While signed out, Me shows the login icon.
        MainActivity2 main = openMe();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_iv).getVisibility());

        signIn(main, "13800000001", "123456");

        // The login request must have gone over https.
        assertTrue(server.lastUrl("api/sign-in/login").startsWith("https://"));
        assertEquals("1", SpUtils.get(context, "user_id", ""));
        assertTrue(((String) SpUtils.get(context, "_identity", "")).startsWith("_identity="));
        User user = LuoApplication.getDaoSession(context).getUserDao().load(1L);
        assertEquals("13800000001", user.getPhone_number());
        assertEquals(1, SpUtils.getStoreIdDefault(context));
        // The detailed text of user 1's default address on the server is both stored under
        // addr_detail and shown on the title address button.
        assertEquals(serverDefaultAddress(1), SpUtils.get(context, "addr_detail", ""));
        assertEquals(serverDefaultAddress(1), text(main, R.id.title_address_button));
        // Uploading the guest cart runs asynchronously, so the test polls until the server count
        // for item 103 reaches 2.
        TestServer.idleUntil(() -> serverCartCount(1, 103) == 2);
        assertEquals(2, (int) new BucketManager(context).findByGoodsID("103", 1031).getGoods_number());
        List<ShoppingCart> fromServer = new ArrayList<>();
        // Collects the local rows for goods 102; exactly one row with count 3 means the server row
        // came down once and was not duplicated.
        for (ShoppingCart c : LuoApplication.getDaoSession(context).getShoppingCartDao().loadAll()) if (c.getGoods_id().equals("102")) fromServer.add(c);
        assertEquals(1, fromServer.size());
        assertEquals(3, (int) fromServer.get(0).getGoods_number());
        // The server row for 102 keeps its count of 3, so the merge did not add the local total to
        // it.
        assertEquals(3, serverCartCount(1, 102));
        assertEquals("小美", text(main, R.id.nick_tv));
        assertEquals("13800000001", text(main, R.id.tel_tv));
        // Signing in hides the login icon on Me.
        assertEquals(View.GONE, main.findViewById(R.id.login_iv).getVisibility());
        int points;
        // Points are read under the lock, then the test polls until the point view shows "可用积分："
        // followed by that number, for example "可用积分：120" for 120 points.
        synchronized (server.state()) {
            points = ShopState.i(server.state().users.get(1), "points");
        }
        TestServer.idleUntil(() -> text(main, R.id.point_tv).equals("可用积分：" + points));
    }

    @Test
    public void registerSendsACodeCountsDownAndSignsInTheNewUser() {
        // Register flow: regist_tv swaps the fragment inside LoginActivity, and idle lets that
        // fragment transaction run.
        MainActivity2 main = openMe();
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.regist_tv).performClick();
        idle();
        // newPhone gives a number that is not among the seeded accounts, so registration creates a
        // new user.
        String phone = newPhone();
        type(frag(login, R.id.phone_number_edt), phone);
        frag(login, R.id.verify_code_btn).performClick();
        // The SMS request is asynchronous; its success toast is the signal to go on.
        TestServer.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        TextView codeBtn = (TextView) frag(login, R.id.verify_code_btn);
        // The code button is disabled and its text ends in "s 重新发送" while the countdown runs.
        assertFalse(codeBtn.isEnabled());
        assertTrue(codeBtn.getText().toString().endsWith("s 重新发送"));

        // The protocol link opens WebViewActivity on the service agreement URL with TYPE 3.
        frag(login, R.id.user_protocol_tv).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiUrls.SERVICE_AGREEMENT_URL, page.getStringExtra("URL"));
        assertEquals(3, page.getIntExtra("TYPE", 0));

        // server.lastSmsCode returns the code the server generated for this phone, so the correct
        // code can be typed.
        type(frag(login, R.id.verify_code_edt), server.lastSmsCode(phone));
        type(frag(login, R.id.password_edt), "secret88");
        frag(login, R.id.regist_btn).performClick();
        // A successful registration also signs in and finishes LoginActivity; the login again has
        // to go over https.
        TestServer.idleUntil(login::isFinishing);
        assertTrue(server.lastUrl("api/sign-in/login").startsWith("https://"));

        Map<String, Object> created;
        synchronized (server.state()) {
            created = server.state().userByLogin(phone);
        }
        // The stored user_id must be the id the server gave the new account, and Me and the local
        // user row show the new phone.
        assertEquals(String.valueOf(ShopState.i(created, "id")), SpUtils.get(context, "user_id", ""));
        assertEquals(phone, text(main, R.id.tel_tv));
        assertEquals(phone, LuoApplication.getDaoSession(context).getUserDao().loadAll().get(0).getPhone_number());
    }

    @Test
    public void forgottenPasswordResetLetsOnlyTheNewPasswordIn() {
        // The user is inserted straight into the server state with the old password, then the
        // reset flow is opened from find_pwd_tv.
        String phone = newPhone();
        newUser(phone, "oldpass1");
        MainActivity2 main = openMe();
        LoginActivity login = openLogin(main);
        frag(login, R.id.find_pwd_tv).performClick();
        idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.find_pwd_tv).getVisibility());
        type(frag(login, R.id.phone_number_edt), phone);
        frag(login, R.id.verify_code_btn).performClick();
        TestServer.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(frag(login, R.id.verify_code_edt), server.lastSmsCode(phone));
        type(frag(login, R.id.password_edt), "newpass2");
        frag(login, R.id.regist_btn).performClick();
        // The reset succeeds, and the new password must not appear in the reset request's URL.
        TestServer.idleUntil(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.lastUrl("api/sign-in/reset-passwd-by-phone").contains("newpass2"));
        idle();

        // Afterwards the old password is refused with the server's message and nothing is stored,
        // while the new password signs in.
        submitLogin(login, phone, "oldpass1");
        TestServer.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SpUtils.get(context, "user_id", ""));
        submitLogin(login, phone, "newpass2");
        TestServer.idleUntil(login::isFinishing);
        assertEquals(phone, text(main, R.id.tel_tv));
    }

    @Test
    public void meShowsTheProfileAndItsRowsOpenTheirScreens() {
        // Signs in as the seeded wholesale account 13900000002, whose nickname is 老王批发.
        MainActivity2 main = openMe();
        signIn(main, "13900000002", "wholesale88");
        assertEquals("老王批发", text(main, R.id.nick_tv));

        // The four rows open OrderListActitity with INDEX equal to their place in this array; for
        // example, paying_ll sends INDEX 1.
        int[] rows = {R.id.all_order_rl, R.id.paying_ll, R.id.transporting_ll, R.id.finished_ll};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(i, started(main, OrderListActitity.class).getIntExtra("INDEX", -1));
        }
        // Each click here must start the named screen; started fails the test on any other screen.
        main.findViewById(R.id.address_ll).performClick();
        started(main, ModifyAddressActivity.class);
        main.findViewById(R.id.setting_iv).performClick();
        started(main, SettingActivity.class);
        // The money row opens WebViewActivity with TYPE 4 and user 2's personal_url taken from the
        // local user row.
        main.findViewById(R.id.money_ll).performClick();
        Intent personal = started(main, WebViewActivity.class);
        assertEquals(4, personal.getIntExtra("TYPE", 0));
        assertEquals(LuoApplication.getDaoSession(context).getUserDao().load(2L).getPersonal_url(), personal.getStringExtra("URL"));

        // The reset-password row opens LoginActivity with reset_pwd 1; built with that intent, the
        // screen hides login_tv and labels the button 重置密码.
        main.findViewById(R.id.reset_pwd_ll).performClick();
        Intent reset = started(main, LoginActivity.class);
        assertEquals(1, reset.getIntExtra("reset_pwd", 0));
        LoginActivity resetScreen = Robolectric.buildActivity(LoginActivity.class, reset).setup().get();
        assertEquals(View.GONE, resetScreen.findViewById(R.id.login_tv).getVisibility());
        assertEquals("重置密码", ((TextView) frag(resetScreen, R.id.regist_btn)).getText().toString());

        // The service row uses the number stored from the init config, so the test waits for
        // keyInit400 first; after the confirm dialog, an ACTION_DIAL intent with tel: and that
        // number is started.
        TestServer.idleUntil(() -> !"".equals(SpUtils.get(context, SpUtils.keyInit400, "")));
        main.findViewById(R.id.customservice_ll).performClick();
        confirm();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + SpUtils.get(context, SpUtils.keyInit400, "")), dial.getData());
    }

    @Test
    public void avatarFromTheGalleryIsUploadedToQiniuAndSavedInTheProfile() throws Exception {
        String phone = newPhone();
        // A fresh user is used so that the avatar written to the server state belongs to this test
        // alone.
        int id = newUser(phone, "avatar66");
        MainActivity2 main = openMe();
        signIn(main, phone, "avatar66");

        File photo = pickAvatar(main);
        // The upload ends with the 上传成功 toast.
        TestServer.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        String avatar, key;
        byte[] stored;
        synchronized (server.state()) {
            avatar = ShopState.s(server.state().users.get(id), "avatar");
            // The file key is the last path segment of the avatar URL, for example "1712345.jpg",
            // and it must be digits followed by .jpg.
            key = avatar.substring(avatar.lastIndexOf('/') + 1);
            stored = server.state().uploads.get(key);
        }
        assertTrue(key.matches("\\d+\\.jpg"));
        // The bytes the server stored must equal the picked file's bytes exactly.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored);
        // Me then shows the new avatar as a BitmapDrawable.
        assertTrue(((ImageView) main.findViewById(R.id.user_pro_iv)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void settingsShowAndClearTheImageCacheAndOpenAboutAndTheLicence() throws Exception {
        // Empties the image loader's disk cache, then writes one file of 1536 × 1024 bytes; that
        // is 1.5 MiB, so the cache row must read "1.50M".
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        cache.mkdirs();
        ImageLoader.getInstance().clearDiskCache();
        Files.write(new File(cache, "img-1").toPath(), new byte[1536 * 1024]);
        MainActivity2 main = openMe();
        main.findViewById(R.id.setting_iv).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup().get();
        assertEquals("设置", text(setting, R.id.header_title));
        // The logout button is hidden while signed out.
        assertEquals(View.GONE, setting.findViewById(R.id.exit_btn).getVisibility());
        assertEquals("1.50M", text(setting, R.id.cache_tv));
        // Clearing the cache after the confirm dialog brings the row to "0.00M".
        setting.findViewById(R.id.clear_cache_layout).performClick();
        confirm();
        assertEquals("0.00M", text(setting, R.id.cache_tv));

        // The version row opens the service agreement in WebViewActivity with TYPE 3.
        setting.findViewById(R.id.version_info_layout).performClick();
        Intent licence = started(setting, WebViewActivity.class);
        assertEquals(ApiUrls.SERVICE_AGREEMENT_URL, licence.getStringExtra("URL"));
        assertEquals(3, licence.getIntExtra("TYPE", 0));
        // About shows version 1.01, and its add_us_tv link opens TECH_URL with TYPE 3.
        setting.findViewById(R.id.about_us_layout).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, started(setting, AboutUsActivity.class)).setup().get();
        assertEquals("版本号1.01", text(about, R.id.version_tv));
        about.findViewById(R.id.add_us_tv).performClick();
        Intent tech = started(about, WebViewActivity.class);
        assertEquals(ApiUrls.TECH_URL, tech.getStringExtra("URL"));
        assertEquals(3, tech.getIntExtra("TYPE", 0));
    }

    @Test
    public void logoutClearsTheLocalStateButTheFirstRunKeysAndMeAsksToSignInAgain() {
        // "main" and "version_code" are the first-run keys that logout must keep.
        SpUtils.put(context, "main", 1);
        SpUtils.put(context, "version_code", 2);
        // A local guest cart row makes the cart badge visible after sign-in, so its disappearance
        // after logout can be checked.
        ShoppingCart guest = new ShoppingCart();
        guest.setGoods_id("101");
        guest.setSuk_id(1011);
        guest.setGoods_number(1);
        guest.setGoods_store_id(1);
        guest.setPrice("6.80");
        new BucketManager(context).insertOrReplace(guest);
        MainActivity2 main = openMe();
        signIn(main, "13800000001", "123456");
        TestServer.idleUntil(() -> main.findViewById(R.id.cart_badge_tv).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.setting_iv).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup().get();
        // Logging out needs the confirm dialog; afterwards SettingActivity finishes.
        setting.findViewById(R.id.exit_btn).performClick();
        confirm();

        assertTrue(setting.isFinishing());
        // Logout empties the local cart and the user table, clears user_id and _identity, and
        // leaves the first-run keys as they were.
        assertEquals(0, new BucketManager(context).count());
        assertTrue(LuoApplication.getDaoSession(context).getUserDao().loadAll().isEmpty());
        assertEquals("", SpUtils.get(context, "user_id", ""));
        assertEquals("", SpUtils.get(context, "_identity", ""));
        assertEquals(1, SpUtils.get(context, "main", 0));
        assertEquals(2, SpUtils.get(context, "version_code", 0));
        // Me returns to its signed-out look: no cart badge, the login icon shown, the nickname
        // hidden and the points label reset to 我的积分.
        assertEquals(View.GONE, main.findViewById(R.id.cart_badge_tv).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_iv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nick_tv).getVisibility());
        assertEquals("我的积分", text(main, R.id.point_tv));
        // An order row now leads to LoginActivity instead of the order list.
        main.findViewById(R.id.paying_ll).performClick();
        started(main, LoginActivity.class);
    }

    @Test
    public void feedbackIsPostedAndBlankTextIsRefused() {
        MainActivity2 main = openMe();
        main.findViewById(R.id.setting_iv).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup().get();
        // back_layout on the settings screen is the control that opens FeedBackActivity.
        setting.findViewById(R.id.back_layout).performClick();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, started(setting, FeedBackActivity.class)).setup().get();
        // The server's feedback count is taken first, so the new entry can be found at that index.
        int before = feedbackCount();

        // Text made only of spaces is refused: "请输入内容" appears somewhere in the window and the
        // screen stays open.
        type(feedback.findViewById(R.id.feedback_content_edt), "   ");
        feedback.findViewById(R.id.submit_btn).performClick();
        idle();
        assertTrue(hasText(feedback.getWindow().getDecorView(), "请输入内容"));
        assertFalse(feedback.isFinishing());

        type(feedback.findViewById(R.id.feedback_content_edt), "配送很快，苹果很新鲜");
        // Valid text is posted, the screen finishes with the 您的反馈已提交 toast, and the server holds
        // exactly one more entry.
        feedback.findViewById(R.id.submit_btn).performClick();
        TestServer.idleUntil(feedback::isFinishing);
        assertEquals("您的反馈已提交", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            assertEquals(before + 1, server.state().feedbacks.size());
            Map<String, Object> sent = server.state().feedbacks.get(before);
            assertEquals("配送很快，苹果很新鲜", sent.get("content"));
            // The client source type reaches the server as the string "20", not as a number.
            assertEquals("20", sent.get("client_source_type"));
        }
    }

    // ---- rules underneath ----

    @Test
    public void wrongPasswordShowsTheServerMessageAndAnEmptyFieldSendsNothing() {
        // A username of only spaces is refused on the spot with the empty-field toast.
        MainActivity2 main = openMe();
        LoginActivity login = openLogin(main);
        submitLogin(login, "   ", "123456");
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());

        // A wrong password shows the server's message; LoginActivity stays open and neither
        // user_id nor the cookie is stored.
        submitLogin(login, "13800000001", "12345x");
        TestServer.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", SpUtils.get(context, "user_id", ""));
        assertEquals("", SpUtils.get(context, "_identity", ""));
    }

    @Test
    public void aWrongSmsCodeOrAShortPhoneCreatesNoAccount() {
        MainActivity2 main = openMe();
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.regist_tv).performClick();
        idle();
        // A ten-digit phone is refused locally with 手机号输入有误, and the server records no code for
        // it.
        type(frag(login, R.id.phone_number_edt), "1370000123");
        frag(login, R.id.verify_code_btn).performClick();
        assertEquals("手机号输入有误", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("1370000123"));

        String phone = newPhone();
        type(frag(login, R.id.phone_number_edt), phone);
        frag(login, R.id.verify_code_btn).performClick();
        TestServer.idleUntil(() -> server.lastSmsCode(phone) != null);
        // Picks a code that differs from the real one: if the server sent 000000 the test types
        // 111111, otherwise 000000.
        String wrong = server.lastSmsCode(phone).equals("000000") ? "111111" : "000000";
        type(frag(login, R.id.verify_code_edt), wrong);
        type(frag(login, R.id.password_edt), "secret88");
        frag(login, R.id.regist_btn).performClick();
        // The server's refusal toast is shown, the screen stays open, and no account or user_id is
        // created.
        TestServer.idleUntil(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        synchronized (server.state()) {
            assertNull(server.state().userByLogin(phone));
        }
        assertEquals("", SpUtils.get(context, "user_id", ""));
    }

    @Test
    public void aRefusedAvatarUploadSaysSoAndClosesTheDialog() throws Exception {
        // Puts in a 401 JSON reply for the route with an empty path; sign-in still has to finish,
        // and the upload must end with 上传失败 and its dialog closed.
        server.route("", q -> ShopServer.Reply.json(401, ShopState.map("error", "bad token")));
        String phone = newPhone();
        newUser(phone, "avatar66");
        MainActivity2 main = openMe();
        signIn(main, phone, "avatar66");

        pickAvatar(main);
        TestServer.idleUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signInWithTheServerDownSaysSoAndClosesTheDialog() {
        MainActivity2 main = openMe();
        LoginActivity login = openLogin(main);
        // The server is stopped after the login screen opens, so the click's request cannot
        // connect; the progress dialog must close with the network toast while the screen stays
        // open.
        server.stop();
        submitLogin(login, "13800000001", "123456");
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("当前网络不可用，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aFailedProfileCheckAfterSignInClosesTheDialog() {
        // Only the profile check answers unauthorized; the dialog closes, the screen stays open
        // and no user_id is stored.
        server.route("api/sign-in/index", q -> ShopServer.Reply.unauthorized());
        MainActivity2 main = openMe();
        LoginActivity login = openLogin(main);
        submitLogin(login, "13800000001", "123456");
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertEquals("", SpUtils.get(context, "user_id", ""));
    }

    @Test
    public void signInFinishesWhenTheServerCartHasNoItemsArray() {
        // The cart list answers with _meta only and no items array; sign-in must still finish,
        // since the helper waits for LoginActivity to close.
        server.route("api/cart/index", q -> ShopServer.Reply.json(ShopState.map("_meta", ShopState.map("totalCount", 0))));
        MainActivity2 main = openMe();
        signIn(main, "13800000001", "123456");
        assertEquals("1", SpUtils.get(context, "user_id", ""));
    }

    @Test
    public void signInFinishesAndClosesTheDialogWhenTheAddressesFail() {
        // The default-address call answers 500; sign-in still finishes, the dialog closes and
        // user_id is stored.
        server.route("api/user-shipping-address/get-defaultget", q -> ShopServer.Reply.error(500, "Internal Server Error", "down"));
        MainActivity2 main = openMe();
        signIn(main, "13800000001", "123456");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", SpUtils.get(context, "user_id", ""));
    }

    // ---- helpers ----

    private MainActivity2 openMe() {
        // setup runs create, start and resume; clicking the user tab and idling shows Me.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.tab_user).performClick();
        idle();
        return main;
    }

    private LoginActivity openLogin(MainActivity2 main) {
        // Robolectric only records started intents, so the recorded intent is built into a real
        // LoginActivity.
        main.findViewById(R.id.login_iv).performClick();
        return Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();
    }

    private void signIn(MainActivity2 main, String phone, String password) {
        LoginActivity login = openLogin(main);
        submitLogin(login, phone, password);
        // Waits until LoginActivity finishes, then idles so MainActivity2 handles the work already
        // posted to the main looper.
        TestServer.idleUntil(login::isFinishing);
        idle();
    }

    private static void submitLogin(LoginActivity login, String phone, String password) {
        // The login fields live in the fragment inside fl_register_login, so they are found
        // through frag.
        type(frag(login, R.id.et_login_username), phone);
        type(frag(login, R.id.et_login_password), password);
        frag(login, R.id.bt_login).performClick();
    }

    /** Picks a photo from the gallery for the avatar on Me and crops it, which starts the upload to Qiniu. */
    private File pickAvatar(MainActivity2 main) throws Exception {
        // the device's DNS server: the Qiniu SDK resolves its upload host itself, the server answers from the hosts setting
        ShadowSystemProperties.override("net.dns1", server.address().getAddress().getHostAddress());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A blank 40×40 JPEG written at quality 90 to the cache directory serves as the picked
        // photo; its bytes are what the upload must match.
        File photo = new File(context.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        main.findViewById(R.id.user_pro_iv).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the first item of the choice dialog, which must start an ACTION_GET_CONTENT pick
        // for a result.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Returns the photo's file URI as the pick result; the app then starts a crop, which is
        // answered with RESULT_OK and no data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return photo;
    }

    private static View frag(LoginActivity login, int id) {
        // Looks up a view inside the fragment shown in fl_register_login rather than in the
        // activity's own layout.
        return login.getSupportFragmentManager().findFragmentById(R.id.fl_register_login).getView().findViewById(id);
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Consumes the next recorded started intent, so calls must follow the order in which
        // screens were started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Clicks the positive button of the latest dialog, then idles so its action runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /**
     * Returns the TextView's current text as a plain String.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean hasText(View v, String text) {
        // Searches depth-first for a TextView whose text equals the given string exactly; a
        // TextView that doesn't match is not searched further.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void idle() {
        // Runs only tasks that are already due, without moving the clock, unlike
        // TestServer.idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String newPhone() {
        // Appends the current microseconds modulo 10^8, padded to eight digits; for example,
        // 123456789012 μs gives "13756789012", an 11-digit number starting with 137.
        return "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    private int newUser(String phone, String password) {
        ShopState st = server.state();
        synchronized (st) {
            // Takes the next user id and inserts the account directly into the server state, with
            // client type 100, default store 1, zero balance and zero points.
            int id = st.nextId("user");
            Map<String, Object> u = ShopState.map("id", id, "username", phone, "phone_number", phone, "nickname", "用户" + id,
                    "client_type", 100, "store_id_default", 1, "balance", "0.00", "points", 0);
            // The password goes through setPassword instead of being put into the map directly.
            st.setPassword(u, password);
            st.users.put(id, u);
            return id;
        }
    }

    private int serverCartCount(int buyer, int item) {
        synchronized (server.state()) {
            for (Map<String, Object> c : server.state().carts) {
                // Returns the count of the first matching cart row, or 0 when the buyer has no row
                // for that item.
                if (ShopState.i(c, "buyer_id") == buyer && ShopState.i(c, "item_id") == item) return ShopState.i(c, "count");
            }
        }
        return 0;
    }

    private String serverDefaultAddress(int user) {
        synchronized (server.state()) {
            for (Map<String, Object> a : server.state().addresses) {
                // Returns the detailed text of the user's first address marked as default, or null
                // when there is none.
                if (ShopState.i(a, "user_id") == user && ShopState.i(a, "is_default") == 1) return ShopState.s(a, "detailed");
            }
        }
        return null;
    }

    private int feedbackCount() {
        // Read under the state's lock, like every other read of the server state here.
        synchronized (server.state()) {
            return server.state().feedbacks.size();
        }
    }
}
