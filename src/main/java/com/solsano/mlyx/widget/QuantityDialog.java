/*
 * A dialog without a title where the user types a quantity. Cancel only closes it. OK closes it
 * and then passes the typed number to OnQuantityConfirmListener, but only when the trimmed text is
 * a whole number above zero. The listener is read when OK is clicked, so it can be set at any time
 * before that.
 */
package com.solsano.mlyx.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solsano.mlyx.R;

/**
 * 输入购买数量的对话框
 */
public class QuantityDialog extends Dialog {

    public interface OnQuantityConfirmListener {
        void onConfirm(int quantity);
    }

    private OnQuantityConfirmListener listener;

    public QuantityDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }

    public void setOnQuantityConfirmListener(OnQuantityConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quantity);
        final EditText quantityEdt = (EditText) findViewById(R.id.quantity_edt);
        findViewById(R.id.quantity_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.quantity_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = quantityEdt.getText().toString().trim();
                // Dismissed before the check, so the dialog closes even when nothing is reported.
                dismiss();
                // For example, " 3 " is trimmed to 3 and reaches the listener, while an empty
                // field or "0" reports nothing.
                if (!TextUtils.isEmpty(text) && Integer.parseInt(text) > 0 && listener != null) {
                    listener.onConfirm(Integer.parseInt(text));
                }
            }
        });
    }
}
