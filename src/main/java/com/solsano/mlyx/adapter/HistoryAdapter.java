/*
 * Lists search history keywords through CommonAdapter; addHistory puts a new entry at the top
 * unless an equal entry is already present.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.db.History;

import java.util.List;

/**
 * 历史记录Adapter
 */
public class HistoryAdapter extends CommonAdapter<History>{


    public HistoryAdapter(Context context, List<History> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(CommonViewHolder viewHolder, History item, int position) {
        final TextView textView = viewHolder.findView(R.id.result_tv);
        textView.setText(item.getKeywords());
    }

    /**
     * 添加搜索历史
     * @param history
     */
    public void addHistory(History history) {
        // contains relies on History.equals, and an existing entry keeps its place instead of
        // moving to the top.
        if (!items.contains(history)) {
            items.add(0, history);
        }
        notifyDataSetChanged();
    }

    public List<History> getHistories(){
        return items;
    }
}
