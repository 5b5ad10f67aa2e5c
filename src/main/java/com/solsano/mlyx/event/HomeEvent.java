/*
 * The constructor sets only type; addressString stays null unless assigned afterwards.
 */
package com.solsano.mlyx.event;

/**
 * 首页事件：1 地址变化，2 刷新
 */
public class HomeEvent {
    public int type;
    public String addressString;

    public HomeEvent(int type) {
        this.type = type;
    }
}
