/*
 * Like CommonAdapter, but picks a layout for each row: the row's view type indexes layoutIds.
 * BaseAdapter reports one type (0) by default, so subclasses that need several layouts must
 * override getItemViewType and getViewTypeCount to match layoutIds.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 抽象通用的 Adapter，用于多 ItemViewType 的情形
 *
 * @param <T> 数据类型
 */
public abstract class MultiItemAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected Context context;
    protected final int[] layoutIds;
    protected LayoutInflater inflater;

    public MultiItemAdapter(Context context, List<T> items, int[] layoutIds) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutIds = layoutIds;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = obtainViewHolder(position, convertView, parent);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getRootView();
    }

    public abstract void convert(CommonViewHolder viewHolder, T item, int position);

    /**
     * 根据不同的 item view type 返回不同的 viewholer 布局
     */
    private CommonViewHolder obtainViewHolder(int position, View convertView, ViewGroup parent) {
        // E.g. with layoutIds {A, B}, a row of type 1 uses B; a type of 2 or more throws
        // ArrayIndexOutOfBoundsException.
        return CommonViewHolder.get(context, convertView, parent, layoutIds[getItemViewType(position)], position);
    }
}
