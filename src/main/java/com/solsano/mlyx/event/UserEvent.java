package com.solsano.mlyx.event;

/**
 * 用户事件：1 退出登录，2 登录，3 刷新积分
 */
public class UserEvent {
    /**
     * Any int is accepted; only 1, 2 and 3 are defined above.
     */
    public int type;

    public UserEvent(int type) {
        this.type = type;
    }
}
