/*
 * Abstract base for the app's fragments that holds a public userType string for subclasses to set;
 * its two lifecycle overrides only call through to Fragment.
 */
package com.solsano.mlyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class YajolBaseFragment extends Fragment {
    public String userType;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
