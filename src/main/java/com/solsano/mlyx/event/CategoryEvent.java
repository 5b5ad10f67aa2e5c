/*
 * The constructor sets only type; addressString stays null unless assigned afterwards.
 */
package com.solsano.mlyx.event;

/**
 * 分类页事件：0 地址变化，1 购物车数量变化
 */
public class CategoryEvent {
    public int type;
    public String addressString;

    public CategoryEvent(int type) {
        this.type = type;
    }
}
