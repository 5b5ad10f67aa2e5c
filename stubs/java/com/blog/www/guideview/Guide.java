// Stand-in for the GuideView library (not served): a dimmed mask over the activity with the target left clear
// and the components placed under the target; dismiss() takes it away.
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {

    private final GuideBuilder config;
    private boolean checkLocInWindow = true;
    private MaskView mask;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    /** true: the guide is shown only when the target has been laid out in the window. */
    public void setShouldCheckLocInWindow(boolean check) {
        this.checkLocInWindow = check;
    }

    public void show(Activity activity) {
        if (mask != null || (checkLocInWindow && config.targetView.getWidth() == 0)) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] origin = new int[2];
        int[] target = new int[2];
        content.getLocationInWindow(origin);
        config.targetView.getLocationInWindow(target);
        RectF hole = new RectF(target[0] - origin[0] - config.paddingLeft, target[1] - origin[1],
                target[0] - origin[0] + config.targetView.getWidth() + config.paddingRight,
                target[1] - origin[1] + config.targetView.getHeight());
        mask = new MaskView(activity, hole);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : config.components) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every component is put at the left edge of the hole and just under it in this stub,
            // whereas in GuideView each component sets its own anchor side, fit position and
            // offsets.
            lp.leftMargin = (int) hole.left;
            lp.topMargin = (int) hole.bottom;
            mask.addView(component.getView(inflater), lp);
        }
        content.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (mask != null) {
            ((ViewGroup) mask.getParent()).removeView(mask);
            mask = null;
        }
    }

    private class MaskView extends FrameLayout {
        private final RectF hole;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF hole) {
            super(context);
            this.hole = hole;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.argb(config.alpha, 0, 0, 0));
            if (!config.overlayTarget) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawRoundRect(hole, config.corner, config.corner, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && config.autoDismiss) {
                dismiss();
            }
            return !config.outsideTouchable;
        }
    }
}
