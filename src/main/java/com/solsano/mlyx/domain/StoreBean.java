package com.solsano.mlyx.domain;

/**
 * One store of the store/index answer.
 */
public class StoreBean
{

    /**
     * store_id stays 0 when not filled, so 0 cannot be told apart from a missing id.
     */
    private int store_id;
    private String short_title;
    private String shop_hours;
    // delivery-range text, empty when the store has none
    private String deliver_region;

    public int getStore_id()
    {
        return store_id;
    }

    public String getShort_title()
    {
        return short_title;
    }

    public String getShop_hours()
    {
        return shop_hours;
    }

    public String getDeliver_region()
    {
        return deliver_region;
    }
}
