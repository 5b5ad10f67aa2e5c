/*
 * Runs an Alipay payment for one order number. The caller builds the helper with the activity and
 * order number and sets a PayCallback. pay then joins the order fields into a key="value" string,
 * runs the blocking PayTask call on a new thread, and hands the parsed AliPayResult back on the UI
 * thread through the callback.
 */
package com.solsano.mlyx.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.pay.AliPayResult;

/**
 * 支付宝支付：拼订单信息，在子线程调起支付，结果回到主线程
 */
public class AlipayHelper {

    private final Activity activity;
    private final String orderSn;
    /**
     * Must be set before pay returns a result, because the UI-thread runnable calls it without a
     * null check.
     */
    private PayCallback payCallback;

    public interface PayCallback {
        void onPayResult(AliPayResult payResult);
    }

    public AlipayHelper(Activity activity, String orderSn) {
        this.activity = activity;
        this.orderSn = orderSn;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void pay(String subject, String body, String totalPrice) {
        // subject, body and totalPrice go in exactly as given, wrapped in double quotes, so a
        // value containing a quote or ampersand changes how the string splits.
        final String orderInfo = "partner=\"YOUR_ALIPAY_PARTNER\"&seller_id=\"YOUR_ALIPAY_SELLER\""
                + "&out_trade_no=\"" + orderSn + "\"&subject=\"" + subject + "\"&body=\"" + body + "\""
                + "&total_fee=\"" + totalPrice + "\"&notify_url=\"" + ApiUrls.ALIPAY_PAYMENT_URL + "\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        // PayTask.pay blocks until the payment finishes, so it runs on a fresh thread to keep the
        // UI thread free.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String raw = new PayTask(activity).pay(orderInfo, true);
                // Switches back to the activity's UI thread so the callback can update views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payCallback.onPayResult(new AliPayResult(raw));
                    }
                });
            }
        }).start();
    }
}
