/*
 * Holds the shipping-address answer: items lists the address rows. Each ItemsBean is Parcelable so
 * that it can travel in a Parcel; writeToParcel and the Parcel constructor must handle the seven
 * fields in the same order (int, int, String, int, String, String, int). Getters cover every
 * field, and setters cover all but is_default.
 */
package com.solsano.mlyx.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 收货地址列表（user-shipping-address/get-defaultget）
 */
public class AddressBean {

    /**
     * Stays null when the answer has no items key, so callers must check it before iterating.
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean implements Parcelable {
        private int user_shipping_address_id;
        private int user_id;
        private String consignee;
        private int gender; //0 男 1 女
        private String phone_number;
        private String detailed;
        private int is_default; //1 默认地址

        public ItemsBean() {
        }

        /**
         * Reads in exactly the order writeToParcel writes; a field added to one method but not at
         * the same position in the other shifts every later value.
         */
        protected ItemsBean(Parcel in) {
            user_shipping_address_id = in.readInt();
            user_id = in.readInt();
            consignee = in.readString();
            gender = in.readInt();
            phone_number = in.readString();
            detailed = in.readString();
            is_default = in.readInt();
        }

        /**
         * The Parcelable contract needs this static CREATOR so that rows and arrays can be rebuilt
         * from a Parcel.
         */
        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
            @Override
            public ItemsBean createFromParcel(Parcel in) {
                return new ItemsBean(in);
            }

            @Override
            public ItemsBean[] newArray(int size) {
                return new ItemsBean[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 means the content holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(user_shipping_address_id);
            dest.writeInt(user_id);
            // writeString and readString carry a null string through as null.
            dest.writeString(consignee);
            dest.writeInt(gender);
            dest.writeString(phone_number);
            dest.writeString(detailed);
            dest.writeInt(is_default);
        }

        public int getUser_shipping_address_id() {
            return user_shipping_address_id;
        }

        public void setUser_shipping_address_id(int user_shipping_address_id) {
            this.user_shipping_address_id = user_shipping_address_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getConsignee() {
            return consignee;
        }

        public void setConsignee(String consignee) {
            this.consignee = consignee;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public String getDetailed() {
            return detailed;
        }

        public void setDetailed(String detailed) {
            this.detailed = detailed;
        }

        public int getIs_default() {
            return is_default;
        }
    }
}
