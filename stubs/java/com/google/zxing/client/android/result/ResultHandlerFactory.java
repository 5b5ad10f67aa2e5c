// Stand-in for the zxing Barcode Scanner client's result handling (not served): parses a scan into zxing core's typed result.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {
    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        return new ResultHandler(activity, ResultParser.parseResult(rawResult));
    }
}
