/*
 * Runs a WeChat app payment for one order. pay() starts PrepayTask, which on a worker thread
 * builds a signed XML order with the price in cents, posts it to the unified-order endpoint and
 * parses the XML reply into a map. Back on the UI thread, onPrepayResult stores that map in
 * prepayResult and calls sendPayRequest. sendPayRequest fills payReq with the prepay_id, a new
 * nonce and a timestamp in seconds, signs those fields and sends the request through wxApi. The
 * log buffer collects the prepay id and sign for debug logging.
 */
package com.solsano.mlyx.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.solsano.mlyx.R;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.wxapi.HttpUtils;
import com.solsano.mlyx.wxapi.Md5Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class WxPay {
    
    private Context context;
    private String outTradeNo;
    private float totalPrice;
    /**
     * The only constructor overwrites these defaults.
     */
    private String body = "test";
    private String describer = "describer";
    private final PayReq payReq;
    private final StringBuffer log;
    private final IWXAPI wxApi;
    /**
     * Holds the parsed unified-order reply. onPrepayResult sets it and sendPayRequest reads it, so
     * it stays null until PrepayTask finishes.
     */
    Map<String, String> prepayResult;
    
    public WxPay(Context context, String outTradeNo, float totalPrice, String body, String describer) {
        this.context = context;
        this.body = body;
        this.describer = describer;
        this.outTradeNo = outTradeNo;
        this.totalPrice = totalPrice;
        payReq = new PayReq();
        log = new StringBuffer();
        // The third argument asks the SDK to check app signatures. Registering the app id lets
        // later sendReq calls be routed to the WeChat app.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }
    
    /**
     * Each call starts a new AsyncTask, and execute() has to be called on the UI thread.
     */
    public void pay() {
        new PrepayTask().execute();
    }
    
    /**
     * Flat parse: every start tag except the root xml becomes a map key, with its text from
     * nextText(). For example,
     * <xml><return_code>SUCCESS</return_code><prepay_id>P</prepay_id></xml> gives
     * {return_code=SUCCESS, prepay_id=P}. A repeated tag keeps its last value. Any exception,
     * including an element that holds child elements, is logged and returns null.
     */
    private Map<String, String> parseXml(String content) {
        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                
                String nodeName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        
                        break;
                    case XmlPullParser.START_TAG:
                        
                        if (!"xml".equals(nodeName)) {
                            xml.put(nodeName, parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        
                        break;
                }
                event = parser.next();
            }
            
            return xml;
        } catch (Exception e) {
            org.xutils.common.util.LogUtil.e("orion: " + e.toString());
        }
        return null;
        
    }
    
    private void sendPayRequest() {
        
        
        payReq.appId = "YOUR_WX_APP_ID";
        payReq.partnerId = "YOUR_MCH_ID";
        payReq.prepayId = prepayResult.get("prepay_id");
        payReq.packageValue = "Sign=WXPay";
        // A nonce and timestamp are made for this request alone; the nonce differs from the one
        // used for the prepay order.
        payReq.nonceStr = createNonceStr();
        payReq.timeStamp = String.valueOf(getTimestamp());
        
        // The six pairs are added in ascending key order, and signParams joins them in list order,
        // so reordering them changes the signature.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", payReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
        signParams.add(new BasicNameValuePair("package", payReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
        
        
        // The sign is computed after every other payReq field is set, because it covers their
        // values.
        payReq.sign = signParams(signParams);
        
        
        log.append("sign\n" + payReq.sign + "\n\n");
        
        org.xutils.common.util.LogUtil.e("mWx_sb :" + log);
        
        launchWxPay();
        
        org.xutils.common.util.LogUtil.e("orion:" + signParams.toString());
        
    }
    
    private void launchWxPay() {
        wxApi.registerApp("YOUR_WX_APP_ID");
        wxApi.sendReq(payReq);
    }
    
    /**
     * Joins the pairs as name=value&… and appends key=, then upper-cases the MD5 string. For
     * example, [(appid,A),(noncestr,N)] hashes "appid=A&noncestr=N&key=" followed by the API key.
     * A null value is appended as the text "null".
     */
    private String signParams(List<NameValuePair> params) {
        StringBuilder paramStr = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            paramStr.append(params.get(i).getName());
            paramStr.append('=');
            paramStr.append(params.get(i).getValue());
            paramStr.append('&');
        }
        paramStr.append("key=");
        paramStr.append("YOUR_API_KEY");
        
        String appSign = Md5Utils.md5(paramStr.toString().getBytes()).toUpperCase();
        org.xutils.common.util.LogUtil.e("orion appSIgn:" + appSign);
        org.xutils.common.util.LogUtil.e("orion mWX_sb:" + log);
        return appSign;
    }
    
    /**
     * Sixteen SecureRandom bytes are passed through Md5Utils.md5, so each call returns a new nonce
     * string.
     */
    private String createNonceStr() {
        SecureRandom random = new SecureRandom();
        byte[] seed = new byte[16];
        random.nextBytes(seed);
        return Md5Utils.md5(seed);
    }
    
    private long getTimestamp() {
        // Converts milliseconds to whole seconds; for example, 12345678 ms becomes 12345.
        return System.currentTimeMillis() / 1000;
    }
    
    private String buildPrepayXml() {
        StringBuffer xml = new StringBuffer();
        try {
            String nonceStr = createNonceStr();
            org.xutils.common.util.LogUtil.e("totalPrice :" + totalPrice);
            // amount in cents
            String totalFee = String.valueOf(Math.round(totalPrice * 100));
            xml.append("</xml>");
            
            // The nine order fields are listed in ascending key order, as signUnifiedOrder needs
            // for a repeatable signature.
            List<NameValuePair> prepayParams = new LinkedList<NameValuePair>();
            prepayParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
            prepayParams.add(new BasicNameValuePair("body", body));
            prepayParams.add(new BasicNameValuePair("mch_id", "YOUR_MCH_ID"));
            prepayParams.add(new BasicNameValuePair("nonce_str", nonceStr));
            prepayParams.add(new BasicNameValuePair("notify_url", ApiUrls.WECHAT_PAYMENT_URL));
            prepayParams.add(new BasicNameValuePair("out_trade_no", outTradeNo));
            prepayParams.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
            prepayParams.add(new BasicNameValuePair("total_fee", totalFee));
            prepayParams.add(new BasicNameValuePair("trade_type", "APP"));
            
            org.xutils.common.util.LogUtil.e("pakageSignvalue :" + prepayParams);
            
            // The signature is computed before the sign pair is added, so sign itself is not part
            // of the signed text.
            String sign = signUnifiedOrder(prepayParams);
            prepayParams.add(new BasicNameValuePair("sign", sign));
            String xmlstring = toXml(prepayParams);
            
            // Re-decodes the default-charset bytes as ISO-8859-1, which maps each byte to exactly
            // one char. Any exception in building the body returns null.
            return new String(xmlstring.getBytes(), "ISO8859-1");
        } catch (Exception e) {
            Log.e("weixin", "genProductArgs fail, ex = " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Uses the same join-and-hash scheme as signParams, applied here to the order fields.
     */
    private String signUnifiedOrder(List<NameValuePair> params) {
        StringBuilder paramStr = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            paramStr.append(params.get(i).getName());
            paramStr.append('=');
            paramStr.append(params.get(i).getValue());
            paramStr.append('&');
        }
        paramStr.append("key=");
        paramStr.append("YOUR_API_KEY");
        String appSign = Md5Utils.md5(paramStr.toString().getBytes()).toUpperCase();
        org.xutils.common.util.LogUtil.e("orion appsign:" + appSign);
        return appSign;
    }
    
    /**
     * Wraps each pair as <name>value</name> inside a root <xml> element; values are inserted
     * as-is. For example, [(appid,A)] becomes <xml><appid>A</appid></xml>.
     */
    private String toXml(List<NameValuePair> params) {
        StringBuilder xmlParam = new StringBuilder();
        xmlParam.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            xmlParam.append("<" + params.get(i).getName() + ">");
            xmlParam.append(params.get(i).getValue());
            xmlParam.append("</" + params.get(i).getName() + ">");
        }
        xmlParam.append("</xml>");
        
        org.xutils.common.util.LogUtil.e("orion :" + xmlParam.toString());
        return xmlParam.toString();
    }
    
    /**
     * doInBackground runs requestPrepay on a worker thread. onPreExecute and onPostExecute run on
     * the UI thread, showing the progress dialog before the request and handling the result after
     * it.
     */
    private class PrepayTask extends AsyncTask<Void, Void, Map<String, String>> {
        
        private ProgressDialog progressDialog;
        
        @Override
        protected Map<String, String> doInBackground(Void... params) {
            return requestPrepay(params);
        }
        
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, context.getString(R.string.app_tip), context.getString(R.string.getting_prepayid));
        }
        
        @Override
        protected void onPostExecute(Map<String, String> map) {
            onPrepayResult(map);
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        
        /**
         * Order matters here: the dialog is dismissed, the prepay_id is logged, prepayResult is
         * set, and only then is sendPayRequest called, which reads prepayResult.
         */
        protected void onPrepayResult(Map<String, String> result) {
            
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            
            log.append("prepay_id\n" + result.get("prepay_id") + "\n\n");
            prepayResult = result;
            org.xutils.common.util.LogUtil.e("MWx-SB :" + String.valueOf(log));
            org.xutils.common.util.LogUtil.e("mWX_resultunifiedorder :" + prepayResult);
            sendPayRequest();
            
        }
        
        /**
         * Builds the signed XML body, posts it to the unified-order URL, decodes the reply bytes
         * with the platform default charset and returns parseXml's map, or null if parsing fails.
         */
        protected Map<String, String> requestPrepay(Void... params) {
            String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
            
            String entity = buildPrepayXml();
            org.xutils.common.util.LogUtil.e("orion:" + entity);

            byte[] buf = HttpUtils.post(url, entity);
            
            String content = new String(buf);
            
            org.xutils.common.util.LogUtil.e("orion :" + content);
            
            return parseXml(content);
        }
        
    }
}
