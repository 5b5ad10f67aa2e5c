/*
 * Tags this activity's network requests with requestTag and cancels every request with that tag in
 * onDestroy.
 */
package com.solsano.mlyx.activity.base;

import android.support.v7.app.AppCompatActivity;

import com.solsano.mlyx.network.RequestQueueManager;

/**
 * Activity基类：网络请求按页面打标签，页面销毁时取消
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Defaults to the activity itself; only requests that carry this tag are cancelled.
     */
    public Object requestTag = this;

    @Override
    protected void onDestroy() {
        RequestQueueManager.getInstance().getRequestQueue().cancelAll(requestTag);
        super.onDestroy();
    }
}
