/*
 * Wraps the often-bought answer: an error number and a list of item rows. The server fields are
 * read-only. Only count and checked have setters, so they are the row state that screen code
 * changes while the list is shown. Until those setters are called, a parsed row starts with count
 * 0 and checked false.
 */
package com.solsano.mlyx.domain;

import java.util.List;

/**
 * 常买商品（item/often-buy）
 */
public class OftenBuyBean {

    private int errorno;
    private List<DataBean> data;

    public int getErrorno() {
        return errorno;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One often-bought SKU row. The ids, titles, prices and store details come from the answer,
     * and the two trailing fields hold local selection state.
     */
    public static class DataBean {
        private String item_id;
        private int sku_id;
        private int category_id;
        private String target_url;
        private String item_sku_title;
        /**
         * Price, original price, stock and minimum purchase amount are strings, so any arithmetic
         * or comparison needs parsing first; sku_id, category_id, store_id and type are ints.
         */
        private String price;
        private String price_original;
        private String image_url;
        private String store_title;
        private String symbol_value;
        private String stock;
        private int store_id;
        private int type;
        private String service_minimum_purchase_amount;
        private String shop_hours;
        /** 选择的数量 */
        private int count;
        /** 是否选中（仅界面） */
        private boolean checked;

        public String getItem_id() {
            return item_id;
        }

        public int getSku_id() {
            return sku_id;
        }

        public int getCategory_id() {
            return category_id;
        }

        public String getTarget_url() {
            return target_url;
        }

        public String getItem_sku_title() {
            return item_sku_title;
        }

        public String getPrice() {
            return price;
        }

        public String getPrice_original() {
            return price_original;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getStore_title() {
            return store_title;
        }

        public String getSymbol_value() {
            return symbol_value;
        }

        public String getStock() {
            return stock;
        }

        public int getStore_id() {
            return store_id;
        }

        public int getType() {
            return type;
        }

        public String getService_minimum_purchase_amount() {
            return service_minimum_purchase_amount;
        }

        public String getShop_hours() {
            return shop_hours;
        }

        public int getCount() {
            return count;
        }

        /**
         * No bound check: zero, negative or very large counts are stored exactly as given.
         */
        public void setCount(int count) {
            this.count = count;
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * Only flips the local flag; nothing here recomputes totals, so callers must refresh any
         * sums that depend on it.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public String toString() {
            // Prints only identity and selection fields (ids, title, count, checked), leaving out
            // prices and store data.
            return "DataBean{item_id=" + item_id + ", sku_id=" + sku_id + ", title=" + item_sku_title
                    + ", count=" + count + ", checked=" + checked + "}";
        }
    }
}
