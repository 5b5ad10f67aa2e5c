/*
 * Empty screen: onCreate only calls the superclass and sets no layout or views.
 */
package com.solsano.mlyx.activity;

import android.os.Bundle;

import com.solsano.mlyx.activity.base.BaseActivity;

public class ChooseComActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
