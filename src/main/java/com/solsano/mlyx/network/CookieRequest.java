package com.solsano.mlyx.network;

import android.content.Context;

import com.google.a.v;
import com.i.a.a.a.h;
import com.i.a.a.a_2;
import com.i.a.a.j;
import com.i.a.a.l;
import com.i.a.a.m;
import com.i.a.a.o;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.util.DeviceUtils;
import com.solsano.mlyx.util.SpUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.b.b.b.f;

/**
 * 处理cookie键值对的请求
 */
public class CookieRequest extends m<HttpResponse> {
    private static final Pattern COOKIE_PATTERN = Pattern.compile("Set-Cookie\\d*");
    private final o.b_2<HttpResponse> listener;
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
                         Map<String, String> params, o.b_2<HttpResponse> listener,
                         o.a_2 errorListener) {

        super(method, url, headers, errorListener);
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.params = params;

        if (headers != null) {
            this.headers = headers;
        } else {
            this.headers = new HashMap<>();
        }

        String headerCookie = "";
        headerCookie += SpUtils.get(context, "PHPSESSID", "");
        headerCookie += (String) SpUtils.get(context, "_identity", "");
        f.a("Spla headerCookie  :" + (headerCookie.length() > 0 ? "<set>" : "<empty>"));
        this.headers.put(AppConstants.HEADER_COOKIE, headerCookie);
        this.headers.put(AppConstants.HEADER_POWERED_BY, AppConstants.ANDROID_PREFIX + DeviceUtils.getAppVersion(context));

    }

    @Override
    protected o<HttpResponse> a(
            j response) {

        // 读取cookie信息
        Map<String, String> responseHeaders = response.c;
        for (String key : responseHeaders.keySet()) {
            if (COOKIE_PATTERN.matcher(key).find()) {
                String value = responseHeaders.get(key);
                if (value.startsWith("PHPSESSID")) {
                    value = value.substring(0,
                            value.indexOf(';') + 1); // this strips the path element
                    SpUtils.put(context, "PHPSESSID", value);
                }
                if (value.startsWith("_identity") && url.contains("sign-in/login")) {
                    SpUtils.put(context, "_identity", value);
                }
            }
        }

        o<HttpResponse> output = null;
        try {
            f.b(response.a + "");
            String jsonString = new String(response.b,
                    h.a(response.c));

            HttpResponse responseBean = new HttpResponse();
            responseBean.responseCode = response.a;
            responseBean.setJsonString(jsonString);
            output = o.a(responseBean,
                    h.a(response));
        } catch (UnsupportedEncodingException e) {
            output = o.a(new l(e));
        } catch (v je) {
            output = o.a(new l(je));
        }
        return output;
    }

    @Override
    protected void a(HttpResponse response) {
        listener.a(response);
    }

    @Override
    public Map<String, String> a() throws a_2 {

        return headers;
    }


    @Override
    protected Map<String, String> b()
            throws a_2 {
        return params;
    }


}
