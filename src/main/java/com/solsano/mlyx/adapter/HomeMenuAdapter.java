/*
 * RecyclerView adapter for menu entries: each Block row shows an icon loaded by Universal Image
 * Loader and a name, and a tap hands the block and its position to an optional listener.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.mlyx.R;
import com.solsano.mlyx.domain.Block;
import com.solsano.mlyx.util.ImageOptions;

import java.util.List;

/**
 * 首页分类菜单的Adapter
 */
public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.MenuViewHolder>{

    private List<Block> blocks;
    private Context context;
    /**
     * A single loader instance, with display options built once per adapter and reused on every
     * bind.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageOptions.buildDefaultOptions();

    private OnMenuClickListener menuClickListener;

    public HomeMenuAdapter(List<Block> blocks, Context context) {
        this.blocks = blocks;
        this.context = context;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        bindMenuViewHolder(holder,position);
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder{

        private ImageView iconView;
        private TextView nameText;

        public MenuViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.idImage1);
            nameText = (TextView) view.findViewById(R.id.idtext1);
        }
    }

    public MenuViewHolder createMenuViewHolder(ViewGroup parent,int viewType){
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_menu,null));
    }

    public void bindMenuViewHolder(MenuViewHolder holder, final int position){
        // The icon URL is loaded asynchronously into the row's image view with the shared options.
        imageLoader.displayImage(blocks.get(position).getButton_icon(),holder.iconView,displayOptions);
        holder.nameText.setText(blocks.get(position).getButton_name());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuClickListener != null){
                    // The position comes from bind time, so a caller that changes blocks must
                    // notify the adapter so rows rebind with current positions.
                    menuClickListener.onMenuClick(blocks.get(position),position);
                }
            }
        });
    }

    public void setOnMenuClickListener(OnMenuClickListener l){
        this.menuClickListener = l;
    }

    public interface OnMenuClickListener{
        void onMenuClick(Block block,int position);
    }
}
