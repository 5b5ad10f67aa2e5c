package com.solsano.mlyx.event;

/**
 * 微信支付结果（支付页）：0 成功，-1 失败，-2 取消
 */
public class PayActivityEvent {
    /**
     * Carries the same three codes as OrderInfoWxEvent, for the payment screen.
     */
    public int wxStatus;

    public PayActivityEvent(int wxStatus) {
        this.wxStatus = wxStatus;
    }
}
