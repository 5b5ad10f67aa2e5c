package com.solsano.mlyx.network;

import android.content.Context;

import com.i.a.a.a.p;
import com.i.a.a.a.w;
import com.i.a.a.n;

/**
 * Queue 的管理类（单例模式）
 */
public class RequestQueueManager {

    private n requestQueue;
    private static RequestQueueManager instance;

    private RequestQueueManager() {

    }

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
        requestQueue = w.a(appContext, new p(appContext));
    }

    /**
     * 取得 RequestQueue 实例，通过该对象完成http请求的添加
     *
     * @return 返回 requestQueue
     */
    public n getRequestQueue() {
        return requestQueue;
    }


}
