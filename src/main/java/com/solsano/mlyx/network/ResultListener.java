package com.solsano.mlyx.network;

/**
 * 网络请求回调函数接口
 */
public interface ResultListener {

    /**
     * 成功回调函数
     */
    public void onSuccess(String response);

    /**
     * 服务端返回错误回调函数
     */
    public void onError(String error, int code);

    /**
     * 请求失败回调函数
     */
    public void onFailure(String error);


}
