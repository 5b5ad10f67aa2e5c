/*
 * Hosts the login, registration and password-recovery fragments in one container and switches
 * between them with a row of tabs. onCreate builds the views, the fragment manager and all three
 * fragments before initListeners, which needs them to show the first fragment. currentTab tracks
 * what is shown so a repeat tap does nothing, and within this class only the recovery screen goes
 * on the back stack, so Back from it returns to login.
 */
package com.solsano.mlyx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.BaseActivity;
import com.solsano.mlyx.fragment.FindPwdFragment;
import com.solsano.mlyx.fragment.LoginFragment;
import com.solsano.mlyx.fragment.RegistFragment;
import com.solsano.mlyx.fragment.YajolBaseFragment;

/**
 * Description: 登录页面
 * <p>
 */
public class LoginActivity extends BaseActivity {

    private TextView loginTab, registTab;
    private YajolBaseFragment loginFragment, registFragment;
    private YajolBaseFragment findPwdFragment;
    private ImageView backView;
    /**
     * Starts at 0, which matches no tab, so the first switchTab(1) isn't skipped.
     */
    private int currentTab = 0;

    FragmentManager fragmentManager;
    private TextView findPwdTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // The manager and fragments must exist before initListeners, which commits a fragment
        // right away.
        fragmentManager = getSupportFragmentManager();
        loginFragment = new LoginFragment();
        registFragment = new RegistFragment();
        findPwdFragment = new FindPwdFragment();
        initListeners();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.back_tv);
        loginTab = (TextView) findViewById(R.id.login_tv);
        findPwdTab = (TextView) findViewById(R.id.find_pwd_tv);
        registTab = (TextView) findViewById(R.id.regist_tv);
    }

    private void initListeners() {
        loginTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });

        registTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchTab(3);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginActivity.this.onBackPressed();
            }
        });

        // With reset_pwd set to 1 the screen opens on password recovery alone with both tabs
        // hidden; this commit is not on the back stack and currentTab stays 0, so Back closes the
        // activity.
        int extraType = getIntent().getIntExtra("reset_pwd", 0);
        if (extraType == 1) {
            registTab.setVisibility(View.GONE);
            findPwdTab.setVisibility(View.VISIBLE);
            loginTab.setVisibility(View.GONE);
            fragmentManager.beginTransaction()
                    .replace(R.id.fl_register_login, findPwdFragment)
                    .commit();
        } else {
            switchTab(1);
        }
    }


    /**
     * Tab 1 shows login, 2 password recovery, 3 registration; any other value commits no fragment
     * but is still stored in currentTab.
     */
    public void switchTab(int tab) {
        if (currentTab == tab) {
            return;
        }
        if (tab == 1) {
            loginTab.setVisibility(View.VISIBLE);
            findPwdTab.setVisibility(View.GONE);
            registTab.setVisibility(View.VISIBLE);
            loginTab.setBackgroundResource(R.drawable.green_rectangle);
            registTab.setBackgroundResource(R.drawable.gray_rectangle);
            fragmentManager.beginTransaction()
                    .replace(R.id.fl_register_login, loginFragment)
                    .commit();

        } else if (tab == 2) {
            registTab.setVisibility(View.GONE);
            findPwdTab.setVisibility(View.VISIBLE);
            loginTab.setVisibility(View.GONE);
            fragmentManager.beginTransaction()
                    .replace(R.id.fl_register_login, findPwdFragment)
                    .addToBackStack(null)
                    .commit();

        } else if (tab == 3) {
            registTab.setVisibility(View.VISIBLE);
            findPwdTab.setVisibility(View.GONE);
            loginTab.setVisibility(View.VISIBLE);
            loginTab.setBackgroundResource(R.drawable.gray_rectangle);
            registTab.setBackgroundResource(R.drawable.green_rectangle);
            fragmentManager.beginTransaction()
                    .replace(R.id.fl_register_login, registFragment)
                    .commit();
        }
        currentTab = tab;
    }

    @Override
    public void onBackPressed() {
        // In this class only switchTab(2) adds a back-stack entry; after popping it, switchTab(1)
        // restores the tab row and commits the login fragment again.
        if (fragmentManager.popBackStackImmediate()) {
            switchTab(1);
        } else {
            super.onBackPressed();
        }
    }
}
