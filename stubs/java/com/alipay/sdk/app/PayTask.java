// Stand-in for the Alipay SDK (not served; billing): no Alipay app or account is here, so a payment is never
// made: pay() answers unpaid (resultStatus 6001, cancelled by the user; 4001 for an order string without an
// out_trade_no) in the SDK's raw form resultStatus={..};memo={..};result={..}.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Runs on a worker thread, as the SDK asks. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (orderInfo == null || !orderInfo.contains("out_trade_no=")) {
            return "resultStatus={4001};memo={订单参数错误};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
