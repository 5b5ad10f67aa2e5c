package com.solsano.mlyx.event;

/**
 * 微信支付结果（订单详情）：0 成功，-1 失败，-2 取消
 */
public class OrderInfoWxEvent {
    /**
     * An int rather than a boolean, so cancel and failure stay distinct.
     */
    public int wxStatus;

    public OrderInfoWxEvent(int wxStatus) {
        this.wxStatus = wxStatus;
    }
}
