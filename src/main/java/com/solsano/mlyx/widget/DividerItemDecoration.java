/*
 * Draws a drawable divider between RecyclerView items and reserves space for it. getItemOffsets
 * adds the drawable's intrinsic height below each item when vertical, or its intrinsic width to
 * the right otherwise. onDraw then paints the drawable into that space, just past each child's
 * margin. Orientation is compared only with LinearLayoutManager.VERTICAL, so any other value is
 * handled as horizontal.
 */
package com.solsano.mlyx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView条目间的分隔图片，orientation 0 横向 / 1 纵向
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation, int drawableResId) {
        this.divider = ContextCompat.getDrawable(context, drawableResId);
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stops one short of the child count, so no divider is painted after the last attached
        // child.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Adding the bottom margin places the divider after the child's margin box, inside
                // the gap that getItemOffsets reserved.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                // Same as the vertical case, but the divider starts past the right margin and
                // spans the parent's height inside its padding.
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
