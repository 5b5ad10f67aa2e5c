/*
 * Lets the user pick a payment method from three checkboxes and returns it. The current choice
 * arrives as the "pay_method" extra, defaulting to PayActivity.PAY_ALIPAY_ID, and checks the
 * matching box. A click on any box sets payMethod, leaves only that box checked, and finishes with
 * RESULT_OK and the chosen id under "pay_method".
 */
package com.solsano.mlyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.TitleBaseActivity;

public class ChoisePayActivity extends TitleBaseActivity implements View.OnClickListener {

    RelativeLayout wechatLayout;
    RelativeLayout cashLayout;
    int payMethod;
    RelativeLayout wechatRow;
    CheckBox wxCheckBox, alipayCheckBox, cashCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_choise;
    }

    @Override
    public boolean hasHeaderBar() {
        return false;
    }

    @Override
    protected void initView() {
        wechatLayout = (RelativeLayout) findView(R.id.wechat_layout);
        cashLayout = (RelativeLayout) findView(R.id.cash_layout);
        wechatRow = (RelativeLayout) findView(R.id.wechat_layout);
        wxCheckBox = (CheckBox) findView(R.id.checkbox_wx);
        alipayCheckBox = (CheckBox) findView(R.id.checkbox_alipay);
        cashCheckBox = (CheckBox) findView(R.id.checkbox_cash);

        // Any value that is neither the Alipay id nor the WeChat id checks the cash box.
        payMethod = getIntent().getIntExtra("pay_method", PayActivity.PAY_ALIPAY_ID);
        if (payMethod == PayActivity.PAY_ALIPAY_ID) {
            alipayCheckBox.setChecked(true);
        } else if (payMethod == PayActivity.PAY_WECHAT_ID) {
            wxCheckBox.setChecked(true);
        } else {
            cashCheckBox.setChecked(true);
        }
    }

    @Override
    public void initListener() {
        // Only the three checkboxes are registered, so onClick below sees only their ids.
        cashCheckBox.setOnClickListener(this);
        wxCheckBox.setOnClickListener(this);
        alipayCheckBox.setOnClickListener(this);
    }

    @Override
    public void initHeader(View headerBar) {
        rightTv.setVisibility(View.GONE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv.setText("支付方式");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox_wx:
                payMethod = PayActivity.PAY_WECHAT_ID;
                wxCheckBox.setChecked(true);
                alipayCheckBox.setChecked(false);
                cashCheckBox.setChecked(false);
                break;
            case R.id.checkbox_alipay:
                payMethod = PayActivity.PAY_ALIPAY_ID;
                wxCheckBox.setChecked(false);
                alipayCheckBox.setChecked(true);
                cashCheckBox.setChecked(false);
                break;
            case R.id.checkbox_cash:
                payMethod = PayActivity.PAY_CASH_ID;
                wxCheckBox.setChecked(false);
                alipayCheckBox.setChecked(false);
                cashCheckBox.setChecked(true);
            default:
                break;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("pay_method", payMethod);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
