/*
 * Keeps one RequestQueueManager for the whole process; init builds its Volley queue on a
 * HurlStack, and HttpTask adds requests to that queue. getRequestQueue returns null until init has
 * run.
 */
package com.solsano.mlyx.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Queue 的管理类（单例模式）
 */
public class RequestQueueManager {

    private RequestQueue requestQueue;
    private static RequestQueueManager instance;

    private RequestQueueManager() {

    }

    /**
     * Double-checked creation under a lock on the class; the second null check stops two threads
     * that both saw null from each creating an instance.
     */
    public static RequestQueueManager getInstance() {
        if (instance == null) {
            synchronized (RequestQueueManager.class) {
                if (instance == null) {
                    instance = new RequestQueueManager();
                }
            }
        }
        return instance;
    }

    /**
     * RequestQueue 初始化方法
     *
     * @param appContext 上下文对象
     */
    public void init(Context appContext) {
        // Each call builds a new queue and replaces the stored reference.
        requestQueue = Volley.newRequestQueue(appContext, new HurlStack());
    }

    /**
     * 取得 RequestQueue 实例，通过该对象完成http请求的添加
     *
     * @return 返回 requestQueue
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }


}
