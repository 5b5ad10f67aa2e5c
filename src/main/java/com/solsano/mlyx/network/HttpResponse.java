/*
 * Carries the HTTP status code and the undecoded body text from CookieRequest to HttpTask, which
 * picks the callback by status and passes the text on.
 */
package com.solsano.mlyx.network;

/**
 * http请求返回数据对象，JSON数据已经转成string，不做处理，由回调接口解析
 */
public class HttpResponse {

    private static final String TAG = "YajolResponse";
    public int responseCode;
    private String jsonString;

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }


    @Override
    public String toString() {
        return "YajolResponse{" +
                "responseCode=" + responseCode +
                ", jsonString='" + jsonString + '\'' +
                '}';
    }
}
