/*
 * RecyclerView adapter that shows HotBean keywords from item_hots; tapping a keyword's text hands
 * the string to an optional listener.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.domain.HotBean;

import java.util.ArrayList;

/**
 * 热门搜索词条的Adapter
 */
public class HotKeywordAdapter extends RecyclerView.Adapter<HotKeywordAdapter.HotKeywordViewHolder>{

    /**
     * The caller's list is held directly, so the caller must notify the adapter after changing it.
     */
    private ArrayList<HotBean> keywords;
    private Context context;

    private HotKeywordClickListener listener;

    @Override
    public HotKeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHotViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(HotKeywordViewHolder holder, int position) {
        bindHotViewHolder(holder,position);
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    class HotKeywordViewHolder extends RecyclerView.ViewHolder{

        private TextView keywordText;

        public HotKeywordViewHolder(View view) {
            super(view);
            keywordText = (TextView) view.findViewById(R.id.hots_tv);
        }
    }

    public HotKeywordAdapter(Context context, ArrayList<HotBean> keywords){
        this.context = context;
        this.keywords = keywords;
    }

    public HotKeywordViewHolder createHotViewHolder(ViewGroup parent,int viewType){
        // With a null parent, the layout params on the item's root view are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_hots,null);
        return new HotKeywordViewHolder(view);
    }

    public void bindHotViewHolder(final HotKeywordViewHolder holder, int position){
        holder.keywordText.setText(keywords.get(position).getKeywords());
        // The click listener sits on the text view, not the whole row, so only taps on the text
        // are reported.
        holder.keywordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The position is read when the click happens, so the keyword stays right even
                    // after rows have moved.
                    listener.onKeywordClick(keywords.get(holder.getAdapterPosition()).getKeywords());
                }
            }
        });
    }

    public interface HotKeywordClickListener{
        void onKeywordClick(String keyword);
    }

    public void setOnHotKeywordClickListener(HotKeywordClickListener l){
        this.listener = l;
    }
}
