package com.solsano.mlyx.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.solsano.mlyx.db.ShoppingCart;

import java.util.List;

/**
 * One page of the item/index answer: the goods of a category and the link to the next page
 * (null on the last page).
 */
public class Goods
{

    /**
     * Field names are the answer's keys as they stand.
     */
    private List<ItemsBean> items;
    private LinksBean _links;

    public List<ItemsBean> getItems()
    {
        return items;
    }

    public LinksBean get_links()
    {
        return _links;
    }

    /**
     * A goods row. It is a cart row as well (the list puts it into the local cart as it is), so the
     * answer's keys are ShoppingCart's own field names plus the ones below.
     */
    public static class ItemsBean extends ShoppingCart implements Parcelable
    {

        private List<String> goods_imgUrls;
        private GoodsSkuDefaultBean goods_sku_default;

        public List<String> getGoods_imgUrls()
        {
            return goods_imgUrls;
        }

        public GoodsSkuDefaultBean getGoods_sku_default()
        {
            return goods_sku_default;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        // the row travels as its own JSON, which holds every field of the row
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Every non-transient field of the row and of ShoppingCart travels this way, so a
            // newly added field needs no parcel code.
            dest.writeString(new Gson().toJson(this));
        }

        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>()
        {
            @Override
            public ItemsBean createFromParcel(Parcel source)
            {
                // A fresh object is built from the JSON. If the parcel held a null string, this
                // yields null.
                return new Gson().fromJson(source.readString(), ItemsBean.class);
            }

            @Override
            public ItemsBean[] newArray(int size)
            {
                return new ItemsBean[size];
            }
        };
    }

    /**
     * The SKU a goods row is sold as.
     */
    public static class GoodsSkuDefaultBean
    {

        private int sku_id;
        /**
         * Prices come as strings, so they must be parsed before any arithmetic.
         */
        private String price;
        private String price_original;
        private int type;
        private int stock;
        private String freight;

        public int getSku_id()
        {
            return sku_id;
        }

        public String getPrice()
        {
            return price;
        }

        public String getPrice_original()
        {
            return price_original;
        }

        public int getType()
        {
            return type;
        }

        public int getStock()
        {
            return stock;
        }

        public String getFreight()
        {
            return freight;
        }
    }

    public static class LinksBean
    {

        /**
         * Null on the last page, which is how the list knows to stop loading.
         */
        private NextBean next;

        public NextBean getNext()
        {
            return next;
        }
    }

    public static class NextBean
    {

        private String href;

        public String getHref()
        {
            return href;
        }
    }
}
