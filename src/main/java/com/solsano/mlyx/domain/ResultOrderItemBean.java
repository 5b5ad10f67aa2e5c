/*
 * Carries one paid order to the payment result page by Android Parcel, holding id, order number,
 * price, method name and address. writeToParcel and the Parcel constructor must handle the fields
 * in the same order with the same types; CREATOR lets the platform rebuild instances from that
 * stream.
 */
package com.solsano.mlyx.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付结果页的一条订单
 */
public class ResultOrderItemBean implements Parcelable {

    private int order_id;
    private String order_sn;
    private String price;
    private String method; //支付方式名称
    private String address;

    public ResultOrderItemBean() {
    }

    /**
     * Reads int first, then four strings, in the exact order writeToParcel wrote them; adding or
     * reordering a field in only one place scrambles every later value.
     */
    protected ResultOrderItemBean(Parcel in) {
        order_id = in.readInt();
        order_sn = in.readString();
        price = in.readString();
        method = in.readString();
        address = in.readString();
    }

    /**
     * Parcelable requires this public static CREATOR so the platform can rebuild single instances
     * and typed arrays.
     */
    public static final Creator<ResultOrderItemBean> CREATOR = new Creator<ResultOrderItemBean>() {
        @Override
        public ResultOrderItemBean createFromParcel(Parcel in) {
            return new ResultOrderItemBean(in);
        }

        @Override
        public ResultOrderItemBean[] newArray(int size) {
            return new ResultOrderItemBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are among the fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the read order of the Parcel constructor: order_id, order_sn, price,
        // method, address.
        dest.writeInt(order_id);
        dest.writeString(order_sn);
        dest.writeString(price);
        dest.writeString(method);
        dest.writeString(address);
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
