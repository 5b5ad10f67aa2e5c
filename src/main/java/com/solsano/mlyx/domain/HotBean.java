/*
 * Holds a keyword string with two integer counts, each exposed through a plain getter and setter
 * with no checks; unset counts stay 0 and an unset keyword stays null.
 */
package com.solsano.mlyx.domain;

public class HotBean
{

    private String keywords;
    private int trend_counts;
    private int sku_count;

    public String getKeywords()
    {
        return keywords;
    }

    public void setKeywords(String keywords)
    {
        this.keywords = keywords;
    }

    public int getTrend_counts()
    {
        return trend_counts;
    }

    public void setTrend_counts(int trend_counts)
    {
        this.trend_counts = trend_counts;
    }

    public int getSku_count()
    {
        return sku_count;
    }

    public void setSku_count(int sku_count)
    {
        this.sku_count = sku_count;
    }
}
