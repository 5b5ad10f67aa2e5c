/*
 * Carries one integer code, fixed at construction but public and mutable.
 */
package com.solsano.mlyx.event;

/**
 * 购物车事件：1 购物车内容变化，2 地址或登录变化
 */
public class CartEvent {
    public int eventType;

    public CartEvent(int eventType) {
        this.eventType = eventType;
    }
}
