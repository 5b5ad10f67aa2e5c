/*
 * Holds one banner entry: an id, type, caption, image URL, click target and an integer client
 * type. The fields are public and each also has a getter and setter pair. Setters only assign, so
 * nulls and any int value are stored as given.
 */
package com.solsano.mlyx.domain;

public class Banner {
    /**
     * 轮播图id
     */
    public int    banner_id;
    /**
     * 轮播图类型
     */
    public String banner_type;
    /**
     * 轮播图标题
     */
    public String banner_caption;
    /**
     * 轮播图图片url
     */
    public String banner_imgUrl;
    /**
     * 轮播图点击事件
     */
    public String banner_target;

    /**
     * Uses Java's default value 0 until setClient_type is called; nothing checks its range.
     */
    public int client_type;

    public int getClient_type() {
        return client_type;
    }

    public void setClient_type(int client_type) {
        this.client_type = client_type;
    }

    public int getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(int banner_id) {
        this.banner_id = banner_id;
    }

    public String getBanner_type() {
        return banner_type;
    }

    public void setBanner_type(String banner_type) {
        this.banner_type = banner_type;
    }

    public String getBanner_caption() {
        return banner_caption;
    }

    public void setBanner_caption(String banner_caption) {
        this.banner_caption = banner_caption;
    }

    public String getBanner_imgUrl() {
        return banner_imgUrl;
    }

    public void setBanner_imgUrl(String banner_imgUrl) {
        this.banner_imgUrl = banner_imgUrl;
    }

    public String getBanner_target() {
        return banner_target;
    }

    public void setBanner_target(String banner_target) {
        this.banner_target = banner_target;
    }

    @Override
    public String toString() {
        // Builds a one-line debug text in which each string value is wrapped in single quotes, so
        // a null caption prints as banner_caption='null', for example Banner{banner_id=3,
        // banner_type='x', banner_caption='null', ...}.
        return "Banner{" +
               "banner_id=" + banner_id +
               ", banner_type='" + banner_type + '\'' +
               ", banner_caption='" + banner_caption + '\'' +
               ", banner_imgUrl='" + banner_imgUrl + '\'' +
               ", banner_target='" + banner_target + '\'' +
               '}';
    }
}
