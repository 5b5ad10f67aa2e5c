/*
 * Shows a list of Grid entries in a RecyclerView, each row inflated from item_sale_promotion and
 * filled with the entry's title, subtitle and image, loaded through the shared ImageLoader with
 * default display options. onCreateViewHolder and onBindViewHolder hand off to
 * createPromotionHolder and bindPromotion, and tapping a row opens WebViewActivity with the
 * entry's target, image and title as extras. The adapter keeps the list reference it was given, so
 * the row count follows that list.
 */
package com.solsano.mlyx.adapter2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.WebViewActivity;
import com.solsano.mlyx.domain.Grid;
import com.solsano.mlyx.util.ImageOptions;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Grid> grids;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public GridAdapter(Context context, List<Grid> grids) {
        this.context = context;
        this.grids = grids;
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = ImageOptions.buildDefaultOptions();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder never branches on viewType, so every holder
        // comes from createPromotionHolder.
        bindPromotion((GoodsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPromotionHolder(parent, viewType);
    }

    public GoodsViewHolder createPromotionHolder(ViewGroup parent,int viewType) {
        // viewType is ignored here, so one layout serves every row.
        return new GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sale_promotion, null));
    }
    public void bindPromotion(GoodsViewHolder holder, final int position) {
        holder.titleTv.setText(grids.get(position).getGrip_title());
        holder.priceTv.setText(grids.get(position).getGrip_subtitle());
        imageLoader.displayImage(grids.get(position).getGrip_imgUrl(), holder.imgIv, displayOptions);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The click handler reads the entry at the position captured when the row was
                // bound.
                intent.putExtra("URL", grids.get(position).getGrip_target());
                intent.putExtra("IMG_URL", grids.get(position).getGrip_imgUrl());
                intent.putExtra("TITLE", grids.get(position).getGrip_title());
                // TITLE and TEXT both carry the title, so the web view receives the same string
                // under two keys.
                intent.putExtra("TEXT", grids.get(position).getGrip_title());
                intent.setClass(context, WebViewActivity.class);
                context.startActivity(intent);
            }
        });

    }
    @Override
    public int getItemCount() {
        return grids.size();
    }

}
