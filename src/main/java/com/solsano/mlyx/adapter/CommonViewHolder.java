/*
 * Inflates a list row layout once per row view and stores the holder as that view's tag, so a
 * recycled row view hands back the same holder. Callers go through get(), the only creator since
 * the constructor is private: a null convertView builds a new holder, and otherwise the holder is
 * read from the tag and given the new position. findView caches each looked-up child view by id in
 * a sparse array. The setters fetch their view through findView and return the holder, so calls
 * can chain.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.common.util.LogUtil;

public class CommonViewHolder {
    /**
     * Child views keyed by view id, filled lazily by findView and kept for the life of the row
     * view.
     */
    private final SparseArray<View> views;
    private int position;
    private View rootView;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId,
                             int position) {
        this.position = position;
        this.views = new SparseArray<View>();

        // With attachToRoot false, the parent supplies layout params but the row is not added to
        // it; the list adds the returned view itself.
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // 设置标签为ViewHolder,用于重用
        rootView.setTag(this);
    }

    /**
     * 获取CommonViewHolder
     */
    public static CommonViewHolder get(Context context, View convertView,
                                       ViewGroup parent, int layoutId, int position) {
        CommonViewHolder holder;
        // A null convertView means the list has no recycled row to offer, so a fresh layout is
        // inflated.
        if (convertView == null) {
            LogUtil.e("position :" + position + "---layoutId :" + layoutId + "----isNew");
            holder = new CommonViewHolder(context, parent, layoutId, position);
        } else {
            // The reused holder takes the position of the row it now shows.
            holder = (CommonViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }
    /**
     * 获取控件Id获取控件View
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A null from findViewById is also stored, and since a stored null reads back as null, a
        // missing id is looked up again on every call.
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment, not here.
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 为TextView设置字符串
     */
    public CommonViewHolder setText(int viewId, String text) {

        TextView view = findView(viewId);
        view.setText(text);
        // Returning the holder lets calls chain, e.g. holder.setText(a, s).setImageResource(b, d).
        return this;
    }

    /**
     * 为ImageView设置图片
     */
    public CommonViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = findView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * 为ImageView设置图片
     */

    public CommonViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    /**
     * 获取当前的position
     */
    public int getPosition() {
        // Gives the position of the row last bound to this holder.
        return position;
    }
}
