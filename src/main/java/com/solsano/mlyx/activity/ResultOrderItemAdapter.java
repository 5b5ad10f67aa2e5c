/*
 * Binds each ResultOrderItemBean in the list to one row view. The shared adapter supplies the
 * holder and the bean for a position, and convert fills four text views with the payment method,
 * the order number, the price and the address.
 */
package com.solsano.mlyx.activity;

import android.content.Context;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.adapter.CommonAdapter;
import com.solsano.mlyx.adapter.CommonViewHolder;
import com.solsano.mlyx.domain.ResultOrderItemBean;

import java.util.List;

public class ResultOrderItemAdapter extends CommonAdapter<ResultOrderItemBean> {
	public ResultOrderItemAdapter(Context context, List<ResultOrderItemBean> mDatas, int layoutId) {
		super(context, mDatas, layoutId);
	}

	@Override
	public void convert(CommonViewHolder holder, ResultOrderItemBean bean, int position) {
		TextView payMethodTv = (TextView) holder.findView(R.id.item_pay_tv);
		TextView orderSnTv = (TextView) holder.findView(R.id.item_order_tv);
		TextView priceTv = (TextView) holder.findView(R.id.item_price_tv);
		TextView addressTv = (TextView) holder.findView(R.id.item_address_tv);
		// The order number follows a localized label string, and the price gets a fullwidth yen
		// sign in front, so a price of 12.5 shows as ￥12.5.
		orderSnTv.setText(context.getString(R.string._order_sn) + bean.getOrder_sn());
		payMethodTv.setText(bean.getMethod());
		priceTv.setText("￥" + bean.getPrice());
		addressTv.setText(bean.getAddress());
	}
}
