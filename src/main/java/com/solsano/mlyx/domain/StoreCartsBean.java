/*
 * Groups shopping-cart rows under one store for display and checkout, with store title, business
 * hours, minimum consumption and a running total. Callers fill it through setters and attach the
 * ShoppingCart list. The total price is the only value the setters change: it is rounded to two
 * decimals on the way in, so readers never see extra float digits.
 */
package com.solsano.mlyx.domain;

import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.util.DecimalUtils;

import java.util.List;

/**
 * 按店铺分组的购物车
 */
public class StoreCartsBean {
    private int storeId;
    private String storeTitle;
    private String storeBusinessTime;
    /**
     * storeCount is set on its own and is not derived from carts, so the caller keeps it in line
     * with the list.
     */
    private int storeCount;
    /**
     * The minimum consumption stays a string; comparing it against storeTotalPrice means parsing
     * it first.
     */
    private String minConsumption;
    private int type;
    private float storeTotalPrice;
    private List<ShoppingCart> carts;

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getStoreTitle() {
        return storeTitle;
    }

    public void setStoreTitle(String storeTitle) {
        this.storeTitle = storeTitle;
    }

    public String getStoreBusinessTime() {
        return storeBusinessTime;
    }

    public void setStoreBusinessTime(String storeBusinessTime) {
        this.storeBusinessTime = storeBusinessTime;
    }

    public int getStoreCount() {
        return storeCount;
    }

    public void setStoreCount(int storeCount) {
        this.storeCount = storeCount;
    }

    public String getMinConsumption() {
        return minConsumption;
    }

    public void setMinConsumption(String minConsumption) {
        this.minConsumption = minConsumption;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getStoreTotalPrice() {
        return storeTotalPrice;
    }

    public void setStoreTotalPrice(float storeTotalPrice) {
        // Widens to double, rounds half-up through DecimalUtils, then narrows back to float. For
        // example 3.456f is read as about 3.4560000896, rounds to 3.46 and is stored as 3.46f.
        this.storeTotalPrice = (float) DecimalUtils.roundToTwoDecimals(storeTotalPrice);
    }

    public List<ShoppingCart> getCarts() {
        return carts;
    }

    public void setCarts(List<ShoppingCart> carts) {
        // Keeps the caller's list reference; later edits to that list show up here.
        this.carts = carts;
    }
}
