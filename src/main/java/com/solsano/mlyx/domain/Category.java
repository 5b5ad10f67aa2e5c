package com.solsano.mlyx.domain;

import java.util.List;

/**
 * The category/index answer: first-level groups, each with its sub-categories.
 */
public class Category
{

    /**
     * Gson fills fields by their exact names, so they must match the answer's keys.
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems()
    {
        return items;
    }

    public static class ItemsBean
    {

        private int classify_id;
        private String classify_title;
        /**
         * Null when the answer has no sub-categories for the group.
         */
        private List<ClassifyChildBean> classify_child;
        // UI state only: the group shown as selected in the list
        public boolean isSelect;

        public int getClassify_id()
        {
            return classify_id;
        }

        public String getClassify_title()
        {
            return classify_title;
        }

        public List<ClassifyChildBean> getClassify_child()
        {
            return classify_child;
        }

        public static class ClassifyChildBean
        {

            private int classify_id;
            private String classify_title;
            // the goods list (item/index) of this sub-category
            private String classify_url;

            public int getClassify_id()
            {
                return classify_id;
            }

            public String getClassify_title()
            {
                return classify_title;
            }

            public String getClassify_url()
            {
                return classify_url;
            }
        }
    }
}
