/*
 * Holds one page of a home feed as plain mutable objects: link holders, paging numbers and a list
 * of item records, each a field bag with getters and setters and no checks or derived values. An
 * item carries several field groups side by side (info, activity, shop, wholesale), and nothing
 * here enforces which group is filled. Shop entries and their SKU implement Parcelable so they can
 * travel through an Android Parcel, with the SKU nested inside the shop entry. Wholesale entries
 * and the outer classes have no Parcel support. Unset ints read as 0 and unset references as null.
 */
package com.solsano.mlyx.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Top-level holder whose three fields are independent of each other; any of them may stay null
 * until its setter runs.
 */
public class HomeStream
{

    private LinksBean _links;
    private MetaBean _meta;
    private List<ItemsBean> items;

    /**
     * Returns the stored reference directly, so a caller sees null when no links were set and must
     * check before reading a slot.
     */
    public LinksBean get_links()
    {
        return _links;
    }

    public void set_links(LinksBean _links)
    {
        this._links = _links;
    }

    /**
     * Returns the stored meta object or null; its numbers are only as consistent as whatever set
     * them.
     */
    public MetaBean get_meta()
    {
        return _meta;
    }

    public void set_meta(MetaBean _meta)
    {
        this._meta = _meta;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this object's items. It is null until setItems runs.
     */
    public List<ItemsBean> getItems()
    {
        return items;
    }

    /**
     * Stores the given reference as is; a null or empty list is accepted without complaint.
     */
    public void setItems(List<ItemsBean> items)
    {
        this.items = items;
    }

    /**
     * Four paging numbers stored exactly as given. Nothing here computes pageCount from totalCount
     * and perPage or bounds currentPage, so with totalCount 45 and perPage 20 the pageCount is
     * still whatever was set, not 3.
     */
    public static class MetaBean
    {

        private int totalCount;
        private int pageCount;
        private int currentPage;
        private int perPage;

        public int getTotalCount()
        {
            return totalCount;
        }

        public void setTotalCount(int totalCount)
        {
            this.totalCount = totalCount;
        }

        public int getPageCount()
        {
            return pageCount;
        }

        public void setPageCount(int pageCount)
        {
            this.pageCount = pageCount;
        }

        public int getCurrentPage()
        {
            return currentPage;
        }

        public void setCurrentPage(int currentPage)
        {
            this.currentPage = currentPage;
        }

        public int getPerPage()
        {
            return perPage;
        }

        public void setPerPage(int perPage)
        {
            this.perPage = perPage;
        }
    }

    /**
     * Three link slots, each wrapping one href string. Any slot may be null, so reading
     * getNext().getHref() requires checking getNext() first.
     */
    public static class LinksBean
    {

        private SelfBean self;
        private NextBean next;
        private LastBean last;

        public SelfBean getSelf()
        {
            return self;
        }

        public void setSelf(SelfBean self)
        {
            this.self = self;
        }

        public NextBean getNext()
        {
            return next;
        }

        public void setNext(NextBean next)
        {
            this.next = next;
        }

        public LastBean getLast()
        {
            return last;
        }

        public void setLast(LastBean last)
        {
            this.last = last;
        }

        /**
         * SelfBean, NextBean and LastBean have the same single-field shape but are separate types,
         * so one cannot be assigned where another is expected.
         */
        public static class SelfBean
        {

            /**
             * Kept as a plain string with no parsing or validation; null when unset.
             */
            private String href;

            public String getHref()
            {
                return href;
            }

            public void setHref(String href)
            {
                this.href = href;
            }
        }

        public static class NextBean
        {

            private String href;

            public String getHref()
            {
                return href;
            }

            public void setHref(String href)
            {
                this.href = href;
            }
        }

        public static class LastBean
        {

            private String href;

            public String getHref()
            {
                return href;
            }

            public void setHref(String href)
            {
                this.href = href;
            }
        }
    }

    /**
     * One feed entry that holds fields of every group at once. Unused groups stay null or 0, and
     * no method here selects which group applies, so a reader must decide that from the field
     * values itself.
     */
    public static class ItemsBean
    {

        /**
         * A list of image strings kept next to the single stream_info_imgUrl below; the two are
         * independent and nothing keeps them in step.
         */
        private List<String> stream_info_imgUrls;

        /**
         * Stored as an int, unlike stream_wholesale_more, which is a String, so code comparing the
         * two must convert one side first.
         */
        private int stream_shop_more;
        private String stream_info_type;
        /**
         * A String here, while stream_activity_sum and stream_shop_sum are ints and
         * stream_wholesale_sum is a String, so counts from different groups need conversion before
         * any arithmetic.
         */
        private String stream_info_sum;
        private String stream_info_target;
        private String stream_info_imgUrl;
        private String stream_info_title;
        private String stream_info_body;
        private String stream_info_page_view;
        private String stream_info_published_at;

        private int stream_client_type;             //0全部 1男性 2女性
        private int stream_parents_more;            //父类头条入口是否显示0否|1是
        private int stream_child_more;              //子类头条入口是否显示0否|1是


        /**
         * Activity group fields; like the other groups they are filled independently and hold null
         * or 0 when the entry belongs elsewhere.
         */
        private String stream_activity_type;
        private int stream_activity_sum;
        private String stream_activity_target;
        private String stream_activity_imgUrl;
        private String stream_activity_title;
        private String stream_activity_start_at;
        private String stream_activity_category;
        private String stream_activity_place;
        private String stream_activity_body;
        /**
         * Held as text, so any numeric use needs parsing and must handle null or non-digit values.
         */
        private String stream_apply_count;
        private String stream_activity_page_view;
        private String stream_activity_photo;
        private String stream_activity_status;
        /**
         * List of Parcelable shop entries; each element can be written into a Parcel on its own,
         * while the list itself is just the stored reference.
         */
        private List<StreamShopItemBean> stream_shop_item;


        /**
         * Shop group fields; only stream_shop_sum and stream_shop_more are ints, the rest are
         * strings stored unchanged.
         */
        private String stream_shop_type;
        private String stream_shop_special_name;
        private String stream_shop_target;
        private int stream_shop_sum;
        private String stream_shop_status;
        /**
         * Wholesale entries are not Parcelable, unlike shop entries, so they cannot be written
         * into a Parcel as they are.
         */
        private List<StreamWholesaleItemBean> stream_wholesale_item;
        private String stream_wholesale_type;
        private String stream_wholesale_special_name;
        private String stream_wholesale_sum;
        private String stream_wholesale_more;
        private String stream_wholesale_target;
        private String stream_wholesale_status;

        private String stream_info_status;


        /**
         * Returns the shared list reference; changes made through it show up in this item.
         */
        public List<String> getStream_info_imgUrls()
        {
            return stream_info_imgUrls;
        }

        public void setStream_info_imgUrls(List<String> stream_info_imgUrls)
        {
            this.stream_info_imgUrls = stream_info_imgUrls;
        }

        public String getStream_activity_body()
        {
            return stream_activity_body;
        }

        public void setStream_activity_body(String stream_activity_body)
        {
            this.stream_activity_body = stream_activity_body;
        }

        /**
         * Returns the raw integer; turning it into a label is left to callers, and values outside
         * the commented range are kept as set.
         */
        public int getStream_client_type()
        {
            return stream_client_type;
        }

        public void setStream_client_type(int stream_client_type)
        {
            this.stream_client_type = stream_client_type;
        }

        public int getStream_parents_more()
        {
            return stream_parents_more;
        }

        public void setStream_parents_more(int stream_parents_more)
        {
            this.stream_parents_more = stream_parents_more;
        }

        public int getStream_child_more()
        {
            return stream_child_more;
        }

        public void setStream_child_more(int stream_child_more)
        {
            this.stream_child_more = stream_child_more;
        }

        public String getStream_info_type()
        {
            return stream_info_type;
        }

        public void setStream_info_type(String stream_info_type)
        {
            this.stream_info_type = stream_info_type;
        }

        public String getStream_info_sum()
        {
            return stream_info_sum;
        }

        public void setStream_info_sum(String stream_info_sum)
        {
            this.stream_info_sum = stream_info_sum;
        }

        public String getStream_info_target()
        {
            return stream_info_target;
        }

        public void setStream_info_target(String stream_info_target)
        {
            this.stream_info_target = stream_info_target;
        }

        public String getStream_info_imgUrl()
        {
            return stream_info_imgUrl;
        }

        public void setStream_info_imgUrl(String stream_info_imgUrl)
        {
            this.stream_info_imgUrl = stream_info_imgUrl;
        }

        public String getStream_info_title()
        {
            return stream_info_title;
        }

        public void setStream_info_title(String stream_info_title)
        {
            this.stream_info_title = stream_info_title;
        }

        public String getStream_info_body()
        {
            return stream_info_body;
        }

        public void setStream_info_body(String stream_info_body)
        {
            this.stream_info_body = stream_info_body;
        }

        public String getStream_info_page_view()
        {
            return stream_info_page_view;
        }

        public void setStream_info_page_view(String stream_info_page_view)
        {
            this.stream_info_page_view = stream_info_page_view;
        }

        public String getStream_info_published_at()
        {
            return stream_info_published_at;
        }

        public void setStream_info_published_at(String stream_info_published_at)
        {
            this.stream_info_published_at = stream_info_published_at;
        }

        public String getStream_activity_type()
        {
            return stream_activity_type;
        }

        public void setStream_activity_type(String stream_activity_type)
        {
            this.stream_activity_type = stream_activity_type;
        }

        public int getStream_activity_sum()
        {
            return stream_activity_sum;
        }

        public void setStream_activity_sum(int stream_activity_sum)
        {
            this.stream_activity_sum = stream_activity_sum;
        }

        public String getStream_activity_target()
        {
            return stream_activity_target;
        }

        public void setStream_activity_target(String stream_activity_target)
        {
            this.stream_activity_target = stream_activity_target;
        }

        public String getStream_activity_imgUrl()
        {
            return stream_activity_imgUrl;
        }

        public void setStream_activity_imgUrl(String stream_activity_imgUrl)
        {
            this.stream_activity_imgUrl = stream_activity_imgUrl;
        }

        public String getStream_activity_title()
        {
            return stream_activity_title;
        }

        public void setStream_activity_title(String stream_activity_title)
        {
            this.stream_activity_title = stream_activity_title;
        }

        public String getStream_activity_start_at()
        {
            return stream_activity_start_at;
        }

        public void setStream_activity_start_at(String stream_activity_start_at)
        {
            this.stream_activity_start_at = stream_activity_start_at;
        }

        public String getStream_activity_category()
        {
            return stream_activity_category;
        }

        public void setStream_activity_category(String stream_activity_category)
        {
            this.stream_activity_category = stream_activity_category;
        }

        public String getStream_activity_place()
        {
            return stream_activity_place;
        }

        public void setStream_activity_place(String stream_activity_place)
        {
            this.stream_activity_place = stream_activity_place;
        }

        public String getStream_apply_count()
        {
            return stream_apply_count;
        }

        public void setStream_apply_count(String stream_apply_count)
        {
            this.stream_apply_count = stream_apply_count;
        }

        public String getStream_activity_page_view()
        {
            return stream_activity_page_view;
        }

        public void setStream_activity_page_view(String stream_activity_page_view)
        {
            this.stream_activity_page_view = stream_activity_page_view;
        }

        public String getStream_activity_photo()
        {
            return stream_activity_photo;
        }

        public void setStream_activity_photo(String stream_activity_photo)
        {
            this.stream_activity_photo = stream_activity_photo;
        }

        public String getStream_wholesale_type()
        {
            return stream_wholesale_type;
        }

        public void setStream_wholesale_type(String stream_wholesale_type)
        {
            this.stream_wholesale_type = stream_wholesale_type;
        }

        public String getStream_wholesale_special_name()
        {
            return stream_wholesale_special_name;
        }

        public void setStream_wholesale_special_name(String stream_wholesale_special_name)
        {
            this.stream_wholesale_special_name = stream_wholesale_special_name;
        }

        public String getStream_wholesale_sum()
        {
            return stream_wholesale_sum;
        }

        public void setStream_wholesale_sum(String stream_wholesale_sum)
        {
            this.stream_wholesale_sum = stream_wholesale_sum;
        }

        public String getStream_wholesale_more()
        {
            return stream_wholesale_more;
        }

        public void setStream_wholesale_more(String stream_wholesale_more)
        {
            this.stream_wholesale_more = stream_wholesale_more;
        }

        public String getStream_wholesale_target()
        {
            return stream_wholesale_target;
        }

        public void setStream_wholesale_target(String stream_wholesale_target)
        {
            this.stream_wholesale_target = stream_wholesale_target;
        }

        /**
         * Returns the live list, null until set; modifying it in place changes this item.
         */
        public List<StreamWholesaleItemBean> getStream_wholesale_item()
        {
            return stream_wholesale_item;
        }

        public void setStream_wholesale_item(List<StreamWholesaleItemBean> stream_wholesale_item)
        {
            this.stream_wholesale_item = stream_wholesale_item;
        }

        public String getStream_shop_type()
        {
            return stream_shop_type;
        }

        public void setStream_shop_type(String stream_shop_type)
        {
            this.stream_shop_type = stream_shop_type;
        }

        public String getStream_shop_special_name()
        {
            return stream_shop_special_name;
        }

        public void setStream_shop_special_name(String stream_shop_special_name)
        {
            this.stream_shop_special_name = stream_shop_special_name;
        }

        public String getStream_shop_target()
        {
            return stream_shop_target;
        }

        public void setStream_shop_target(String stream_shop_target)
        {
            this.stream_shop_target = stream_shop_target;
        }

        public int getStream_shop_sum()
        {
            return stream_shop_sum;
        }

        public void setStream_shop_sum(int stream_shop_sum)
        {
            this.stream_shop_sum = stream_shop_sum;
        }

        public String getStream_shop_status()
        {
            return stream_shop_status;
        }

        public void setStream_shop_status(String stream_shop_status)
        {
            this.stream_shop_status = stream_shop_status;
        }

        public String getStream_activity_status()
        {
            return stream_activity_status;
        }

        public void setStream_activity_status(String stream_activity_status)
        {
            this.stream_activity_status = stream_activity_status;
        }

        public String getStream_info_status()
        {
            return stream_info_status;
        }

        public void setStream_info_status(String stream_info_status)
        {
            this.stream_info_status = stream_info_status;
        }

        public String getStream_wholesale_status()
        {
            return stream_wholesale_status;
        }

        public void setStream_wholesale_status(String stream_wholesale_status)
        {
            this.stream_wholesale_status = stream_wholesale_status;
        }

        public int getStream_shop_more()
        {
            return stream_shop_more;
        }

        public void setStream_shop_more(int stream_shop_more)
        {
            this.stream_shop_more = stream_shop_more;
        }

        /**
         * Returns the same list instance that was set, so sorting or filtering it in place changes
         * this item too.
         */
        public List<StreamShopItemBean> getStream_shop_item()
        {
            return stream_shop_item;
        }

        public void setStream_shop_item(List<StreamShopItemBean> stream_shop_item)
        {
            this.stream_shop_item = stream_shop_item;
        }

        /**
         * Wholesale entry with seven text fields, costs included, all held as strings. It has no
         * Parcel support and only adds a readable toString.
         */
        public static class StreamWholesaleItemBean
        {

            private String stream_wholesale_imgUrl;
            private String stream_wholesale_title;
            private String stream_wholesale_featured;
            private String stream_wholesale_tags;
            private String stream_wholesale_product_standard;
            /**
             * Both costs are strings, so comparing original and preferential cost numerically
             * needs parsing first.
             */
            private String stream_wholesale_original_cost;
            private String stream_wholesale_preferential_cost;

            public String getStream_wholesale_imgUrl()
            {
                return stream_wholesale_imgUrl;
            }

            public void setStream_wholesale_imgUrl(String stream_wholesale_imgUrl)
            {
                this.stream_wholesale_imgUrl = stream_wholesale_imgUrl;
            }

            public String getStream_wholesale_title()
            {
                return stream_wholesale_title;
            }

            public void setStream_wholesale_title(String stream_wholesale_title)
            {
                this.stream_wholesale_title = stream_wholesale_title;
            }

            public String getStream_wholesale_featured()
            {
                return stream_wholesale_featured;
            }

            public void setStream_wholesale_featured(String stream_wholesale_featured)
            {
                this.stream_wholesale_featured = stream_wholesale_featured;
            }

            public String getStream_wholesale_tags()
            {
                return stream_wholesale_tags;
            }

            public void setStream_wholesale_tags(String stream_wholesale_tags)
            {
                this.stream_wholesale_tags = stream_wholesale_tags;
            }

            public String getStream_wholesale_product_standard()
            {
                return stream_wholesale_product_standard;
            }

            public void setStream_wholesale_product_standard(String stream_wholesale_product_standard)
            {
                this.stream_wholesale_product_standard = stream_wholesale_product_standard;
            }

            public String getStream_wholesale_original_cost()
            {
                return stream_wholesale_original_cost;
            }

            public void setStream_wholesale_original_cost(String stream_wholesale_original_cost)
            {
                this.stream_wholesale_original_cost = stream_wholesale_original_cost;
            }

            public String getStream_wholesale_preferential_cost()
            {
                return stream_wholesale_preferential_cost;
            }

            public void setStream_wholesale_preferential_cost(String stream_wholesale_preferential_cost)
            {
                this.stream_wholesale_preferential_cost = stream_wholesale_preferential_cost;
            }

            @Override
            public String toString()
            {
                // Builds a debug string listing every field in declaration order with each value
                // in single quotes; a null field prints as the word null, for example
                // stream_wholesale_title='null'.
                return "StreamWholesaleItemBean{" +
                        "stream_wholesale_imgUrl='" + stream_wholesale_imgUrl + '\'' +
                        ", stream_wholesale_title='" + stream_wholesale_title + '\'' +
                        ", stream_wholesale_featured='" + stream_wholesale_featured + '\'' +
                        ", stream_wholesale_tags='" + stream_wholesale_tags + '\'' +
                        ", stream_wholesale_product_standard='" + stream_wholesale_product_standard + '\'' +
                        ", stream_wholesale_original_cost='" + stream_wholesale_original_cost + '\'' +
                        ", stream_wholesale_preferential_cost='" + stream_wholesale_preferential_cost + '\'' +
                        '}';
            }
        }

        /**
         * Shop entry that can be flattened into an Android Parcel. writeToParcel and the Parcel
         * constructor must keep the same field order, since Parcel values carry no names.
         */
        public static class StreamShopItemBean implements Parcelable
        {

            private int stream_shop_id;
            private String stream_shop_title;
            private String stream_shop_featured;
            private String stream_shop_tags;
            private String stream_shop_product_standard;
            private String stream_shop_original_cost;
            /**
             * Price and both cost fields are strings here, while the nested SKU holds its prices
             * as floats, so the two levels need conversion to compare.
             */
            private String stream_shop_price;
            private String stream_shop_preferential_cost;
            private String stream_shop_imgUrl;
            private int stream_shop_store_id;
            private String stream_shop_store_title;
            /**
             * Nested SKU, written and read through its own Parcelable methods; it may be null.
             */
            private StreamItemSku stream_shop_sku;

            public String getStream_shop_store_title()
            {
                return stream_shop_store_title;
            }

            public void setStream_shop_store_title(String stream_shop_store_title)
            {
                this.stream_shop_store_title = stream_shop_store_title;
            }

            public int getStream_shop_store_id()
            {
                return stream_shop_store_id;
            }

            public void setStream_shop_store_id(int stream_shop_store_id)
            {
                this.stream_shop_store_id = stream_shop_store_id;
            }

            public StreamItemSku getStream_shop_sku()
            {
                return stream_shop_sku;
            }

            public void setStream_shop_sku(StreamItemSku stream_shop_sku)
            {
                this.stream_shop_sku = stream_shop_sku;
            }

            public int getStream_shop_id()
            {
                return stream_shop_id;
            }

            public void setStream_shop_id(int stream_shop_id)
            {
                this.stream_shop_id = stream_shop_id;
            }

            public String getStream_shop_title()
            {
                return stream_shop_title;
            }

            public void setStream_shop_title(String stream_shop_title)
            {
                this.stream_shop_title = stream_shop_title;
            }

            public String getStream_shop_featured()
            {
                return stream_shop_featured;
            }

            public void setStream_shop_featured(String stream_shop_featured)
            {
                this.stream_shop_featured = stream_shop_featured;
            }

            public String getStream_shop_price()
            {
                return stream_shop_price;
            }

            public void setStream_shop_price(String stream_shop_price)
            {
                this.stream_shop_price = stream_shop_price;
            }

            public String getStream_shop_original_cost()
            {
                return stream_shop_original_cost;
            }

            public void setStream_shop_original_cost(String stream_shop_original_cost)
            {
                this.stream_shop_original_cost = stream_shop_original_cost;
            }

            public String getStream_shop_imgUrl()
            {
                return stream_shop_imgUrl;
            }

            public void setStream_shop_imgUrl(String stream_shop_imgUrl)
            {
                this.stream_shop_imgUrl = stream_shop_imgUrl;
            }


            public String getStream_shop_preferential_cost()
            {
                return stream_shop_preferential_cost;
            }

            public void setStream_shop_preferential_cost(String stream_shop_preferential_cost)
            {
                this.stream_shop_preferential_cost = stream_shop_preferential_cost;
            }

            public String getStream_shop_product_standard()
            {
                return stream_shop_product_standard;
            }

            public void setStream_shop_product_standard(String stream_shop_product_standard)
            {
                this.stream_shop_product_standard = stream_shop_product_standard;
            }


            public String getStream_shop_tags()
            {
                return stream_shop_tags;
            }

            public void setStream_shop_tags(String stream_shop_tags)
            {
                this.stream_shop_tags = stream_shop_tags;
            }


            /**
             * Returns 0 because no field holds a file descriptor, which is the case the
             * CONTENTS_FILE_DESCRIPTOR bit would flag.
             */
            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                // Write order differs from declaration order: the two ints go first, then nine
                // strings, then the SKU. The constructor reads in exactly this order. If the two
                // ints were read swapped, an entry written with id 7 and store id 3 would come
                // back as id 3 and store id 7.
                dest.writeInt(this.stream_shop_id);
                dest.writeInt(this.stream_shop_store_id);
                dest.writeString(this.stream_shop_title);
                dest.writeString(this.stream_shop_featured);
                dest.writeString(this.stream_shop_store_title);
                dest.writeString(this.stream_shop_price);
                dest.writeString(this.stream_shop_original_cost);
                dest.writeString(this.stream_shop_imgUrl);
                dest.writeString(this.stream_shop_preferential_cost);
                dest.writeString(this.stream_shop_product_standard);
                dest.writeString(this.stream_shop_tags);
                // writeParcelable records the SKU's class name before its fields and writes a null
                // marker when the SKU is null, so a missing SKU reads back as null.
                dest.writeParcelable(this.stream_shop_sku, flags);
            }

            /**
             * No-arg constructor for building an empty entry and filling it with setters; every
             * int starts at 0 and every reference at null.
             */
            public StreamShopItemBean()
            {
            }

            /**
             * Rebuilds an entry from a Parcel positioned at data written by writeToParcel; each
             * read must match the type and position of the corresponding write.
             */
            protected StreamShopItemBean(Parcel in)
            {
                this.stream_shop_id = in.readInt();
                this.stream_shop_store_id = in.readInt();
                this.stream_shop_title = in.readString();
                this.stream_shop_featured = in.readString();
                this.stream_shop_store_title = in.readString();
                this.stream_shop_price = in.readString();
                this.stream_shop_original_cost = in.readString();
                this.stream_shop_imgUrl = in.readString();
                this.stream_shop_preferential_cost = in.readString();
                this.stream_shop_product_standard = in.readString();
                this.stream_shop_tags = in.readString();
                // Passing the SKU class loader lets readParcelable resolve the class name that
                // writeParcelable stored.
                this.stream_shop_sku = in.readParcelable(StreamItemSku.class.getClassLoader());
            }

            /**
             * Parcel looks up this public static final field named CREATOR to rebuild instances,
             * so renaming or removing it breaks unparceling.
             */
            public static final Creator<StreamShopItemBean> CREATOR = new Creator<StreamShopItemBean>()
            {
                @Override
                public StreamShopItemBean createFromParcel(Parcel source)
                {
                    // Delegates to the Parcel constructor, so the read order lives in one place.
                    return new StreamShopItemBean(source);
                }

                @Override
                public StreamShopItemBean[] newArray(int size)
                {
                    // Returns an array of nulls of the requested size; entries are filled in
                    // afterwards by the caller.
                    return new StreamShopItemBean[size];
                }
            };
        }

        /**
         * SKU details with prices as floats. It is Parcelable on its own and is also nested inside
         * a shop entry through writeParcelable.
         */
        public static class StreamItemSku implements Parcelable
        {

            private int sku_id;
            private int item_id;
            private String attr_symbol_path;
            private String sku_target_url;
            /**
             * The four money fields are float, so a value such as 0.1 is stored with binary
             * rounding and sums of several prices can drift by small fractions.
             */
            private float price;
            private float freight;
            private float cost;
            private float price_original;
            private int stock;
            private int is_jinxiaocun;
            private int is_default;
            private int type;
            private String image_url;

            public float getPrice_original()
            {
                return price_original;
            }

            public void setPrice_original(float price_original)
            {
                this.price_original = price_original;
            }

            public float getCost()
            {
                return cost;
            }

            public void setCost(float cost)
            {
                this.cost = cost;
            }

            public String getSku_target_url()
            {
                return sku_target_url;
            }

            public void setSku_target_url(String sku_target_url)
            {
                this.sku_target_url = sku_target_url;
            }

            public int getSku_id()
            {
                return sku_id;
            }

            public void setSku_id(int sku_id)
            {
                this.sku_id = sku_id;
            }

            public int getItem_id()
            {
                return item_id;
            }

            public void setItem_id(int item_id)
            {
                this.item_id = item_id;
            }

            public String getAttr_symbol_path()
            {
                return attr_symbol_path;
            }

            public void setAttr_symbol_path(String attr_symbol_path)
            {
                this.attr_symbol_path = attr_symbol_path;
            }

            public float getPrice()
            {
                return price;
            }

            public void setPrice(float price)
            {
                this.price = price;
            }

            public float getFreight()
            {
                return freight;
            }

            public void setFreight(float freight)
            {
                this.freight = freight;
            }


            /**
             * Stored as given, with no lower bound, so zero or negative values pass through
             * unchanged.
             */
            public int getStock()
            {
                return stock;
            }

            public void setStock(int stock)
            {
                this.stock = stock;
            }

            /**
             * Like is_default and type, an int with no range check; any value set is kept.
             */
            public int getIs_jinxiaocun()
            {
                return is_jinxiaocun;
            }

            public void setIs_jinxiaocun(int is_jinxiaocun)
            {
                this.is_jinxiaocun = is_jinxiaocun;
            }

            public int getIs_default()
            {
                return is_default;
            }

            public void setIs_default(int is_default)
            {
                this.is_default = is_default;
            }

            public int getType()
            {
                return type;
            }

            public void setType(int type)
            {
                this.type = type;
            }

            public String getImage_url()
            {
                return image_url;
            }

            public void setImage_url(String image_url)
            {
                this.image_url = image_url;
            }



            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                // Sequence is sku_id, item_id, attr_symbol_path, then four floats as price,
                // price_original, cost and freight. This differs from declaration order, and the
                // constructor must mirror it.
                dest.writeInt(this.sku_id);
                dest.writeInt(this.item_id);
                dest.writeString(this.attr_symbol_path);
                dest.writeFloat(this.price);
                dest.writeFloat(this.price_original);
                dest.writeFloat(this.cost);
                dest.writeFloat(this.freight);
                dest.writeInt(this.stock);
                dest.writeInt(this.is_jinxiaocun);
                dest.writeInt(this.is_default);
                dest.writeInt(this.type);
                dest.writeString(this.image_url);
                // sku_target_url is written last though declared fourth. A new field has to be
                // added at the same position here and in the constructor.
                dest.writeString(this.sku_target_url);
            }

            /**
             * Empty constructor for building an SKU through setters; numbers start at 0 and
             * strings at null.
             */
            public StreamItemSku()
            {
            }

            /**
             * Reads back in writeToParcel order: two ints, one string, four floats, four ints, two
             * strings. A misaligned read returns wrong values instead of failing cleanly.
             */
            protected StreamItemSku(Parcel in)
            {
                this.sku_id = in.readInt();
                this.item_id = in.readInt();
                this.attr_symbol_path = in.readString();
                this.price = in.readFloat();
                this.price_original = in.readFloat();
                this.cost = in.readFloat();
                this.freight = in.readFloat();
                this.stock = in.readInt();
                this.is_jinxiaocun = in.readInt();
                this.is_default = in.readInt();
                this.type = in.readInt();
                this.image_url = in.readString();
                this.sku_target_url = in.readString();
            }

            /**
             * Factory Parcel uses for this type; readParcelable in StreamShopItemBean reaches it
             * through the class name stored by writeParcelable.
             */
            public static final Creator<StreamItemSku> CREATOR = new Creator<StreamItemSku>()
            {
                @Override
                public StreamItemSku createFromParcel(Parcel source)
                {
                    return new StreamItemSku(source);
                }

                @Override
                public StreamItemSku[] newArray(int size)
                {
                    return new StreamItemSku[size];
                }
            };
        }
    }
}
