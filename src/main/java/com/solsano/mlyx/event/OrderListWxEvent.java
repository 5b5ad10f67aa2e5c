/*
 * Pairs an order-group string with an integer payment status; both public fields are stored
 * unchecked.
 */
package com.solsano.mlyx.event;

/**
 * 微信支付结果（订单列表）：status 为订单分组，wxStatus 0 成功，-1 失败，-2 取消
 */
public class OrderListWxEvent {
    public String status;
    public int wxStatus;

    public OrderListWxEvent(String status, int wxStatus) {
        this.status = status;
        this.wxStatus = wxStatus;
    }
}
