/*
 * RecyclerView adapter that shows HotBean keywords as text rows from item_history_list; tapping a
 * row hands the keyword string to an optional listener.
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
 * 历史搜索词条的Adapter
 */
public class HistoryKeywordAdapter extends RecyclerView.Adapter<HistoryKeywordAdapter.HistoryKeywordViewHolder>{

    /**
     * The caller's list is held directly, so the caller must notify the adapter after changing it.
     */
    private ArrayList<HotBean> keywords;
    private Context context;

    private KeywordClickListener listener;

    @Override
    public HistoryKeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(HistoryKeywordViewHolder holder, int position) {
        bindHistoryViewHolder(holder,position);
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    class HistoryKeywordViewHolder extends RecyclerView.ViewHolder{

        private TextView keywordText;

        public HistoryKeywordViewHolder(View view) {
            super(view);
            keywordText = (TextView) view.findViewById(R.id.result_tv);
        }
    }

    public HistoryKeywordAdapter(Context context,ArrayList<HotBean> keywords){
        this.context = context;
        this.keywords = keywords;
    }

    public HistoryKeywordViewHolder createHistoryViewHolder(ViewGroup parent, int viewType){
        // With a null parent, the layout params on the item's root view are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_list,null);
        return new HistoryKeywordViewHolder(view);
    }

    public void bindHistoryViewHolder(final HistoryKeywordViewHolder holder, int position){
        holder.keywordText.setText(keywords.get(position).getKeywords());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The position is read when the click happens, not at bind time, so a click
                    // reports the right keyword even after rows have moved.
                    listener.onKeywordClick(keywords.get(holder.getAdapterPosition()).getKeywords());
                }
            }
        });
    }

    public interface KeywordClickListener{
        void onKeywordClick(String keyword);
    }

    public void setOnKeywordClickListener(KeywordClickListener l){
        this.listener = l;
    }
}
