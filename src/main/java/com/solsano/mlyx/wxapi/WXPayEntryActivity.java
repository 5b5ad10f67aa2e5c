/*
 * Receives the WeChat SDK's callbacks, turns a payment response into an EventBus event for the
 * screen that started the payment, then closes. That screen is named by the "WxPay" preference
 * written before paying. PayActivity and OrderInfoActivity each get their own event class. Any
 * other value, including an empty one, goes to OrderListWxEvent with that value attached; every
 * event carries the response's errCode.
 */
package com.solsano.mlyx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solsano.mlyx.event.OrderInfoWxEvent;
import com.solsano.mlyx.event.OrderListWxEvent;
import com.solsano.mlyx.event.PayActivityEvent;
import com.solsano.mlyx.util.SpUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果：按支付前存入的SP "WxPay"（发起支付的页面）通知该页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // Hands the launching intent to the SDK, which calls onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means getIntent returns the new callback rather than the one
        // the activity was first started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String from = (String) SpUtils.get(this, "WxPay", "");
        if ("PayActivity".equals(from)) {
            EventBus.getDefault().post(new PayActivityEvent(resp.errCode));
        } else if ("OrderInfoActivity".equals(from)) {
            EventBus.getDefault().post(new OrderInfoWxEvent(resp.errCode));
        } else {
            // The fallback also carries the empty default when no page name was stored.
            EventBus.getDefault().post(new OrderListWxEvent(from, resp.errCode));
        }
        // The activity closes after posting, whatever the result code was.
        finish();
    }
}
