/*
 * Checks the payment-method picker. It opens with the checkbox for its pay_method extra already
 * checked, and one tap on a method finishes it with RESULT_OK and that method's code. Per the
 * assertions, the codes are 110 for checkbox_alipay, 111 for checkbox_wx and 200 for
 * checkbox_cash.
 */
package com.solsano.mlyx.rest;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.ChoisePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoisePayActivityTest {

    /**
     * Opens the picker the way a caller does, passing the current code as pay_method so the
     * matching checkbox starts checked.
     */
    private ChoisePayActivity open(int payMethod) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoisePayActivity.class).putExtra("pay_method", payMethod);
        return Robolectric.buildActivity(ChoisePayActivity.class, intent).setup().get();
    }

    @Test
    public void tappingAMethodReturnsItToTheCaller() {
        ChoisePayActivity activity = open(111);
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_wx)).isChecked());

        // No confirm step: the tap alone finishes the activity and sets its result.
        activity.findViewById(R.id.checkbox_cash).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(200, shadowOf(activity).getResultIntent().getIntExtra("pay_method", -1));
    }

    @Test
    public void eachCheckboxMapsToItsCode() {
        ChoisePayActivity activity = open(200);
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_cash)).isChecked());
        activity.findViewById(R.id.checkbox_alipay).performClick();
        assertEquals(110, shadowOf(activity).getResultIntent().getIntExtra("pay_method", -1));

        // A fresh activity is needed for each case, because the earlier one has already finished
        // after its tap.
        activity = open(110);
        activity.findViewById(R.id.checkbox_wx).performClick();
        assertEquals(111, shadowOf(activity).getResultIntent().getIntExtra("pay_method", -1));
    }
}
