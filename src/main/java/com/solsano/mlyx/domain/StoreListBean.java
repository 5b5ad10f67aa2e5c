package com.solsano.mlyx.domain;

import java.util.List;

/**
 * The store/index answer: the stores near a location and the default one (may be null).
 */
public class StoreListBean
{

    private DataBean data;

    public DataBean getData()
    {
        return data;
    }

    public static class DataBean
    {

        /**
         * storelist can be null as well as empty; check both before indexing.
         */
        private List<StoreBean> storelist;
        private StoreBean store_default;

        public List<StoreBean> getStorelist()
        {
            return storelist;
        }

        public StoreBean getStore_default()
        {
            return store_default;
        }
    }
}
