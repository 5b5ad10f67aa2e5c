package com.solsano.mlyx.event;

/**
 * 订单跟踪可拨打店铺电话
 */
public class TimeLinerEvent {

}
