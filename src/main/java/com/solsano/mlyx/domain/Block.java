/*
 * Describes one button: an id, type, icon, name, click target and a data API URL. These are held
 * in public fields, each with a plain getter and setter pair. Nothing is validated or derived, and
 * each setter overwrites its field directly. As a result, a field can be read or changed either
 * through its accessor or directly.
 */
package com.solsano.mlyx.domain;

public class Block {
    public int    button_id;
    public String button_type;
    public String button_icon;
    public String button_name;
    public String button_target;
    /**
     * Stored as a plain string exactly as set; the class itself never opens or requests this URL.
     */
    public String button_data_api_url;

    public String getButton_data_api_url() {
        return button_data_api_url;
    }

    public void setButton_data_api_url(String button_data_api_url) {
        this.button_data_api_url = button_data_api_url;
    }

    public int getButton_id() {
        return button_id;
    }

    public void setButton_id(int button_id) {
        this.button_id = button_id;
    }

    public String getButton_type() {
        return button_type;
    }

    public void setButton_type(String button_type) {
        this.button_type = button_type;
    }

    public String getButton_icon() {
        return button_icon;
    }

    public void setButton_icon(String button_icon) {
        this.button_icon = button_icon;
    }

    public String getButton_name() {
        return button_name;
    }

    public void setButton_name(String button_name) {
        this.button_name = button_name;
    }

    public String getButton_target() {
        return button_target;
    }

    public void setButton_target(String button_target) {
        this.button_target = button_target;
    }

    @Override
    public String toString() {
        // Lists all six fields in declaration order with string values in single quotes, so an
        // unset name appears as button_name='null', for example Block{button_id=0,
        // button_type='null', ...}.
        return "Block{" +
               "button_id=" + button_id +
               ", button_type='" + button_type + '\'' +
               ", button_icon='" + button_icon + '\'' +
               ", button_name='" + button_name + '\'' +
               ", button_target='" + button_target + '\'' +
               ", button_data_api_url='" + button_data_api_url + '\'' +
               '}';
    }
}
