/*
 * Holds one page of search results: the item rows plus a link to the next page. All fields are
 * read-only and filled by deserialization. To page forward, callers read _links, then next, then
 * href, null-checking each level, since nothing here supplies a default when there is no further
 * page.
 */
package com.solsano.mlyx.domain;

import java.util.List;

/**
 * 搜索结果（item/search）：一页商品和下一页链接
 */
public class SearchItemBean {

    private List<ItemsBean> items;
    /**
     * A nested holder rather than a plain string, so the absence of a next page shows up as null
     * at some level of the chain.
     */
    private LinksBean _links;

    public List<ItemsBean> getItems() {
        return items;
    }

    public LinksBean get_links() {
        return _links;
    }

    /**
     * Wraps only the next-page link; no previous or self link is modelled.
     */
    public static class LinksBean {
        private NextBean next;

        public NextBean getNext() {
            return next;
        }

        public static class NextBean {
            private String href;

            public String getHref() {
                return href;
            }
        }
    }

    public static class ItemsBean {
        /**
         * Ids, price, stock, freight, store and category are strings here, unlike the int ids of
         * OftenBuyBean.DataBean, so shared code must convert.
         */
        private String item_id;
        private String sku_id;
        private String item_sku_title;
        private String description;
        private String price;
        private String price_original;
        private String sku_value;
        /**
         * A list of image URLs; a caller taking the first image must handle an empty or null list.
         */
        private List<String> images_url;
        private int type;
        private String stock;
        private String freight;
        private String store_id;
        private String store_title;
        private String category_id;
        private String target_url;

        public String getItem_id() {
            return item_id;
        }

        public String getSku_id() {
            return sku_id;
        }

        public String getItem_sku_title() {
            return item_sku_title;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }

        public String getPrice_original() {
            return price_original;
        }

        public String getSku_value() {
            return sku_value;
        }

        public List<String> getImages_url() {
            return images_url;
        }

        public int getType() {
            return type;
        }

        public String getStock() {
            return stock;
        }

        public String getFreight() {
            return freight;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getStore_title() {
            return store_title;
        }

        public String getCategory_id() {
            return category_id;
        }

        public String getTarget_url() {
            return target_url;
        }
    }
}
