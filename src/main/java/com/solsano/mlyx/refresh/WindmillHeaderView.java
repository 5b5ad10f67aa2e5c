package com.solsano.mlyx.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新头部：风车随下拉转动，刷新时持续旋转
 */
public class WindmillHeaderView extends View implements PtrUIHandler {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path blade = new Path();
    private float degrees;
    private boolean spinning;

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            if (spinning) {
                degrees += 10;
                invalidate();
                postDelayed(this, 16);
            }
        }
    };

    public WindmillHeaderView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#4CAF50"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (60 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = getHeight() / 3f;
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        for (int i = 0; i < 4; i++) {
            blade.reset();
            blade.moveTo(cx, cy);
            blade.lineTo(cx + r, cy - r / 3);
            blade.lineTo(cx + r, cy);
            blade.close();
            canvas.drawPath(blade, paint);
            canvas.rotate(90, cx, cy);
        }
        canvas.restore();
        canvas.drawCircle(cx, cy, r / 8, paint);
    }

    private void setSpinning(boolean on) {
        spinning = on;
        removeCallbacks(spin);
        if (on) {
            post(spin);
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setSpinning(false);
        degrees = 0;
        invalidate();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setSpinning(true);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setSpinning(false);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        if (!spinning) {
            degrees = indicator.getCurrentPosY() * 2f;
            invalidate();
        }
    }
}
