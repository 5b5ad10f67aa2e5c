/*
 * Base activity for screens with a title bar. onCreate either uses the bar already in the layout
 * or places title_bar above the content in a vertical LinearLayout. It then finds the back, title
 * and right-side views and calls initHeader, initView and initListener in that order, so
 * subclasses can use the header fields inside initView.
 */
package com.solsano.mlyx.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsano.mlyx.R;

/**
 * 带标题栏的Activity基类：布局 -> 标题栏 -> 控件 -> 监听
 */
public abstract class TitleBaseActivity extends BaseActivity {

    protected View backBtn;
    protected TextView titleTv;
    protected ImageView rightIv;
    protected TextView rightTv;
    private View headerLayout;

    /** 页面布局 */
    protected abstract int getLayoutId();

    /** 布局自带标题栏时返回true，否则由基类在内容上方加入标题栏 */
    protected abstract boolean hasHeaderBar();

    protected abstract void initView();

    public abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this is true the layout must contain header_layout; otherwise headerLayout is null
        // and the lookups below throw.
        if (hasHeaderBar()) {
            setContentView(getLayoutId());
            headerLayout = findViewById(R.id.header_layout);
        } else {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // With attachToRoot false the bar view itself is returned and added first; the
            // content, inflated with true, is added after it, below the bar.
            headerLayout = getLayoutInflater().inflate(R.layout.title_bar, root, false);
            root.addView(headerLayout);
            getLayoutInflater().inflate(getLayoutId(), root, true);
            setContentView(root);
        }
        backBtn = headerLayout.findViewById(R.id.header_back);
        titleTv = (TextView) headerLayout.findViewById(R.id.header_title);
        rightIv = (ImageView) headerLayout.findViewById(R.id.header_right_iv);
        rightTv = (TextView) headerLayout.findViewById(R.id.header_right_tv);
        initHeader(headerLayout);
        initView();
        initListener();
    }

    public void initHeader(View header) {
        // By default back finishes the activity; subclasses can override initHeader to change
        // this.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public View getHeaderLayout() {
        return headerLayout;
    }
}
