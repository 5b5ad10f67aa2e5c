/*
 * Lists the items of one order in a sticky-header list, showing each item's first image, title,
 * count and unit price, with a divider under every row except the last. The header view shows the
 * store title of the item at the position it is asked for. Because every row has the same header
 * id, all rows fall under a single header group.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.mlyx.R;
import com.solsano.mlyx.domain.OrderInfoBean;
import com.solsano.mlyx.util.ImageOptions;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class OrderInfoAdapter extends CommonAdapter<OrderInfoBean.OrderToItemBean> implements StickyListHeadersAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions = ImageOptions.buildDefaultOptions();

    public OrderInfoAdapter(Context context, List<OrderInfoBean.OrderToItemBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, OrderInfoBean.OrderToItemBean dataBean, int position) {
        ImageView itemIv = holder.findView(R.id.item_iv);//商品图片
        TextView itemTitle = holder.findView(R.id.item_title_tv);//商品标题
        TextView itemNum = holder.findView(R.id.item_number_tv);//商品数量
        View divView = holder.findView(R.id.liner);
        TextView priceTv = holder.findView(R.id.item_price_tv);//商品价格
        // Only the first image is shown. When the list is null or empty nothing is loaded and a
        // recycled row's picture is cleared.
        if (dataBean.getImage() != null && dataBean.getImage().size() > 0) {
            imageLoader.displayImage(dataBean.getImage().get(0), itemIv, imageOptions);
        } else {
            imageLoader.displayImage(null, itemIv, imageOptions);
        }
        // The divider is hidden only on the row at position getCount()-1 and is shown again on
        // every other row, so a recycled view does not keep it hidden.
        if(position==getCount()-1){
            divView.setVisibility(View.GONE);
        } else {
            divView.setVisibility(View.VISIBLE);
        }
        itemTitle.setText(dataBean.getItem_title());
        // For example, a count of 2 shows "x 2".
        itemNum.setText("x " + dataBean.getCount());
        priceTv.setText(dataBean.getUnit_price());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A new header view is inflated on every call and convertView is not reused.
        View headerView = View.inflate(context, R.layout.store_layout_title, null);
        TextView store_title = (TextView) headerView.findViewById(R.id.store_title);
        store_title.setText(items.get(position).getStore_title());
        return headerView;
    }

    @Override
    public long getHeaderId(int position) {
        // Returning one constant id for every position makes the list treat all rows as one
        // section with one header.
        return 1L;
    }


}
