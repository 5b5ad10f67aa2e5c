/*
 * Holds one home-page notice as three read-only strings; with private fields and no setters,
 * values can only arrive by reflection or deserialization.
 */
package com.solsano.mlyx.domain;

/**
 * 首页公告（config/notice）
 */
public class Notice {

    private String notice_title;
    private String notice_target;
    private String notice_type;

    public String getNotice_title() {
        return notice_title;
    }

    public String getNotice_target() {
        return notice_target;
    }

    public String getNotice_type() {
        return notice_type;
    }
}
