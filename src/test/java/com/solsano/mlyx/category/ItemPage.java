package com.solsano.mlyx.category;

import android.webkit.WebView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.GoodsDetailActivity;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The goods page as the WebView would run it. Robolectric's WebView runs no script, so this plays
 * the page's getattrprice(n) for the "javascript:getattrprice('n')" the activity loaded last: it
 * reads the page's sku object from the server's page and hands it to the activity's "android"
 * interface as the page's script does ('3' shares, any other n reports the sku).
 */
final class ItemPage {
    private ItemPage() {
    }

    static void answer(GoodsDetailActivity activity, String pageUrl, String n) throws Exception {
        WebView web = (WebView) activity.findViewById(R.id.webview);
        // Fails when the activity asked for a different n, so a test cannot answer a call that was
        // never made.
        assertEquals("javascript:getattrprice('" + n + "')", shadowOf(web).getLastLoadedUrl());
        String html;
        try (InputStream in = new URL(pageUrl).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The sku object is the text between "var sku=" (8 characters, hence + 8) and ",share="; a
        // page that lacks either marker makes this substring fail.
        JSONObject sku = new JSONObject(html.substring(html.indexOf("var sku=") + 8, html.indexOf(",share=")));
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        if (n.equals("3")) {
            JSONObject d = new JSONObject();
            // The share call gets only these four keys of the sku.
            for (String k : new String[]{"imgurl", "title", "standard_value", "description"}) d.put(k, sku.get(k));
            call(bridge, "share", d.toString());
        } else {
            call(bridge, "getShopSkuInfo", sku.toString());
        }
        TestServer.idleUntil(() -> true);
    }

    private static void call(Object bridge, String name, String arg) throws Exception {
        // getMethod finds public methods only; setAccessible lets the call through even when the
        // bridge's class is not public.
        Method m = bridge.getClass().getMethod(name, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
    }
}
