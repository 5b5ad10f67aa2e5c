/*
 * Carries one public integer code; the constructor accepts any value unchecked.
 */
package com.solsano.mlyx.event;

/**
 * 订单列表事件：0 重新加载
 */
public class OrderListEvent {
    public int type;

    public OrderListEvent(int type) {
        this.type = type;
    }
}
