/*
 * Holds an immutable coupon row: title, amount and type are set once in the constructor, and only
 * amount and type can be read back.
 */
package com.solsano.mlyx.domain;

/**
 * 优惠券（order/promotion）
 */
public class CouponBean {

    private String title;
    /**
     * A whole-number amount, so fractional values cannot be held.
     */
    private int coupon_price;
    private String coupon_type;

    public CouponBean(String title, int coupon_price, String coupon_type) {
        this.title = title;
        this.coupon_price = coupon_price;
        this.coupon_type = coupon_type;
    }

    public int getCoupon_price() {
        return coupon_price;
    }

    public String getCoupon_type() {
        return coupon_type;
    }
}
