/*
 * A mutable per-store total for checkout, with public fields set directly by callers; type is an
 * Integer, so it can be null, and toString prints such a null as "null".
 */
package com.solsano.mlyx.domain;

/**
 * 结算时按店铺统计的已选商品金额
 */
public class Store {
    public int store_id;
    public Integer type;
    public String storeTitle;
    public float storeGoodsPrice;
    public boolean flag;

    @Override
    public String toString() {
        return "Store{store_id=" + store_id + ", type=" + type + ", storeTitle=" + storeTitle
                + ", storeGoodsPrice=" + storeGoodsPrice + ", flag=" + flag + "}";
    }
}
