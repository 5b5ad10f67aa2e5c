/*
 * Represents one order in the order list, assembled field by field through setters from separate
 * orders, items and address parts of an answer rather than parsed in one piece. Callers build an
 * instance, attach the list of OrderListItemBean lines and a flattened address string, then
 * screens read it back through the getters. Status is a string here, unlike the int status in
 * OrderInfoBean. itemsCount is stored separately from items, so whoever fills it decides whether
 * it matches the list size.
 */
package com.solsano.mlyx.domain;

import java.util.List;

/**
 * 订单列表中的一个订单（order/list 的 orders、items、address 拼成）
 */
public class OrderListBean {

    /**
     * orderSn and orderId are two separate identifiers for the same order, one string and one int;
     * set both, because either may be read.
     */
    private String orderSn;
    private int orderId;
    /**
     * Kept as a string code, compared as text, unlike the int status of the details answer.
     */
    private String status;
    private String payment;
    private String totalPrice;
    private String realPrice;
    /**
     * A long, so epoch values beyond the int range fit.
     */
    private long createTime;
    private int storeId;
    private String remark;
    private String statusLabel;
    private boolean deletable;
    private String parents_order_id;
    private String title;
    private String descroption;
    /**
     * Not derived from items; nothing here keeps the two in step when either setter is called.
     */
    private int itemsCount;
    private List<OrderListItemBean> items;
    /**
     * The whole delivery address is already joined into one string by the caller.
     */
    private String address;

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public String getParents_order_id() {
        return parents_order_id;
    }

    public void setParents_order_id(String parents_order_id) {
        this.parents_order_id = parents_order_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescroption() {
        return descroption;
    }

    public void setDescroption(String descroption) {
        this.descroption = descroption;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public List<OrderListItemBean> getItems() {
        return items;
    }

    /**
     * Keeps the given list reference, so later changes to that list show through this bean.
     */
    public void setItems(List<OrderListItemBean> items) {
        this.items = items;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
