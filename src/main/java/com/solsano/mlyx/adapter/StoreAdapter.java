/*
 * Shows each store's short title and its shop hours, with a label before the hours, in rows bound
 * through CommonAdapter and CommonViewHolder.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.domain.StoreBean;

import java.util.List;

/**
 * 门店列表适配器
 */
public class StoreAdapter extends CommonAdapter<StoreBean> {

    public StoreAdapter(Context context, List<StoreBean> data, int layoutId) {
        super(context, data, layoutId);
    }

    /**
     * 设置数据
     */
    @Override
    public void convert(CommonViewHolder viewHolder, StoreBean item, int position) {

        TextView store_title = viewHolder.findView(R.id.store_title);
        TextView store_bussiness_time = viewHolder.findView(R.id.store_bussiness_time);

        store_title.setText(item.getShort_title());
        // Java string concatenation turns null shop hours into the text "null" after the label.
        store_bussiness_time.setText("营业时间  " + item.getShop_hours());
    }
}
