/*
 * Runs one HTTP call through the shared Volley queue and turns the result into one of three
 * ResultListener callbacks. The full constructor starts the request at once; when showDialog is
 * set, it first shows the dialog and waits 100 ms. execute builds a CookieRequest that Volley does
 * not retry, and this class retries once itself on a network failure by calling execute again,
 * then reports onFailure. Status 2xx goes to onSuccess, 422 goes to onError with the body, and any
 * other status goes to onError with code -1.
 */
package com.solsano.mlyx.network;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solsano.mlyx.activity.base.BaseActivity;
import com.solsano.mlyx.activity.base.TitleBaseActivity;

import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 网络请求HttpTask类
 */
public class HttpTask {


    /**
     * 最大重复连接次数
     */
    private int maxRetryCount = 1;
    /**
     * 当前重复次数
     */
    private int retryCount = 0;
    private Context context;
    private Dialog dialog;
    private ResultListener callback;
    private String url;
    /**
     * 请求要发送的参数
     */
    private Map<String, String> params;
    /**
     * 请求方法，GET、POST、PUT 和 DELETE
     */
    private int method;
    /**
     * 是否显示加载动画
     */
    private boolean showDialog;
    /**
     * Set once in the constructor, so the logged time of a retried request covers every attempt.
     */
    private long startTime;//统计耗时
    /**
     * 请求头
     */
    private Map<String, String> headers;
    /**
     * When true, execute tags the request with the Activity's requestTag so the request can be
     * found in the queue by that tag.
     */
    public boolean tagRequest = true;

    public HttpTask() {

    }

    public HttpTask(Context context, Dialog dialog, int method, String url, Map<String, String> params, Map<String, String> headers, ResultListener callback, boolean showDialog) {
        LogUtil.e("url : " + url);
        this.context = context;
        this.dialog = dialog;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
        this.method = method;
        this.showDialog = showDialog;
        startTime = System.currentTimeMillis();
        if (showDialog) {
            showDialog();
            // The no-argument Handler binds to the constructing thread's Looper, so with
            // showDialog true this constructor must run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute();
                }
            }, 100);
        } else {
            execute();
        }
    }

    public void execute() {

        RequestQueue queue = RequestQueueManager.getInstance().getRequestQueue();

        LogUtil.v("[网络请求参数]:" + url + "\t" + params + "\t" + headers);


        // Volley makes a single attempt with a 30 s timeout; the second attempt comes only from
        // the error listener below.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                30000, // 超时30秒
                0, // 不重试
                0.0F
        );
        CookieRequest mainRequest = new CookieRequest(context, method, url, headers, params, new Response.Listener<HttpResponse>() {
            @Override
            public void onResponse(HttpResponse response) {
                LogUtil.v("Http请求成功:" + response.toString());
                try {
                    // The finally block dismisses the dialog even if a callback throws.
                    if (response.responseCode >= 200 && response.responseCode < 300) {
                        callback.onSuccess(response.getJsonString());
                    } else {
                        if (response.responseCode == 422) {
                            String result = response.getJsonString();
                            callback.onError(result, 422);
                        } else {
                            callback.onError("其他原因", -1);
                        }

                    }
                } finally {
                    dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // retryCount belongs to the task, so with maxRetryCount 1 the first failure reruns
                // execute and the second one calls onFailure.
                if (retryCount < maxRetryCount) {
                    retryCount++;
                    LogUtil.v("Http重复第" + retryCount + "次请求");
                    execute();
                } else {
                    LogUtil.v("Http当前重复请求次数" + retryCount + " \t达到最大重复次数" + maxRetryCount + "[结束请求]");
                    dismissDialog();
                    callback.onFailure("当前网络不可用，请稍后重试");
                }
            }
        });
        if (tagRequest) {
            // Both checks run; if the context matched both types, the TitleBaseActivity tag, set
            // second, is the one kept.
            if (context instanceof BaseActivity)
                mainRequest.setTag(((BaseActivity) (context)).requestTag);
            if (context instanceof TitleBaseActivity)
                mainRequest.setTag(((TitleBaseActivity) (context)).requestTag);
        }
        mainRequest.setRetryPolicy(retryPolicy);
        queue.add(mainRequest);
        // start() runs on every execute, and RequestQueueManager.init must have run first so that
        // the queue exists.
        queue.start();

    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        // Integer division truncates, so 2900 ms is logged as 0s and 2900 ms plus 1000 as 3s.
        LogUtil.v("【本次Http请求耗时】" + (System.currentTimeMillis() - startTime) / 1000 + "s");
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
