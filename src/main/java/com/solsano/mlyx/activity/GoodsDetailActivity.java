/*
 * Shows a product page in a WebView and keeps a native cart stepper (minus, count, plus) in step
 * with it. Cart taps don't read product data directly: a tap records what it wants in
 * pendingMessageType and isPlusAction, then calls the page's getattrprice function, and JSON
 * arriving through the "android" bridge's getShopSkuInfo is tagged with that type and handed to
 * messageHandler on the main thread. The handler either loads the sku fields and current cart
 * count, or adds or removes one unit. Each cart change is written to the local BucketManager
 * store, sent to the server when logged in, added to the shared AppConstants.cartCount and
 * announced on EventBus.
 */
package com.solsano.mlyx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.TitleBaseActivity;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.domain.SearchItemBean;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.event.CategoryEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.widget.QuantityDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页
 */
@SuppressLint("SetJavaScriptEnabled")
public class GoodsDetailActivity extends TitleBaseActivity implements View.OnClickListener {

    /**
     * The what code given to the next reply through getShopSkuInfo; it is set before each call to
     * getattrprice so the handler can tell a sku load (4) from a cart step (MSG_CART_UPDATE).
     */
    private int pendingMessageType;
    /**
     * The sku fields from here to goodsType are filled by parseSkuInfo after a page load and are
     * what showQuantityDialog uses to build a new cart row.
     */
    private int skuId;
    private String itemId;
    private String price;
    private String goodsTitle;
    private String storeId;
    private String imgUrl;
    private String description;
    private String standardValue;
    private String storeTitle;
    private int stock;
    private int goodsType;
    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton addBucketButton;
    private String currentUrl;

    private String shareImgUrl;
    private String shareTitle;
    private String shareText;
    private String shareStandardValue;
    private TextView shopSubView;
    private TextView shopPlusView;
    private TextView countView;
    /**
     * Units of this sku in the local cart, as last read or changed on this screen; plus-steps are
     * checked against stock with it, and minus-steps never take it below zero.
     */
    private int cartCount = 0;
    private BucketManager bucketManager;
    private Bundle intentExtras;
    private SearchItemBean.ItemsBean itemBean;
    /**
     * Chooses add or remove when a MSG_CART_UPDATE reply arrives; the plus and minus taps set it.
     */
    private boolean isPlusAction;
    private int pendingCount = 0;

    public static final String EXTRA_GOODS_URL = "GOODS_URL";
    public static final String EXTRA_GOODS_IMG_URL = "GOODS_IMG_URL";
    public static final String EXTRA_GOODS_TITLE = "GOODS_TITLE";
    public static final String EXTRA_GOODS_TEXT = "GOODS_TEXT";
    public static final String EXTRA_DATA_KEY = "DATA_KEY";
    public static final String EXTRA_DATA_VALUE = "DATA_VALUE";
    public static final int MSG_CART_UPDATE = 0x0002;
    public static final int MSG_PRICE_INFO = 0x0003;

    /**
     * Created with the activity, so messages sent from the JavaScript bridge thread are handled on
     * the main thread, where the count views may be touched.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resultStr = (String) msg.obj;
            LogUtil.e("resultStr : " + resultStr);
            if (msg.what == MSG_CART_UPDATE) {
                if (isPlusAction) {
                    LogUtil.e(" ++++ :" + resultStr);
                    addToCart(resultStr);
                } else {
                    removeFromCart(resultStr);
                    LogUtil.e(" ----- :" + resultStr);
                }
            } else if (msg.what == 4) {
                // sku info requested after the page has finished loading
                parseSkuInfo(resultStr);
            }
        }
    };

    /**
     * Fills the sku fields from the page's JSON and reads this item-and-sku pair's quantity from
     * the local cart; missing keys become 0 or an empty string through optInt and optString. The
     * minus button is only enabled here, never disabled, so at a count of 0 it keeps the disabled
     * state set in initView. A malformed string is logged and leaves earlier field values in
     * place.
     */
    private void parseSkuInfo(String resultStr) {
        try {
            final JSONObject skuObject = new JSONObject(resultStr);
            skuId = skuObject.optInt("sku_id");
            itemId = skuObject.optString("item_id");
            //单价
            price = skuObject.optString("price");
            goodsTitle = skuObject.optString("title");
            storeId = skuObject.optString("store_id");
            imgUrl = skuObject.optString("imgurl");
            description = skuObject.optString("description");
            standardValue = skuObject.optString("standard_value");
            storeTitle = skuObject.optString("store_title");
            stock = skuObject.optInt("stock");
            goodsType = skuObject.optInt("type");
            ShoppingCart cartGoods = bucketManager.findByGoodsID(itemId, skuId);
            if (cartGoods != null) {
                cartCount = cartGoods.getGoods_number();
            } else {
                cartCount = 0;
            }
            if (cartCount > 0) {
                shopSubView.setEnabled(true);
            }
            countView.setText(cartCount + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one unit of the sku described by the reply. Its values are read again from this reply,
     * not from the fields parseSkuInfo filled, and the local names shadow those fields.
     */
    private void addToCart(String resultStr) {
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            int goodsType = jsonObject.optInt("type");
            int userType = SpUtils.getUserType(this);
            // For item type 200 with stored user type 100 nothing is added; a dialog offering a
            // phone call or cancel is shown instead, its text taken from preferences with the
            // string resource as fallback.
            if (goodsType == 200 && userType == 100) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String businessTips = (String) SpUtils.get(getApplicationContext(), "toB_business_tips", getString(R.string._tips_user_type));
                        AlertDialog.Builder builder = new AlertDialog.Builder(GoodsDetailActivity.this)
                                .setCancelable(true).setMessage(businessTips)
                                .setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                Uri.parse("tel:" + "4000000000"));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                        builder.show();
                    }
                });
            } else {
                currentUrl = webView.getUrl();
                int stockCount = jsonObject.optInt("stock");
                // Stock check against the count shown here: with cartCount 3 and stock 3 a toast
                // is shown and nothing changes; with stock 4 the add goes ahead.
                if (cartCount >= stockCount) {
                    ToastUtils2.show(getApplicationContext(), getResources().getString(R.string._low_stocks));
                } else {
                    String skuId = jsonObject.optString("sku_id");
                    String price = jsonObject.optString("price");
                    String goodsTitle = jsonObject.optString("title");
                    String storeId = jsonObject.optString("store_id");
                    String imgUrl = jsonObject.optString("imgurl");
                    String description = jsonObject.optString("description");
                    String standardValue = jsonObject.optString("standard_value");
                    String storeTitle = jsonObject.optString("store_title");
                    int itemId = jsonObject.optInt("item_id");
                    ShoppingCart shoppingCart = new ShoppingCart();
                    shoppingCart.setGoods_id(itemId + "");
                    shoppingCart.setPrice(price);
                    shoppingCart.setFreight("0");
                    shoppingCart.setGoods_imgUrl(imgUrl);
                    shoppingCart.setGoods_original_cost("0");
                    shoppingCart.setGoods_preferential_cost(price);
                    shoppingCart.setGoods_product_standard(standardValue);
                    shoppingCart.setGoods_select(true);
                    // Integer.parseInt throws on an empty or non-numeric store_id or sku_id; the
                    // outer catch logs it before any cart row is written.
                    shoppingCart.setGoods_store_id(Integer.parseInt(storeId));
                    shoppingCart.setSuk_id(Integer.parseInt(skuId));
                    shoppingCart.setPreview_page(currentUrl);
                    shoppingCart.setGoods_store_title(storeTitle);
                    shoppingCart.setGoods_type(goodsType);
                    shoppingCart.setGoods_title(goodsTitle);
                    shoppingCart.setGoods_details(description);
                    shoppingCart.setStock(stockCount);
                    ShoppingCart cartGoods = bucketManager.findByGoodsID(itemId + "", Integer.parseInt(skuId));
                    // A new row starts at one unit; an existing row is raised by one and written
                    // back, so each tap moves the stored quantity by exactly one.
                    if (cartGoods == null) {
                        shoppingCart.setGoods_number(1);
                        //save to db
                        bucketManager.insertOrReplace(shoppingCart);
                    } else {
                        cartGoods.setGoods_number(cartGoods.getGoods_number() + 1);
                        bucketManager.insertOrReplace(cartGoods);
                    }
                    cartCount++;
                    if (cartCount > 0) {
                        shopSubView.setEnabled(true);
                    }
                    countView.setText(cartCount + "");
                    // The app-wide badge count moves with the local one, and MainEvent(1) and
                    // CategoryEvent(1) tell other screens to refresh.
                    AppConstants.cartCount++;
                    EventBus.getDefault().post(new MainEvent(1));
                    EventBus.getDefault().post(new CategoryEvent(1));

                    // Only logged-in users are synced: a new row creates a server cart entry, an
                    // existing row sends its new quantity by cart id.
                    if (SpUtils.isLoggedIn(this)) {
                        if (cartGoods == null) {
                            bucketManager.creatCart(shoppingCart);
                        } else {
                            bucketManager.updateCartNumber(cartGoods.getCart_id(), cartGoods.getGoods_number());
                        }
                    }
                }

            }

        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }

    }

    /**
     * Removes one unit. The shown count and AppConstants.cartCount drop only while cartCount is
     * above 0, so taps at 0 leave them unchanged, yet the refresh events are posted either way.
     */
    private void removeFromCart(String resultStr) {
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            currentUrl = webView.getUrl();
            String skuId = jsonObject.optString("sku_id");
            int itemId = jsonObject.optInt("item_id");
            if (cartCount > 0) {
                cartCount--;
                AppConstants.cartCount--;
                countView.setText(cartCount + "");
                if (cartCount == 0) {
                    shopSubView.setEnabled(false);
                }
            }
            EventBus.getDefault().post(new CategoryEvent(1));
            EventBus.getDefault().post(new MainEvent(1));
            // With no local row for the pair nothing more happens. Otherwise the row's own number
            // is decremented: from 1 it becomes 0 and the row is deleted, from 3 it becomes 2 and
            // is saved.
            ShoppingCart shoppingCart = bucketManager.findByGoodsID(itemId + "", Integer.parseInt(skuId));
            if (shoppingCart == null) {
                return;
            }
            int goodsCount = shoppingCart.getGoods_number() - 1;
            shoppingCart.setGoods_number(goodsCount);
            if (goodsCount <= 0) {
                bucketManager.delete(shoppingCart);
            } else {
                bucketManager.insertOrReplace(shoppingCart);
            }
            // Logged-in users get the new quantity, which may be 0, sent by cart id, followed by a
            // CartEvent.
            if (SpUtils.isLoggedIn(this)) {
                bucketManager.updateCartNumber(shoppingCart.getCart_id(), goodsCount);
                EventBus.getDefault().post(new CartEvent(1));
            }
        } catch (JSONException e) {
            LogUtil.e(e.getMessage());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_detail;
    }

    @Override
    public boolean hasHeaderBar() {
        return false;
    }

    /**
     * Reads the page URL and share defaults from the intent extras, which must be present, sets up
     * the share icon, WebView settings, JavaScript bridge and progress bar, then syncs cookies and
     * loads the page.
     */
    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initView() {
        progressBar = (ProgressBar) findView(R.id.pb_web);
        webView = (WebView) findView(R.id.webview);


        addBucketButton = (ImageButton) findView(R.id.add_bucket_btn);
        bucketManager = new BucketManager(getApplicationContext());
        shopSubView = (TextView) findView(R.id.shop_sub_tv);
        shopSubView.setEnabled(false);
        shopPlusView = (TextView) findView(R.id.shop_plus_tv);
        countView = (TextView) findView(R.id.count_tv);
        intentExtras = getIntent().getExtras();
        currentUrl = intentExtras.getString(EXTRA_GOODS_URL);
        shareImgUrl = intentExtras.getString(EXTRA_GOODS_IMG_URL);
        shareTitle = intentExtras.getString(EXTRA_GOODS_TITLE);
        titleTv.setText("商品详情");
        shareText = intentExtras.getString(EXTRA_GOODS_TEXT);
        rightTv.setVisibility(View.GONE);
        rightIv.setVisibility(View.VISIBLE);
        int dp10 = DensityUtil.dip2px(10.0F);
        rightIv.setPadding(dp10, dp10, dp10, dp10);
        rightIv.setImageResource(R.mipmap.share);
        // The share icon asks the page with argument '3'; the share panel opens when data comes
        // back through JsBridge.share.
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:getattrprice('3')");
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // Exposes JsBridge to page scripts under the name android; onDestroy removes it again.
        webView.addJavascriptInterface(new JsBridge(this), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished load, including in-page navigation, requests sku info tagged 4 so
                // the stepper reflects the sku now shown, and records the URL later saved as a
                // cart row's preview page.
                pendingMessageType = 4;
                LogUtil.e("onPageFinished : " + url);
                webView.loadUrl("javascript:getattrprice('2')");
                currentUrl = url;
                // The count becomes clickable only from the first finished load on, since the
                // quantity dialog builds rows from the sku fields.
                countView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showQuantityDialog();
                    }
                });
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so it reappears for
                // later loads.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {

                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return true;
            }

        });
        // Cookies are set before loadUrl so the first request already carries them.
        syncCookies(getApplicationContext(), currentUrl);
        webView.loadUrl(currentUrl);
        countView.setText(cartCount + "");
    }

    /**
     * Sets this sku's cart quantity to a number entered in the dialog instead of stepping by one;
     * a value above stock is clamped to stock with a toast.
     */
    private void showQuantityDialog() {
        QuantityDialog quantityDialog = new QuantityDialog(this);
        quantityDialog.setOnQuantityConfirmListener(new QuantityDialog.OnQuantityConfirmListener() {
            @Override
            public void onConfirm(int q) {
                ShoppingCart shoppingCart = bucketManager.findByGoodsID(itemId, skuId);
                if (q > stock) {
                    q = stock;
                    ToastUtils2.show(getApplicationContext(), getResources().getString(R.string._low_stocks));
                }
                // change is how far the global badge count moves: q for a new row, otherwise q
                // minus the old number. Example: old 2, entered 5, stock 4 gives q 4 and change 2.
                int change;
                if (shoppingCart == null) {
                    shoppingCart = new ShoppingCart();
                    shoppingCart.setGoods_id(itemId);
                    shoppingCart.setPrice(price);
                    shoppingCart.setFreight("0");
                    shoppingCart.setGoods_imgUrl(imgUrl);
                    shoppingCart.setGoods_original_cost("0");
                    shoppingCart.setGoods_preferential_cost(price);
                    shoppingCart.setGoods_product_standard(standardValue);
                    shoppingCart.setGoods_select(true);
                    shoppingCart.setGoods_store_id(Integer.parseInt(storeId));
                    shoppingCart.setSuk_id(skuId);
                    shoppingCart.setPreview_page(currentUrl);
                    shoppingCart.setGoods_store_title(storeTitle);
                    shoppingCart.setGoods_type(goodsType);
                    shoppingCart.setGoods_title(goodsTitle);
                    shoppingCart.setGoods_details(description);
                    shoppingCart.setStock(stock);
                    shoppingCart.setGoods_number(q);
                    bucketManager.insertOrReplace(shoppingCart);
                    if (SpUtils.isLoggedIn(getApplicationContext())) {
                        bucketManager.creatCart(shoppingCart);
                    }
                    change = q;
                } else {
                    change = (q - shoppingCart.getGoods_number());
                    shoppingCart.setGoods_number(q);
                    bucketManager.insertOrReplace(shoppingCart);
                    if (SpUtils.isLoggedIn(getApplicationContext())) {
                        bucketManager.updateCartNumber(shoppingCart.getCart_id(), q);
                    }
                }
                AppConstants.cartCount += change;
                EventBus.getDefault().post(new MainEvent(1));
                EventBus.getDefault().post(new CategoryEvent(1));
                // Taken from the row after the update, which holds q in both branches.
                cartCount = shoppingCart.getGoods_number();
                countView.setText(q + "");
            }
        });
        quantityDialog.show();
    }

    /**
     * 同步webView的cookie
     *
     * @param context
     * @param url
     */
    public void syncCookies(Context context, String url) {
        // Both values come from preferences with empty-string defaults, and each is passed whole
        // as one cookie string.
        Object phpSessionId = SpUtils.get(context, "PHPSESSID", "");
        String identity = (String) SpUtils.get(context, "_identity", "");
        // createInstance has to run before CookieSyncManager.getInstance at the end, which flushes
        // the cookies to storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Earlier session cookies are cleared before the stored values are set.
        cookieManager.removeSessionCookie();
        // one cookie per call: setCookie reads a single Set-Cookie value
        cookieManager.setCookie(url, "" + phpSessionId);
        cookieManager.setCookie(url, identity);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void initListener() {
        addBucketButton.setOnClickListener(this);
        shopSubView.setOnClickListener(this);
        shopPlusView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Detaches the bridge before the activity is torn down so page scripts can no longer call
        // into it.
        webView.removeJavascriptInterface("android");
        super.onDestroy();
    }

    @Override
    public void initHeader(View view) {
        super.initHeader(view);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back steps through the WebView's history first and only closes the screen when
                // there is nothing to go back to; onBackPressed does the same for the system key.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        rightIv.setImageResource(R.mipmap.share);

    }

    public interface Status {
        int STATUS_NONE = 0x0000;
        int STATUS_PENDING = 0x0001;
        int STATUS_DONE = 0x0002;
    }

    @Override
    public void onClick(View v) {
        // Minus and plus only record the direction and tag the next reply MSG_CART_UPDATE; the
        // cart changes in messageHandler once the page answers through getShopSkuInfo.
        switch (v.getId()) {
            case R.id.shop_sub_tv:
                isPlusAction = false;
                pendingMessageType = MSG_CART_UPDATE;
                webView.loadUrl("javascript:getattrprice('2')");
                break;
            case R.id.shop_plus_tv:
                isPlusAction = true;
                pendingMessageType = MSG_CART_UPDATE;
                webView.loadUrl("javascript:getattrprice('2')");
                break;
            case R.id.add_bucket_btn:
                // Logged-in users go to the main screen with MainEvent(0) posted first; others are
                // sent to login.
                if (SpUtils.isLoggedIn(this)) {
                    Intent toMain = new Intent(this, MainActivity2.class);
                    EventBus.getDefault().post(new MainEvent(0));
                    startActivity(toMain);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    class JsBridge {
        Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void share(String strData) {
            LogUtil.v("share 数据 ：" + strData);
            try {
                JSONObject jsonObject = new JSONObject(strData);
                shareImgUrl = jsonObject.optString("imgurl");
                shareTitle = jsonObject.optString("title");
                shareStandardValue = jsonObject.optString("standard_value");
                // An empty description falls back to the title as share text.
                if (!TextUtils.isEmpty(jsonObject.optString("description"))) {
                    shareText = jsonObject.optString("description");
                } else {
                    shareText = shareTitle;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareGoods();
                    }
                });

            } catch (JSONException e) {
                LogUtil.d(e.getMessage());
            }

        }

        @JavascriptInterface
        public void getShopSkuInfo(String resultStr) {
            // The reply is tagged with the type pending when it arrives, not the one in place when
            // the request was made.
            android.os.Message msg = messageHandler.obtainMessage(pendingMessageType);
            msg.obj = resultStr;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Channels offered in the share panel.
     */
    final SHARE_MEDIA[] shareChannels = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};

    /**
     * Builds a share whose link is the page's current URL and whose image falls back to the
     * launcher icon when no image URL is known; the listener only reports the outcome with a
     * toast.
     */
    public void shareGoods() {
        LogUtil.e("text :" + shareText);
        LogUtil.e("title :" + shareTitle);
        LogUtil.e("imgUrl :" + shareImgUrl);
        LogUtil.e("mWebView.getUrl() :" + webView.getUrl());
        ShareAction shareAction = new ShareAction(GoodsDetailActivity.this)
                .setDisplayList(shareChannels)
                .withText(shareText)
                .withTitle(shareTitle)
                .withTargetUrl(webView.getUrl());
        if (TextUtils.isEmpty(shareImgUrl)) {
            UMImage image = new UMImage(getApplicationContext(), R.mipmap.ic_launcher);
            shareAction.withMedia(image);
        } else {
            UMImage image = new UMImage(getApplicationContext(), shareImgUrl);
            shareAction.withMedia(image);
        }

        shareAction.setListenerList(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtils2.show(getApplicationContext(), getString(R.string._share_success));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtils2.show(getApplicationContext(), "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ToastUtils2.show(getApplicationContext(), "取消分享");
            }
        }).open();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
