/*
 * Volley request that sends the stored session cookies and a client version header, and on the way
 * back saves any new session cookies and wraps the raw body in an HttpResponse. The constructor
 * reads PHPSESSID and _identity from SpUtils, and parseNetworkResponse writes them back, so each
 * response updates what the next request sends. A 422 error is sent through parseNetworkResponse
 * to the success listener, which leaves the caller to check responseCode.
 */
package com.solsano.mlyx.network;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.util.DeviceUtils;
import com.solsano.mlyx.util.SpUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.common.util.LogUtil;

/**
 * 处理cookie键值对的请求
 */
public class CookieRequest extends Request<HttpResponse> {
    /**
     * find() matches any header name that contains Set-Cookie followed by optional digits, such as
     * Set-Cookie or Set-Cookie2.
     */
    private static final Pattern COOKIE_PATTERN = Pattern.compile("Set-Cookie\\d*");
    private final Response.Listener<HttpResponse> listener;
    private Map<String, String> params;
    private Map<String, String> headers = new HashMap<>();
    private String url;
    private Context context;

    /**
     * 带cookie请求头的请求
     *
     * @param headers       请求头
     * @param params        请求参数
     */
    public CookieRequest(Context context, int method, String url, Map<String, String> headers,
                         Map<String, String> params, Response.Listener<HttpResponse> listener,
                         Response.ErrorListener errorListener) {

        super(method, url, errorListener);
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.params = params;

        // A map passed in by the caller is used and changed in place, so it gains the Cookie and
        // powered-by entries.
        if (headers != null) {
            this.headers = headers;
        } else {
            this.headers = new HashMap<>();
        }

        // The two stored values are joined with no separator; the stored PHPSESSID value keeps its
        // trailing ';', which sets it apart from _identity.
        String headerCookie = "";
        headerCookie += SpUtils.get(context, "PHPSESSID", "");
        headerCookie += SpUtils.get(context, "_identity", "");
        LogUtil.d("Spla headerCookie  :" + (headerCookie.length() > 0 ? "<set>" : "<empty>"));
        this.headers.put(AppConstants.HEADER_COOKIE, headerCookie);
        // Example: a version name of 2.3 sends the header x-mobile-powered-by: Android/2.3.
        this.headers.put(AppConstants.HEADER_POWERED_BY, AppConstants.ANDROID_PREFIX + DeviceUtils.getVersionName(context));

    }

    @Override
    protected Response<HttpResponse> parseNetworkResponse(
            NetworkResponse response) {

        // 读取cookie信息
        Map<String, String> responseHeaders = response.headers;
        for (String key : responseHeaders.keySet()) {
            if (COOKIE_PATTERN.matcher(key).find()) {
                String value = responseHeaders.get(key);
                if (value.startsWith("PHPSESSID")) {
                    // Keeps "PHPSESSID=abc;" from "PHPSESSID=abc; path=/"; with no ';' present,
                    // indexOf returns -1 and substring(0, 0) stores an empty string.
                    value = value.substring(0,
                            value.indexOf(';') + 1); // this strips the path element
                    SpUtils.put(context, "PHPSESSID", value);
                }
                // _identity is saved only from responses to the login route, so responses from
                // other routes leave it unchanged.
                if (value.startsWith("_identity") && url.contains("sign-in/login")) {
                    SpUtils.put(context, "_identity", value);
                }
            }
        }

        Response<HttpResponse> output = null;
        try {
            LogUtil.e(response.statusCode + "");
            // The charset comes from the Content-Type header, and Volley's parser falls back to
            // ISO-8859-1 when none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            HttpResponse responseBean = new HttpResponse();
            responseBean.responseCode = response.statusCode;
            responseBean.setJsonString(jsonString);
            output = Response.success(responseBean,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            output = Response.error(new ParseError(e));
        } catch (JsonSyntaxException je) {
            output = Response.error(new ParseError(je));
        }
        return output;
    }

    @Override
    public void deliverError(com.android.volley.VolleyError error) {
        // A 422 becomes a normal delivery so HttpTask's listener can pass the body to onError;
        // every other error goes to the error listener.
        if (error.networkResponse != null && error.networkResponse.statusCode == 422) {
            deliverResponse(parseNetworkResponse(error.networkResponse).result);
        } else {
            super.deliverError(error);
        }
    }

    @Override
    protected void deliverResponse(HttpResponse response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        return headers;
    }


    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        return params;
    }


}
