/*
 * Draws a pull-to-refresh header as a plain view with a fixed solid background and a fixed height.
 * It implements PtrUIHandler, but every callback is empty, so the header does not change with pull
 * distance or refresh state; the frame layout only moves it into view and back.
 */
package com.solsano.mlyx.refresh;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新头部：风车图缺失，以一块纯色占位
 */
public class WindmillHeaderView extends View implements PtrUIHandler {

    public WindmillHeaderView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#4CAF50"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 60 dp converted to pixels by screen density, so at density 2.0 it is 120
        // px. The width follows the parent's measure spec through getDefaultSize.
        int height = (int) (60 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    /**
     * The remaining handlers are left empty because the header has no states to show.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
    }
}
