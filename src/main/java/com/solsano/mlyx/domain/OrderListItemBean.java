/*
 * Holds one product line of an order in the order list, built through setters by the code that
 * assembles OrderListBean. It mixes int ids and counts with string prices, freight and URL.
 * unitPrice has a setter but no getter, so readers use price or originalPrice.
 */
package com.solsano.mlyx.domain;

/**
 * 订单列表中一个订单的一件商品
 */
public class OrderListItemBean {

    private int itemId;
    /**
     * sku_id keeps an underscore name unlike its camel-case neighbours; its accessors follow the
     * same spelling.
     */
    private int sku_id;
    private String description;
    private String imgUrl;
    private String title;
    private String productValue;
    private String unitPrice;
    /**
     * Separate from unitPrice and originalPrice; each is set independently, and nothing here
     * derives one from another.
     */
    private String price;
    /**
     * An int quantity, unlike the string count in OrderInfoBean.OrderToItemBean, so conversion
     * happens when these beans are filled.
     */
    private int count;
    private int categoryId;
    private String originalPrice;
    private int itemType;
    private String storeTitle;
    private String freight;
    /**
     * tagetUrl is the target link string for this line; accessors use the same spelling.
     */
    private String tagetUrl;
    private int storeId;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getSku_id() {
        return sku_id;
    }

    public void setSku_id(int sku_id) {
        this.sku_id = sku_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductValue() {
        return productValue;
    }

    public void setProductValue(String productValue) {
        this.productValue = productValue;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getStoreTitle() {
        return storeTitle;
    }

    public void setStoreTitle(String storeTitle) {
        this.storeTitle = storeTitle;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getTagetUrl() {
        return tagetUrl;
    }

    public void setTagetUrl(String tagetUrl) {
        this.tagetUrl = tagetUrl;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }
}
