/*
 * Holds an image URL, type, title, target and subtitle in private string fields, reached only
 * through getter and setter pairs. No field is computed or checked, and a setter simply replaces
 * the stored value.
 */
package com.solsano.mlyx.domain;

public class Grid {
    /**
     * Every field starts as null until its setter runs.
     */
    private String grip_imgUrl;
    private String grip_type;
    private String grip_title;
    private String grip_target;
    private String grip_subtitle;

    public String getGrip_imgUrl() {
        return grip_imgUrl;
    }

    public void setGrip_imgUrl(String grip_imgUrl) {
        this.grip_imgUrl = grip_imgUrl;
    }

    public String getGrip_type() {
        return grip_type;
    }

    public void setGrip_type(String grip_type) {
        this.grip_type = grip_type;
    }

    public String getGrip_title() {
        return grip_title;
    }

    public void setGrip_title(String grip_title) {
        this.grip_title = grip_title;
    }

    public String getGrip_target() {
        return grip_target;
    }

    public void setGrip_target(String grip_target) {
        this.grip_target = grip_target;
    }

    public String getGrip_subtitle() {
        return grip_subtitle;
    }

    public void setGrip_subtitle(String grip_subtitle) {
        this.grip_subtitle = grip_subtitle;
    }

    @Override
    public String toString() {
        // Prints the five fields in declaration order with each value in single quotes, so unset
        // fields show as 'null', for example Grid{grip_imgUrl='null', grip_type='null', ...}.
        return "Grid{" +
               "grip_imgUrl='" + grip_imgUrl + '\'' +
               ", grip_type='" + grip_type + '\'' +
               ", grip_title='" + grip_title + '\'' +
               ", grip_target='" + grip_target + '\'' +
               ", grip_subtitle='" + grip_subtitle + '\'' +
               '}';
    }
}
