// Stand-in for the zxing Barcode Scanner client's result handling (not served): one parsed scan for the activity that made it.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public class ResultHandler {
    private final Activity activity;
    private final ParsedResult result;

    ResultHandler(Activity activity, ParsedResult result) {
        this.activity = activity;
        this.result = result;
    }
}
