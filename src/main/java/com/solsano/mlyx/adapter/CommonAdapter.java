/*
 * Base for ListView adapters that use one layout: getView gets a possibly recycled
 * CommonViewHolder for layoutId, hands it with the row's item to the subclass's convert, and
 * returns the holder's root view. items is the caller's list held directly, so whoever changes it
 * must call notifyDataSetChanged.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 抽象通用的 Adapter ，使用ViewHolder
 *
 * @param <T> 数据类型
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected Context context;
    protected final int layoutId;
    protected LayoutInflater inflater;

    public CommonAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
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
        // Ids are just row positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = obtainViewHolder(position, convertView, parent);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getRootView();
    }

    /**
     * 实现中的抽象方法主要是view和item绑定，把控件和数据关联起来
     *
     * @param viewHolder ViewHolder
     * @param item       这个项的数据
     * @param position   当前item的位置
     */
    public abstract void convert(CommonViewHolder viewHolder, T item, int position);

    /**
     * 获取ViewHolder
     */
    private CommonViewHolder obtainViewHolder(int position, View convertView, ViewGroup parent) {
        return CommonViewHolder.get(context, convertView, parent, layoutId, position);
    }

    public List<T> getItems() {
        return items;
    }
}
