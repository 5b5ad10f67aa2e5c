/*
 * Holds the list of mall locations: items has one row per location with a short title, opening
 * hours, address and distance. Every row field is a string that is read only through its getter.
 */
package com.solsano.mlyx.domain;

import java.util.List;

/**
 * 商场地址列表
 */
public class MarketLocationBean {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String short_title;
        private String shop_hours;
        private String address;
        /**
         * Distance is kept as text, so it must be parsed before comparing or sorting numerically.
         */
        private String distance;

        public String getShort_title() {
            return short_title;
        }

        public String getShop_hours() {
            return shop_hours;
        }

        public String getAddress() {
            return address;
        }

        public String getDistance() {
            return distance;
        }
    }
}
