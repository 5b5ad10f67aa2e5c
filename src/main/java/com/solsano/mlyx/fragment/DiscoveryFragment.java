/*
 * Shows the discovery page as a plain inflated layout with no logic of its own.
 */
package com.solsano.mlyx.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsano.mlyx.R;

/**
 * 发现
 */
public class DiscoveryFragment extends YajolBaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any view exists. The userType field is inherited from the base fragment.
        userType = "Discovery";
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_find, null);
        return view;
    }
}
