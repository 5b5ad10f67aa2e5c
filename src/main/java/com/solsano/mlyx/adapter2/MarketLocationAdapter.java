/*
 * Binds each mall location entry to a list row, showing its short title, opening hours, address
 * and distance.
 */
package com.solsano.mlyx.adapter2;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.adapter.CommonAdapter;
import com.solsano.mlyx.adapter.CommonViewHolder;
import com.solsano.mlyx.domain.MarketLocationBean;

import java.util.List;

/**
 * Function:商场地址
 */
public class MarketLocationAdapter extends CommonAdapter<MarketLocationBean.ItemsBean> {

    public MarketLocationAdapter(Context context, List<MarketLocationBean.ItemsBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, MarketLocationBean.ItemsBean itemsBean, int position) {
        AppCompatTextView titleTv = holder.findView(R.id.title);
        AppCompatTextView businessHoursTv = holder.findView(R.id.business_hours);
        AppCompatTextView locationAddrTv = holder.findView(R.id.location_addr);
        AppCompatTextView distanceTv = holder.findView(R.id.distance);
        titleTv.setText(itemsBean.getShort_title());
        businessHoursTv.setText(itemsBean.getShop_hours());
        locationAddrTv.setText(itemsBean.getAddress());
        // The distance is shown as its string form with the 米 suffix and no unit conversion, so
        // 350 becomes "350米".
        distanceTv.setText(itemsBean.getDistance() + "米");
    }
}
