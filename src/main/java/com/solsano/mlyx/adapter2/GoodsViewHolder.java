/*
 * Holds the title, price and image views of one goods cell, and on creation sizes the cell to a
 * third of the screen width so three cells fill a row.
 */
package com.solsano.mlyx.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.util.ScreenUtils;

/**
 * 商品ViewHolder, 每项占屏幕宽度的三分之一
 */
class GoodsViewHolder extends RecyclerView.ViewHolder {

    public TextView titleTv;
    public TextView priceTv;
    public ImageView imgIv;

    public GoodsViewHolder(View itemView) {
        super(itemView);
        int width = ScreenUtils.getScreenWidth(itemView.getContext());
        // Integer division drops the remainder, so both a 1080-pixel and a 1081-pixel screen give
        // 360-pixel cells; the width is fixed when the holder is created.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width/3, RecyclerView.LayoutParams.WRAP_CONTENT));
        titleTv= (TextView) itemView.findViewById(R.id.title_tv);
        priceTv= (TextView) itemView.findViewById(R.id.price_tv);
        imgIv= (ImageView) itemView.findViewById(R.id.img_iv);
    }
}
