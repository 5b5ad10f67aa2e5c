/*
 * Holds the data for one stream in four groups of fields (shop, info, wholesale and activity),
 * plus an apply count and two lists of nested item beans for the shop and wholesale groups. Every
 * scalar value is a String that is stored and returned exactly as given, with no parsing, trimming
 * or validation. The nested static classes StreamShopItemBean and StreamWholesaleItemBean carry
 * the per-item fields, and each list holds instances of one of them. The toString methods on the
 * outer and nested classes chain together, so printing a Stream also prints every item in both
 * lists.
 */
package com.solsano.mlyx.domain;

import java.util.List;

/**
 * Plain mutable holder with a no-argument default constructor and a getter/setter pair for each
 * field, so code that reads JavaBean properties sees names such as stream_shop_type with the
 * underscores kept. No instance is thread-safe, and every field starts as null.
 */
public class Stream {

    /**
     * Shop group: type, special name, sum, more, status and target, all kept as text.
     */
    private String stream_shop_type;
    private String stream_shop_special_name;
    private String stream_shop_sum;
    private String stream_shop_more;
    /**
     * Only the shop group has a status field. The info, wholesale and activity groups hold an
     * __isExist field in its place, so code that treats all four groups alike must handle this
     * difference.
     */
    private String stream_shop_status;
    private String stream_shop_target;

    /**
     * Info group: the only group with a body text and a published-at value besides the image,
     * title and page view.
     */
    private String stream_info_type;
    private String stream_info_sum;
    /**
     * The double underscore is part of the name and carries through to the accessor names. The
     * value is a String, so any text is accepted, including null, and nothing limits it to two
     * values.
     */
    private String stream_info__isExist;
    private String stream_info_target;
    private String stream_info_imgUrl;
    private String stream_info_title;
    private String stream_info_body;
    /**
     * Page views are kept as text, so sorting them as strings gives the wrong order. For example,
     * "1200" sorts before "900" because '1' is less than '9', so the values must be parsed before
     * they are compared or added.
     */
    private String stream_info_page_view;
    /**
     * No date format is enforced here; any string is stored, and any parsing or time-zone handling
     * happens in the code that reads it.
     */
    private String stream_info_published_at;

    /**
     * Wholesale group: the same shape as the shop group except that __isExist takes the place of
     * status. Its items go in stream_wholesale_item.
     */
    private String stream_wholesale_type;
    private String stream_wholesale_special_name;
    private String stream_wholesale_sum;
    private String stream_wholesale_more;
    private String stream_wholesale__isExist;
    private String stream_wholesale_target;

    /**
     * Activity group: image, title, start time, category, place, page view and photo, all as
     * unchecked text like the other groups.
     */
    private String stream_activity_type;
    private String stream_activity_sum;
    private String stream_activity__isExist;
    private String stream_activity_target;
    private String stream_activity_imgUrl;
    private String stream_activity_title;
    private String stream_activity_start_at;
    private String stream_activity_category;
    private String stream_activity_place;
    private String stream_activity_page_view;
    private String stream_activity_photo;
    /**
     * Belongs to no group prefix even though it sits after the activity fields. Like the page
     * views it is text, so a count such as "10" must be parsed before any arithmetic.
     */
    private String stream_apply_count;
    /**
     * Both item lists stay null until their setters are called. Callers that loop over them
     * without a null check will fail on a fresh instance.
     */
    private List<StreamShopItemBean> stream_shop_item;
    private List<StreamWholesaleItemBean> stream_wholesale_item;

    /**
     * Every accessor below reads or writes exactly one field with no side effects, so the getter
     * and setter for a name always see the same stored value.
     */
    public String getStream_shop_type() {
        return stream_shop_type;
    }

    public void setStream_shop_type(String stream_shop_type) {
        this.stream_shop_type = stream_shop_type;
    }

    public String getStream_shop_special_name() {
        return stream_shop_special_name;
    }

    public void setStream_shop_special_name(String stream_shop_special_name) {
        this.stream_shop_special_name = stream_shop_special_name;
    }

    public String getStream_shop_sum() {
        return stream_shop_sum;
    }

    public void setStream_shop_sum(String stream_shop_sum) {
        this.stream_shop_sum = stream_shop_sum;
    }

    public String getStream_shop_more() {
        return stream_shop_more;
    }

    public void setStream_shop_more(String stream_shop_more) {
        this.stream_shop_more = stream_shop_more;
    }

    public String getStream_shop_status() {
        return stream_shop_status;
    }

    public void setStream_shop_status(String stream_shop_status) {
        this.stream_shop_status = stream_shop_status;
    }

    public String getStream_shop_target() {
        return stream_shop_target;
    }

    public void setStream_shop_target(String stream_shop_target) {
        this.stream_shop_target = stream_shop_target;
    }

    public String getStream_info_type() {
        return stream_info_type;
    }

    public void setStream_info_type(String stream_info_type) {
        this.stream_info_type = stream_info_type;
    }

    public String getStream_info_sum() {
        return stream_info_sum;
    }

    public void setStream_info_sum(String stream_info_sum) {
        this.stream_info_sum = stream_info_sum;
    }

    public String getStream_info__isExist() {
        return stream_info__isExist;
    }

    public void setStream_info__isExist(String stream_info__isExist) {
        this.stream_info__isExist = stream_info__isExist;
    }

    public String getStream_info_target() {
        return stream_info_target;
    }

    public void setStream_info_target(String stream_info_target) {
        this.stream_info_target = stream_info_target;
    }

    public String getStream_info_imgUrl() {
        return stream_info_imgUrl;
    }

    public void setStream_info_imgUrl(String stream_info_imgUrl) {
        this.stream_info_imgUrl = stream_info_imgUrl;
    }

    public String getStream_info_title() {
        return stream_info_title;
    }

    public void setStream_info_title(String stream_info_title) {
        this.stream_info_title = stream_info_title;
    }

    public String getStream_info_body() {
        return stream_info_body;
    }

    public void setStream_info_body(String stream_info_body) {
        this.stream_info_body = stream_info_body;
    }

    public String getStream_info_page_view() {
        return stream_info_page_view;
    }

    public void setStream_info_page_view(String stream_info_page_view) {
        this.stream_info_page_view = stream_info_page_view;
    }

    public String getStream_info_published_at() {
        return stream_info_published_at;
    }

    public void setStream_info_published_at(String stream_info_published_at) {
        this.stream_info_published_at = stream_info_published_at;
    }

    public String getStream_wholesale_type() {
        return stream_wholesale_type;
    }

    public void setStream_wholesale_type(String stream_wholesale_type) {
        this.stream_wholesale_type = stream_wholesale_type;
    }

    public String getStream_wholesale_special_name() {
        return stream_wholesale_special_name;
    }

    public void setStream_wholesale_special_name(String stream_wholesale_special_name) {
        this.stream_wholesale_special_name = stream_wholesale_special_name;
    }

    public String getStream_wholesale_sum() {
        return stream_wholesale_sum;
    }

    public void setStream_wholesale_sum(String stream_wholesale_sum) {
        this.stream_wholesale_sum = stream_wholesale_sum;
    }

    public String getStream_wholesale_more() {
        return stream_wholesale_more;
    }

    public void setStream_wholesale_more(String stream_wholesale_more) {
        this.stream_wholesale_more = stream_wholesale_more;
    }

    public String getStream_wholesale__isExist() {
        return stream_wholesale__isExist;
    }

    public void setStream_wholesale__isExist(String stream_wholesale__isExist) {
        this.stream_wholesale__isExist = stream_wholesale__isExist;
    }

    public String getStream_wholesale_target() {
        return stream_wholesale_target;
    }

    public void setStream_wholesale_target(String stream_wholesale_target) {
        this.stream_wholesale_target = stream_wholesale_target;
    }

    public String getStream_activity_type() {
        return stream_activity_type;
    }

    public void setStream_activity_type(String stream_activity_type) {
        this.stream_activity_type = stream_activity_type;
    }

    public String getStream_activity_sum() {
        return stream_activity_sum;
    }

    public void setStream_activity_sum(String stream_activity_sum) {
        this.stream_activity_sum = stream_activity_sum;
    }

    public String getStream_activity__isExist() {
        return stream_activity__isExist;
    }

    public void setStream_activity__isExist(String stream_activity__isExist) {
        this.stream_activity__isExist = stream_activity__isExist;
    }

    public String getStream_activity_target() {
        return stream_activity_target;
    }

    public void setStream_activity_target(String stream_activity_target) {
        this.stream_activity_target = stream_activity_target;
    }

    public String getStream_activity_imgUrl() {
        return stream_activity_imgUrl;
    }

    public void setStream_activity_imgUrl(String stream_activity_imgUrl) {
        this.stream_activity_imgUrl = stream_activity_imgUrl;
    }

    public String getStream_activity_title() {
        return stream_activity_title;
    }

    public void setStream_activity_title(String stream_activity_title) {
        this.stream_activity_title = stream_activity_title;
    }

    public String getStream_activity_start_at() {
        return stream_activity_start_at;
    }

    public void setStream_activity_start_at(String stream_activity_start_at) {
        this.stream_activity_start_at = stream_activity_start_at;
    }

    public String getStream_activity_category() {
        return stream_activity_category;
    }

    public void setStream_activity_category(String stream_activity_category) {
        this.stream_activity_category = stream_activity_category;
    }

    public String getStream_activity_place() {
        return stream_activity_place;
    }

    public void setStream_activity_place(String stream_activity_place) {
        this.stream_activity_place = stream_activity_place;
    }

    public String getStream_activity_page_view() {
        return stream_activity_page_view;
    }

    public void setStream_activity_page_view(String stream_activity_page_view) {
        this.stream_activity_page_view = stream_activity_page_view;
    }

    public String getStream_activity_photo() {
        return stream_activity_photo;
    }

    public void setStream_activity_photo(String stream_activity_photo) {
        this.stream_activity_photo = stream_activity_photo;
    }

    public String getStream_apply_count() {
        return stream_apply_count;
    }

    public void setStream_apply_count(String stream_apply_count) {
        this.stream_apply_count = stream_apply_count;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes items
     * changes this Stream's contents.
     */
    public List<StreamShopItemBean> getStream_shop_item() {
        return stream_shop_item;
    }

    /**
     * Keeps the caller's list reference as is, null included, so later changes the caller makes to
     * that list show up through the getter.
     */
    public void setStream_shop_item(List<StreamShopItemBean> stream_shop_item) {
        this.stream_shop_item = stream_shop_item;
    }

    public List<StreamWholesaleItemBean> getStream_wholesale_item() {
        return stream_wholesale_item;
    }

    /**
     * Same reference-keeping rule as the shop item setter: the wholesale list is shared with the
     * caller, not copied.
     */
    public void setStream_wholesale_item(List<StreamWholesaleItemBean> stream_wholesale_item) {
        this.stream_wholesale_item = stream_wholesale_item;
    }

    @Override
    public String toString() {
        // Builds one line from every field in a fixed order. String fields are wrapped in single
        // quotes, so a null prints as 'null'. Each list is appended through its own toString,
        // which calls each item bean's toString; a null list prints as null and an empty ArrayList
        // prints as [].
        return "Stream{" +
                "stream_shop_type='" + stream_shop_type + '\'' +
                ", stream_shop_special_name='" + stream_shop_special_name + '\'' +
                ", stream_shop_sum='" + stream_shop_sum + '\'' +
                ", stream_shop_more='" + stream_shop_more + '\'' +
                ", stream_shop__isExist='" + stream_shop_status + '\'' +
                ", stream_shop_target='" + stream_shop_target + '\'' +
                ", stream_info_type='" + stream_info_type + '\'' +
                ", stream_info_sum='" + stream_info_sum + '\'' +
                ", stream_info__isExist='" + stream_info__isExist + '\'' +
                ", stream_info_target='" + stream_info_target + '\'' +
                ", stream_info_imgUrl='" + stream_info_imgUrl + '\'' +
                ", stream_info_title='" + stream_info_title + '\'' +
                ", stream_info_body='" + stream_info_body + '\'' +
                ", stream_info_page_view='" + stream_info_page_view + '\'' +
                ", stream_info_published_at='" + stream_info_published_at + '\'' +
                ", stream_wholesale_type='" + stream_wholesale_type + '\'' +
                ", stream_wholesale_special_name='" + stream_wholesale_special_name + '\'' +
                ", stream_wholesale_sum='" + stream_wholesale_sum + '\'' +
                ", stream_wholesale_more='" + stream_wholesale_more + '\'' +
                ", stream_wholesale__isExist='" + stream_wholesale__isExist + '\'' +
                ", stream_wholesale_target='" + stream_wholesale_target + '\'' +
                ", stream_activity_type='" + stream_activity_type + '\'' +
                ", stream_activity_sum='" + stream_activity_sum + '\'' +
                ", stream_activity__isExist='" + stream_activity__isExist + '\'' +
                ", stream_activity_target='" + stream_activity_target + '\'' +
                ", stream_activity_imgUrl='" + stream_activity_imgUrl + '\'' +
                ", stream_activity_title='" + stream_activity_title + '\'' +
                ", stream_activity_start_at='" + stream_activity_start_at + '\'' +
                ", stream_activity_category='" + stream_activity_category + '\'' +
                ", stream_activity_place='" + stream_activity_place + '\'' +
                ", stream_activity_page_view='" + stream_activity_page_view + '\'' +
                ", stream_activity_photo='" + stream_activity_photo + '\'' +
                ", stream_apply_count='" + stream_apply_count + '\'' +
                ", stream_shop_item=" + stream_shop_item +
                ", stream_wholesale_item=" + stream_wholesale_item +
                '}';
    }

    /**
     * One shop item inside stream_shop_item, holding image, title, featured text, tags, product
     * standard and two prices.
     */
    public static class StreamShopItemBean {

        private String stream_shop_imgUrl;
        private String stream_shop_title;
        private String stream_shop_featured;
        private String stream_shop_tags;
        private String stream_shop_product_standard;
        /**
         * The two costs are strings. To show a discount, for example original "29.90" against
         * preferential "19.90", both must be parsed, and a malformed value fails only at that
         * point, never here.
         */
        private String stream_shop_original_cost;
        private String stream_shop_preferential_cost;

        public String getStream_shop_imgUrl() {
            return stream_shop_imgUrl;
        }

        public void setStream_shop_imgUrl(String stream_shop_imgUrl) {
            this.stream_shop_imgUrl = stream_shop_imgUrl;
        }

        public String getStream_shop_title() {
            return stream_shop_title;
        }

        public void setStream_shop_title(String stream_shop_title) {
            this.stream_shop_title = stream_shop_title;
        }

        public String getStream_shop_featured() {
            return stream_shop_featured;
        }

        public void setStream_shop_featured(String stream_shop_featured) {
            this.stream_shop_featured = stream_shop_featured;
        }

        public String getStream_shop_tags() {
            return stream_shop_tags;
        }

        public void setStream_shop_tags(String stream_shop_tags) {
            this.stream_shop_tags = stream_shop_tags;
        }

        public String getStream_shop_product_standard() {
            return stream_shop_product_standard;
        }

        public void setStream_shop_product_standard(String stream_shop_product_standard) {
            this.stream_shop_product_standard = stream_shop_product_standard;
        }

        public String getStream_shop_original_cost() {
            return stream_shop_original_cost;
        }

        public void setStream_shop_original_cost(String stream_shop_original_cost) {
            this.stream_shop_original_cost = stream_shop_original_cost;
        }

        public String getStream_shop_preferential_cost() {
            return stream_shop_preferential_cost;
        }

        public void setStream_shop_preferential_cost(String stream_shop_preferential_cost) {
            this.stream_shop_preferential_cost = stream_shop_preferential_cost;
        }

        @Override
        public String toString() {
            // Uses the same quoting style as the outer toString so that nested items read the same
            // way when the outer Stream is printed.
            return "StreamShopItemBean{" +
                    "stream_shop_imgUrl='" + stream_shop_imgUrl + '\'' +
                    ", stream_shop_title='" + stream_shop_title + '\'' +
                    ", stream_shop_featured='" + stream_shop_featured + '\'' +
                    ", stream_shop_tags='" + stream_shop_tags + '\'' +
                    ", stream_shop_product_standard='" + stream_shop_product_standard + '\'' +
                    ", stream_shop_original_cost='" + stream_shop_original_cost + '\'' +
                    ", stream_shop_preferential_cost='" + stream_shop_preferential_cost + '\'' +
                    '}';
        }
    }

    /**
     * One wholesale item inside stream_wholesale_item, with a field layout that matches
     * StreamShopItemBean name for name except for the wholesale prefix.
     */
    public static class StreamWholesaleItemBean {

        private String stream_wholesale_imgUrl;
        private String stream_wholesale_title;
        private String stream_wholesale_featured;
        private String stream_wholesale_tags;
        private String stream_wholesale_product_standard;
        /**
         * Both prices are unparsed text, as in the shop item, so comparing or summing them needs a
         * numeric conversion first.
         */
        private String stream_wholesale_original_cost;
        private String stream_wholesale_preferential_cost;

        public String getStream_wholesale_imgUrl() {
            return stream_wholesale_imgUrl;
        }

        public void setStream_wholesale_imgUrl(String stream_wholesale_imgUrl) {
            this.stream_wholesale_imgUrl = stream_wholesale_imgUrl;
        }

        public String getStream_wholesale_title() {
            return stream_wholesale_title;
        }

        public void setStream_wholesale_title(String stream_wholesale_title) {
            this.stream_wholesale_title = stream_wholesale_title;
        }

        public String getStream_wholesale_featured() {
            return stream_wholesale_featured;
        }

        public void setStream_wholesale_featured(String stream_wholesale_featured) {
            this.stream_wholesale_featured = stream_wholesale_featured;
        }

        public String getStream_wholesale_tags() {
            return stream_wholesale_tags;
        }

        public void setStream_wholesale_tags(String stream_wholesale_tags) {
            this.stream_wholesale_tags = stream_wholesale_tags;
        }

        public String getStream_wholesale_product_standard() {
            return stream_wholesale_product_standard;
        }

        public void setStream_wholesale_product_standard(String stream_wholesale_product_standard) {
            this.stream_wholesale_product_standard = stream_wholesale_product_standard;
        }

        public String getStream_wholesale_original_cost() {
            return stream_wholesale_original_cost;
        }

        public void setStream_wholesale_original_cost(String stream_wholesale_original_cost) {
            this.stream_wholesale_original_cost = stream_wholesale_original_cost;
        }

        public String getStream_wholesale_preferential_cost() {
            return stream_wholesale_preferential_cost;
        }

        public void setStream_wholesale_preferential_cost(String stream_wholesale_preferential_cost) {
            this.stream_wholesale_preferential_cost = stream_wholesale_preferential_cost;
        }

        @Override
        public String toString() {
            // Prints every wholesale item field as a quoted string, so the outer Stream's toString
            // shows complete item data.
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
}
