package com.solsano.mlyx.wxapi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous POST to the WeChat pay server (called off the main thread)
 */
public class HttpUtils {

    /** The body is ISO-8859-1 text carrying UTF-8 bytes (see WxPay); answers the response bytes, empty on failure. */
    public static byte[] post(String url, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // 10 s each for connecting and for reading.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "text/xml");
            OutputStream os = conn.getOutputStream();
            // ISO-8859-1 turns each char from 0 to 255 into that same byte, so chars that already
            // hold UTF-8 bytes go out as those bytes.
            os.write(body.getBytes("ISO-8859-1"));
            os.close();
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
        } catch (Exception e) {
            org.xutils.common.util.LogUtil.e("wxpay post fail: " + e);
            return new byte[0];
        }
        return out.toByteArray();
    }
}
