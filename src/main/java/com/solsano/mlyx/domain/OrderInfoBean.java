/*
 * Models one order-details answer: header fields, a nested delivery address and the list of
 * ordered lines. Every field is read-only, so instances are only filled by deserialization and
 * then read. Money values stay strings throughout, and the line type keeps even counts and ids as
 * strings. The address and line list are separate nested types, so callers null-check each before
 * use.
 */
package com.solsano.mlyx.domain;

import java.util.List;

/**
 * 订单详情（order/details）
 */
public class OrderInfoBean {

    /**
     * order_id is an int, while order_sn is a separate string identifier; both are needed for
     * lookups that take one form or the other.
     */
    private int order_id;
    private String order_sn;
    /**
     * status is an int code here, while status_label carries the text to show, so screens can
     * branch on the code and display the label.
     */
    private int status;
    private String status_label;
    /**
     * Tells whether this order may be deleted; the screen reads it rather than deriving it from
     * status.
     */
    private boolean delete_able;
    private String store_number;
    private AddressBean address;
    /**
     * Null when the answer has no such key, so loops over it need a null check.
     */
    private List<OrderToItemBean> order_to_item;
    private String payment_label;
    private String delivery_date;
    /**
     * Total, real, freight, point and coupon amounts are all strings; summing or comparing them
     * requires parsing each one first.
     */
    private String total_price;
    private String real_price;
    private String freight;
    private String point_price;
    private String coupon_price;
    private String created_at;
    private String remark;
    private String payment_title;
    private String payment_ditail;

    public int getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_label() {
        return status_label;
    }

    public boolean isDelete_able() {
        return delete_able;
    }

    public String getStore_number() {
        return store_number;
    }

    public AddressBean getAddress() {
        return address;
    }

    public List<OrderToItemBean> getOrder_to_item() {
        return order_to_item;
    }

    public String getPayment_label() {
        return payment_label;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getReal_price() {
        return real_price;
    }

    public String getFreight() {
        return freight;
    }

    public String getPoint_price() {
        return point_price;
    }

    public String getCoupon_price() {
        return coupon_price;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getRemark() {
        return remark;
    }

    public String getPayment_title() {
        return payment_title;
    }

    public String getPayment_ditail() {
        return payment_ditail;
    }

    /**
     * Delivery address of the order: consignee name, phone and one free-text detailed line.
     */
    public static class AddressBean {

        private String consignee;
        private String phone_number;
        private String detailed;

        public String getConsignee() {
            return consignee;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getDetailed() {
            return detailed;
        }
    }

    /**
     * One ordered line. Count, unit price and every sku_ field are strings, unlike the int count
     * and ids in OftenBuyBean.DataBean, so code sharing logic between the two must convert types.
     */
    public static class OrderToItemBean {

        private String item_id;
        private String item_url;
        private String item_title;
        /**
         * A list of image URLs, so the first-image case must handle an empty or null list.
         */
        private List<String> image;
        private String count;
        private String unit_price;
        private String store_title;
        private String standard;
        private String sku_id;
        private String sku_category_id;
        private String sku_price;
        private String sku_price_original;
        private String sku_store_id;
        private String sku_freight;
        private String sku_type;

        public String getItem_id() {
            return item_id;
        }

        public String getItem_url() {
            return item_url;
        }

        public String getItem_title() {
            return item_title;
        }

        public List<String> getImage() {
            return image;
        }

        public String getCount() {
            return count;
        }

        public String getUnit_price() {
            return unit_price;
        }

        public String getStore_title() {
            return store_title;
        }

        public String getStandard() {
            return standard;
        }

        public String getSku_id() {
            return sku_id;
        }

        public String getSku_category_id() {
            return sku_category_id;
        }

        public String getSku_price() {
            return sku_price;
        }

        public String getSku_price_original() {
            return sku_price_original;
        }

        public String getSku_store_id() {
            return sku_store_id;
        }

        public String getSku_freight() {
            return sku_freight;
        }

        public String getSku_type() {
            return sku_type;
        }
    }
}
