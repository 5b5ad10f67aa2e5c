/*
 * Builds the view that the guideview library's Component shows: a vertical LinearLayout with a
 * white tip line above a confirm button. A new layout is created on every getView call. The button
 * reads the listener only when clicked, so setListener may run before or after getView. A click
 * with no listener set does nothing.
 */
package com.solsano.mlyx.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blog.www.guideview.Component;

/**
 * 结算页送达时间的引导提示：一句说明和一个确认按钮
 */
public class GuideComponent implements Component {

    public interface Listener {
        void onConfirm();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tipTv = new TextView(inflater.getContext());
        tipTv.setTextColor(Color.WHITE);
        tipTv.setText("点击这里选择送达时间");
        Button okBtn = new Button(inflater.getContext());
        okBtn.setText("知道了");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        layout.addView(tipTv);
        layout.addView(okBtn);
        return layout;
    }
}
