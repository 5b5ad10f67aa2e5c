/*
 * Binds rows of a frequently-bought item list, showing each item's image, title, spec, price and
 * quantity, with a checkbox for selection and minus, plus and dialog controls for the quantity.
 * Every control writes straight into the row's bean, so the bean list holds the selection and
 * quantities. checkedCount is shared by all row checkbox listeners and setAllChecked, and each
 * checkbox change reports to the optional selection listener. Quantity increases are capped by the
 * bean's stock, which is parsed from a string on each use.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.mlyx.R;
import com.solsano.mlyx.domain.OftenBuyBean;
import com.solsano.mlyx.util.ImageOptions;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.widget.QuantityDialog;

import org.xutils.common.util.LogUtil;

import java.util.List;

/**
 * 常用商品适配器
 */

public class OftenBuyAdapter extends CommonAdapter<OftenBuyBean.DataBean> {
    /**
     * One image loader instance and one set of display options serve every row.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions = ImageOptions.buildDefaultOptions();
    /**
     * Counts beans whose checked flag is true, provided changes go through the checkbox listener
     * or setAllChecked.
     */
    private int checkedCount = 0;
    /**
     * Public switch set from outside. When true, checkbox changes report through
     * onAllSelectionChanged instead of onCountChanged.
     */
    public boolean selectAll = false;
    private OnSelectionChangeListener listener;

    public OftenBuyAdapter(Context context, List<OftenBuyBean.DataBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    /**
     * Binds one row. The checkbox listener is replaced before the checked state is restored; the
     * restore runs through the new listener but changes no bean, so it is not counted.
     */
    @Override
    public void convert(final CommonViewHolder holder, final OftenBuyBean.DataBean dataBean, int position) {
        ImageView ivShop = holder.findView(R.id.iv_shop);
        TextView tvShopName = holder.findView(R.id.tv_shop_name);
        TextView tvShopStandard = holder.findView(R.id.tv_shop_standard);
        TextView priceTv = holder.findView(R.id.price_tv);
        TextView amountTv = holder.findView(R.id.amount_tv);
        TextView subTv = holder.findView(R.id.shop_sub_tv);
        TextView plusTv = holder.findView(R.id.shop_plus_tv);
        final CheckBox checkBox = holder.findView(R.id.checkbox);
        imageLoader.displayImage(dataBean.getImage_url(), ivShop,imageOptions);
        tvShopName.setText(dataBean.getItem_sku_title());
        tvShopStandard.setText(dataBean.getSymbol_value());
        priceTv.setText(dataBean.getPrice());
        amountTv.setText(dataBean.getCount() + "");
        // Tapping anywhere on the row clicks the checkbox, which toggles it and runs the change
        // listener below.
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.performClick();
            }
        });
        // checkedCount goes up or down by one when the change flips this row's bean. A recycled
        // view set to this bean's state, or a box set after setAllChecked, flips none.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (dataBean.isChecked() != isChecked) {
                    dataBean.setChecked(isChecked);
                    checkedCount += isChecked ? 1 : -1;
                }
                // The log and the callback run on every checkbox change, including the restore in
                // convert, even when the count did not move.
                LogUtil.d("选中的商品数目：" + checkedCount);
                if(listener!=null){
                    if(!selectAll){
                        // Example with 3 items: 2 checked gives onCountChanged(true, false), 3
                        // gives (true, true), 0 gives (false, false).
                        listener.onCountChanged(checkedCount>0,checkedCount==items.size());
                    } else {
                        listener.onAllSelectionChanged(checkedCount>0);
                    }
                }
            }
        });
        // setChecked is called only when the bean and the view disagree; either way the restore
        // leaves checkedCount unchanged.
        if (dataBean.isChecked() != checkBox.isChecked()) {
            checkBox.setChecked(dataBean.isChecked());
        }
        subTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At a count of 1 the minus click does nothing, so the count cannot drop from 1 to
                // 0 here.
                if (dataBean.getCount() != 1) {
                    dataBean.setCount(dataBean.getCount() - 1);
                    amountTv.setText(dataBean.getCount() + "");
                }
            }
        });
        plusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getStock must hold an integer string, since Integer.parseInt throws
                // NumberFormatException otherwise.
                int stock = Integer.parseInt(dataBean.getStock());
                // With stock 5, a count of 5 only shows the toast, while a count of 4 becomes 5.
                if (dataBean.getCount() >= stock) {
                    ToastUtils2.showToast(context, "该库存不足了，先买这么多，过段时间再来看看吧~");
                } else {
                    dataBean.setCount(dataBean.getCount() + 1);
                    amountTv.setText(dataBean.getCount() + "");
                }
            }
        });
        amountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap on the amount opens a new dialog, and a confirmed quantity replaces the
                // count instead of adding to it.
                QuantityDialog dialog = new QuantityDialog(context);
                dialog.setOnQuantityConfirmListener(new QuantityDialog.OnQuantityConfirmListener() {
                    @Override
                    public void onConfirm(int quantity) {
                        int stock = Integer.parseInt(dataBean.getStock());
                        // A quantity above stock is clamped: entering 8 with stock 5 stores 5
                        // after the toast.
                        if(quantity>stock){
                            ToastUtils2.showToast(context, "该库存不足了，先买这么多，过段时间再来看看吧~");
                            quantity = stock;
                        }
                        dataBean.setCount(quantity);
                        amountTv.setText(dataBean.getCount()+"");
                    }
                });
                dialog.show();
            }
        });
    }
    /**
     * Changes the beans and checkedCount. Checkboxes follow only when rows are rebound, for
     * example after notifyDataSetChanged.
     */
    public void setAllChecked(boolean selected){
        // The count is set from the list size, not counted, so it matches only because every bean
        // is then set the same way.
        checkedCount = selected ? items.size() : 0;
        for(int i=0;i<items.size();i++){
            items.get(i).setChecked(selected);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * isSelected and isAllSelect both mean at least one bean is checked, and isFull means every
     * bean is checked.
     */
    public interface OnSelectionChangeListener{
        void onCountChanged(boolean isSelected,boolean isFull);
        void onAllSelectionChanged(boolean isAllSelect);
    }
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener){
        this.listener = listener;
    }
}
