/*
 * Shows the outcome of an order payment and reports that outcome to the server. onCreate registers
 * with EventBus and reads the payment method, order number, price, per-method status, title,
 * description and order items from intent extras; initView then draws the result view for the
 * method and, for Alipay and WeChat, posts the status of every order item to the payment callback
 * URL. The failure view offers a retry that starts a new payment: the Alipay outcome comes back
 * through a callback and the WeChat one through a PayActivityEvent on the main thread, and each
 * redraws the view and reports again. Leaving through back or the back-to-main button posts
 * MainEvent(3).
 */
package com.solsano.mlyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.BaseActivity;
import com.solsano.mlyx.pay.AliPayResult;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.domain.ResultOrderItemBean;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.event.PayActivityEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.AlipayHelper;
import com.solsano.mlyx.util.DecimalUtils;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.WxPay;
import com.solsano.mlyx.widget.MySimpleListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 *
 *支付结果界面
 *
 */

public class PayResultActivity extends BaseActivity {
    private static final String TAG = "MicroMsg.SDKSample.PayResultActivity";
    /**
     * WeChat result codes matched against wxStatus: 0 success, -1 failure, -2 cancel.
     */
    public static final int RESULT_WX_SUCCESS=0;
    public static final int RESULT_WX_FAIL=-1;
    public static final int RESULT_WX_CANCEL=-2;

    /**
     * Alipay result status strings matched against alipayStatus; only "9000" is treated as
     * success.
     */
    public static final String ALI_PAY_SUCCESS="9000";//支付成功
    public static final String ALI_PAY_PROCESSING="8000";//支付中

    TextView tipsTv,finishedTv,
            methodTv,priceTv,
            centerTv,
            backMainTv,orderListTv;
    ImageView resultIv;
    private int payMethod;
    private String orderSn;
    private String parentOrderId;
    /**
     * Shown with String.valueOf as given; it is rounded to two decimals only when a payment is
     * started again.
     */
    private float price;
    private String title;
    /**
     * Needed by showCashResult and both report methods, which call size() on it, so the caller
     * must pass the order_items extra.
     */
    private ArrayList<ResultOrderItemBean> orderItems;
    private String description;
    private MySimpleListView orderListView;
    private int wxStatus;
    private String alipayStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.pay_result);
        EventBus.getDefault().register(this);

        // getExtras() must be non-null, so this screen has to be started with extras; a missing
        // int key reads as 0, so a missing wx_status reads as the success code.
        payMethod=getIntent().getExtras().getInt("method");
        orderSn=getIntent().getExtras().getString("order_sn");
        parentOrderId=getIntent().getExtras().getString("parent_order_id");
        price=getIntent().getExtras().getFloat("price");
        wxStatus=getIntent().getExtras().getInt("wx_status");
        alipayStatus=getIntent().getExtras().getString("alipay_status");
        title=getIntent().getExtras().getString("title");
        // Falls back to the literal text "description" when the extra is absent.
        description=getIntent().getExtras().getString("description","description");

        orderItems=getIntent().getExtras().getParcelableArrayList("order_items");
        LogUtil.e("order_items :"+orderItems);

        initView();
    }

    private void initView() {
        centerTv=(TextView) findViewById(R.id.center_tv);
        finishedTv=(TextView)findViewById(R.id.finished_tv);
        methodTv=(TextView)findViewById(R.id.method_tv);
        priceTv=(TextView) findViewById(R.id.price_tv);
        backMainTv=(TextView)findViewById(R.id.back_main_tv);
        orderListTv=(TextView)findViewById(R.id.order_list_tv);
        resultIv=(ImageView) findViewById(R.id.result_iv);
        tipsTv=(TextView) findViewById(R.id.tips_tv);
        orderListView=(MySimpleListView) findViewById(R.id.order_list);

        // Same effect as onBackPressed: MainEvent(3) is posted, then the screen closes.
        backMainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MainEvent(3));
                PayResultActivity.this.finish();
            }
        });

        // 110: 支付宝, 111: 微信, 200: 现金
        switch (payMethod){
            case PayActivity.PAY_ALIPAY_ID:
                showAliPayResult();
                reportAliPayStatus();
                break;
            case PayActivity.PAY_WECHAT_ID:
                showWxPayResult();
                reportWxPayStatus();
                break;
            case PayActivity.PAY_CASH_ID:
                showCashResult();
                break;
        }
    }
    /**
     * 显示微信回调结果
     */

    private void showWxPayResult(){
        // A wxStatus outside the three known codes leaves the view unchanged.
        switch (wxStatus){
            case RESULT_WX_SUCCESS: //成功
                showPaySuccess(payMethod, getString(R.string._wx_pay));
                break;
            case RESULT_WX_CANCEL://取消支付
                showPayFailure(payMethod, getString(R.string._wx_pay), "失败原因：取消支付");
                break;
            case RESULT_WX_FAIL://支付失败
                showPayFailure(payMethod, getString(R.string._wx_pay), "失败原因：对不起由于系统原因，订单支付失败，请您谅解");
                break;
        }
    }
    /**
     * 显示现金支付结果页面
     */
    private void showCashResult() {
        centerTv.setText(getString(R.string._order_submit_success));
        resultIv.setImageResource(R.mipmap.success);
        methodTv.setText(getString(R.string._cash_pay));
        priceTv.setText(String.valueOf(price));
        tipsTv.setTextColor(getResources().getColor(R.color.green_ok_color));
        // The tip is set only for zero or one order item; with more items its visibility stays as
        // the layout defines it.
        if (orderItems.size()<=1) {
            tipsTv.setVisibility(View.VISIBLE);
            tipsTv.setText("温馨提示：您已成功提交订单！");
        }
        orderListView.setVisibility(View.GONE);
        ResultOrderItemAdapter adapter=new ResultOrderItemAdapter(this,
                orderItems,R.layout.item_pay_result_list);
        orderListView.setAdapter(adapter);
        // An item tap opens OrderInfoActivity with that item's order id and number and an empty
        // status.
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(PayResultActivity.this,OrderInfoActivity.class);
                intent.putExtra(OrderInfoActivity.EXTRA_ORDER_ID,orderItems.get(position).getOrder_id());
                intent.putExtra(OrderInfoActivity.EXTRA_ORDER_SN,orderItems.get(position).getOrder_sn());
                intent.putExtra(OrderInfoActivity.EXTRA_ORDER_STATUS,"");
                startActivity(intent);
            }
        });

        orderListTv.setText(getString(R.string._order_list));
        orderListTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoOrderList();
            }
        });
    }

    //显示支付宝支付结果
    private void showAliPayResult(){
        // "8000" and any other status, including null, all show the same failure message.
        if (ALI_PAY_SUCCESS.equals(alipayStatus)) {
            showPaySuccess(payMethod,getString(R.string._ali_pay));
        } else if (ALI_PAY_PROCESSING.equals(alipayStatus)) {
            showPayFailure(payMethod,getString(R.string._ali_pay),"温馨提示：支付失败，请重新支付");
        } else {
            showPayFailure(payMethod,getString(R.string._ali_pay),"温馨提示：支付失败，请重新支付");
        }
    }

    /**
     * 显示支付成功
     * @param payMethod
     * @param methodName
     */
    private void showPaySuccess(int payMethod,String methodName){
        centerTv.setText(getString(R.string._order_pay_success));
        resultIv.setImageResource(R.mipmap.success);
        methodTv.setText(methodName);
        priceTv.setText(String.valueOf(price));
        tipsTv.setTextColor(getResources().getColor(R.color.green_ok_color));
        tipsTv.setText("温馨提示：您的订单支付成功！");
        orderListView.setVisibility(View.GONE);
        ResultOrderItemAdapter adapter=new ResultOrderItemAdapter(this,
                orderItems,R.layout.item_pay_result_list);
        orderListView.setAdapter(adapter);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(PayResultActivity.this,OrderInfoActivity.class);
                intent.putExtra(OrderInfoActivity.EXTRA_ORDER_ID,orderItems.get(position).getOrder_id());
                intent.putExtra(OrderInfoActivity.EXTRA_ORDER_SN,orderItems.get(position).getOrder_sn());
                intent.putExtra(OrderInfoActivity.EXTRA_ORDER_STATUS,"");
                startActivity(intent);
            }
        });
        orderListTv.setText(getString(R.string._order_list));
        orderListTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoOrderList();
            }
        });
    }

    /**
     * 显示支付失败
     * @param payMethod
     * @param methodName
     */
    private void showPayFailure(int payMethod,String methodName,String message){
        // Failure view: the error icon, the failure colour for the tip, and the order-list button
        // turned into a pay-again button.
        centerTv.setText(getString(R.string._order_pay_fail));
        resultIv.setImageResource(R.mipmap.error);
        methodTv.setText(methodName);
        priceTv.setText(String.valueOf(price));
        tipsTv.setVisibility(View.VISIBLE);
        tipsTv.setText(message);
        tipsTv.setTextColor(getResources().getColor(R.color.stream_shop_title));
        orderListView.setVisibility(View.GONE);
        orderListTv.setText(getString(R.string._pay_again));
        orderListTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the same method stored in payMethod.
                retryPay();
            }
        });
    }

    /**
     * For cash or any other method, retry does nothing.
     */
    private void retryPay(){
        if(payMethod==PayActivity.PAY_WECHAT_ID){
            payByWxPay();
        }else if(payMethod==PayActivity.PAY_ALIPAY_ID){
            payByAliPay();
        }
    }
    private void payByAliPay(){
        // A new helper is built for each retry, bound to the same order number.
        AlipayHelper alipayHelper=new AlipayHelper(this,orderSn);
        alipayHelper.setPayCallback(new AlipayHelper.PayCallback() {
            @Override
            public void onPayResult(AliPayResult payResult) {
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // Stored before reporting, because reportAliPayStatus reads the field rather than
                // the callback value.
                alipayStatus=resultStatus;
                reportAliPayStatus();
                if (TextUtils.equals(resultStatus, ALI_PAY_SUCCESS)) {//支付成功
                    showPaySuccess(payMethod,getString(R.string._ali_pay));
                } else {//可能是取消和失败
                    showPayFailure(payMethod,getString(R.string._ali_pay),"温馨提示：支付失败，请重新支付");
                    if (TextUtils.equals(resultStatus, ALI_PAY_PROCESSING)) {//支付中
                    }
                }
            }
        });
        // The price goes in rounded to two decimals by DecimalUtils and turned into text by string
        // concatenation.
        alipayHelper.pay(title, description, (DecimalUtils.roundToTwoDecimals(price))+"");
    }

    private void payByWxPay(){
        // The WeChat result does not come back here but through onWxPayResultActivityEvent.
        WxPay wxPay=new WxPay(this,orderSn,(float)DecimalUtils.roundToTwoDecimals(price),title,description);
        // The key "WxPay" is written with PayActivity's simple class name before the payment
        // starts.
        SpUtils.put(this,"WxPay",PayActivity.class.getSimpleName());
        wxPay.pay();
    }

    //微信支付结果回调，在主线程中执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResultActivityEvent(PayActivityEvent payActivityEvent){
        // The field is updated first because showWxPayResult and reportWxPayStatus both read it;
        // the switch has only a default branch, so every status takes the same path.
        wxStatus=payActivityEvent.wxStatus;
        switch (payActivityEvent.wxStatus){
            default:
                showWxPayResult();
                reportWxPayStatus();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new MainEvent(3));
        super.onBackPressed();
    }

    /**
     * Keys are indexed by list position, so the first item gives Order[0][order_id],
     * Order[0][payment], Order[0][pay_status] and Order[0][logs]; pay_status is "1" only for
     * "9000" and "0" otherwise. With an empty item list the POST carries no parameters, and the
     * listener methods are empty, so the server's reply is not acted on.
     */
    public void reportAliPayStatus(){
        Map<String,String> params = new HashMap<>();
        for (int i=0;i<orderItems.size();i++){
            params.put("Order["+i+"][order_id]",orderItems.get(i).getOrder_id()+"");
            params.put("Order["+i+"][payment]",payMethod+"");
            if(ALI_PAY_SUCCESS.equals(alipayStatus)){
                params.put("Order["+i+"][pay_status]", "1");
                params.put("Order["+i+"][logs]", getString(R.string.pay_success));
            }else if(ALI_PAY_PROCESSING.equals(alipayStatus)){
                params.put("Order["+i+"][pay_status]", "0");
                params.put("Order["+i+"][logs]", getString(R.string.pay_fail));
            }else {
                params.put("Order["+i+"][pay_status]", "0");
                params.put("Order["+i+"][logs]", getString(R.string.pay_fail));
            }
        }
        new HttpTask(this,null, Request.Method.POST, ApiUrls.PAYMENT_CALLBACK_URL, params, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onError(String errorStr, int statusCode) {
            }
        },false);
    }

    public void reportWxPayStatus(){
        Map<String,String> params = new HashMap<>();
        for (int i=0;i<orderItems.size();i++){
            params.put("Order["+i+"][payment]",payMethod+"");
            params.put("Order["+i+"][order_id]",orderItems.get(i).getOrder_id()+"");
            // wxStatus 0 gives pay_status "1" with the pay_success log; -1 gives "0" with
            // pay_fail; any other value, such as -2, gives "0" with pay_canle.
            params.put("Order["+i+"][pay_status]",(wxStatus==0?"1":"0"));
            params.put("Order["+i+"][logs]",wxStatus==0?getString(R.string.pay_success):
                    (wxStatus==-1?getString(R.string.pay_fail):getString(R.string.pay_canle)));
        }
        new HttpTask(this,null, Request.Method.POST, ApiUrls.PAYMENT_CALLBACK_URL, params, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onError(String errorStr, int statusCode) {
            }
        },false);
    }
    private void gotoOrderList(){
        Intent intent=new Intent(PayResultActivity.this, OrderListActitity.class);
        // Always opens the order list on its first tab.
        intent.putExtra(OrderListActitity.EXTRA_INDEX,0);
        startActivity(intent);
    }
}
