package com.solsano.mlyx.event;

/**
 * 主页事件：0 切到购物车，1 刷新购物车角标，2 退出登录，3 回到首页
 */
public class MainEvent {
    /**
     * Public and mutable; any int is accepted, not only the four codes.
     */
    public int type;

    public MainEvent(int type) {
        this.type = type;
    }
}
