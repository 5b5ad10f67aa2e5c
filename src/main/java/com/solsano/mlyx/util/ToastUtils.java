/*
 * Shows a toast centred on the screen, and returns without showing anything when the context is
 * null or the message is null or empty.
 */
package com.solsano.mlyx.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中显示的吐司提示
 */
public class ToastUtils {

    public static void showStyledToast(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        // Zero x and y offsets keep the toast exactly at the centre rather than shifted from it.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
