// Stand-in for the Android-PickerView library's OptionsPickerView, in the two-type form the app uses (not served):
// a dialog with two linked wheels (NumberPicker) and a confirm button that reports the chosen indexes.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;

public class OptionsPickerView<T, S> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Dialog dialog;
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private ArrayList<T> options1;
    private ArrayList<ArrayList<S>> options2;
    private boolean linkage;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context, int textSize) {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(context);
        wheel1 = new NumberPicker(context);
        wheel2 = new NumberPicker(context);
        // Below Android 10 the text size is not applied in this stub, unlike the library, whose
        // wheels draw their text at the given size on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel1.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
            wheel2.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
        }
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionsSelect(wheel1.getValue(), Math.min(wheel2.getValue(), wheel2.getMaxValue()), 0);
                }
                dismiss();
            }
        });
        root.addView(wheels);
        root.addView(confirm);
        dialog.setContentView(root);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (OptionsPickerView.this.linkage) {
                    fill(wheel2, OptionsPickerView.this.options2.get(newVal));
                }
            }
        });
    }

    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<S>> options2, boolean linkage) {
        this.options1 = options1;
        this.options2 = options2;
        this.linkage = linkage;
        fill(wheel1, options1);
        fill(wheel2, options2.get(0));
    }

    public void setSelectOptions(int option1, int option2) {
        wheel1.setValue(option1);
        if (linkage) {
            fill(wheel2, options2.get(option1));
        }
        wheel2.setValue(option2);
    }

    /** Each array: {colour resource of the outer rows, colour resource of the centre row}; one per wheel. */
    public void setTextColors(int[] colors1, int[] colors2, int[] colors3) {
        // Only the centre-row colour of the first two wheels is used, and only from Android 10, in
        // this stub; the library's wheels colour both the outer rows and the centre row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel1.setTextColor(dialog.getContext().getResources().getColor(colors1[1]));
            wheel2.setTextColor(dialog.getContext().getResources().getColor(colors2[1]));
        }
    }

    public void setCyclic(boolean cyclic) {
        wheel1.setWrapSelectorWheel(cyclic);
        wheel2.setWrapSelectorWheel(cyclic);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private static void fill(NumberPicker wheel, ArrayList<?> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            Object item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
    }
}
