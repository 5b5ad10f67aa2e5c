/*
 * Parses the raw payment SDK string by splitting on semicolons and keeping each key={value} part
 * that ends in a closing brace. Only resultStatus and result are kept; memo and unknown keys are
 * ignored. A missing key leaves its field null.
 */
package com.solsano.mlyx.pay;

/**
 * 支付宝支付结果：解析SDK返回的 resultStatus={..};memo={..};result={..}
 */
public class AliPayResult {

    private String resultStatus;
    private String result;

    public AliPayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf("={");
            if (eq < 0 || !part.endsWith("}")) {
                continue;
            }
            String key = part.substring(0, eq);
            // Drops the "={" opener and the final "}", so "resultStatus={A}" yields key
            // resultStatus and value "A", and "result={}" yields an empty string.
            String value = part.substring(eq + 2, part.length() - 1);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
