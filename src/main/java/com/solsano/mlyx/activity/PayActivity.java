/*
 * Runs the checkout screen for one store: it lists the selected cart rows and turns goods,
 * freight, points and a coupon into a payable total. Start-up fetches delivery time ranges and
 * shows the saved address. It then builds the goods list and loads points and a coupon in
 * sequence, and each step recomputes the total. The pay button checks for an address and a booking
 * time, posts the order, and clears the bought rows from the local cart. Cash then opens
 * PayResultActivity at once, while WeChat or Alipay continue in their SDKs and later reach the
 * same screen with the same bundle keys.
 */
package com.solsano.mlyx.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.bigkoo.pickerview.OptionsPickerView;
import com.blog.www.guideview.Guide;
import com.google.gson.Gson;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.TitleBaseActivity;
import com.solsano.mlyx.pay.AliPayResult;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.domain.CouponBean;
import com.solsano.mlyx.domain.ResultOrderItemBean;
import com.solsano.mlyx.domain.TimePickViewBean;
import com.solsano.mlyx.event.AddressEvent;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.event.PayActivityEvent;
import com.solsano.mlyx.event.UserEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.AlipayHelper;
import com.solsano.mlyx.util.DecimalUtils;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.util.WxPay;
import com.solsano.mlyx.widget.GuideComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the pay button, the three payment rows, both address rows and the time
 * row, and onClick dispatches on the view id.
 */
public class PayActivity extends TitleBaseActivity implements View.OnClickListener {
    /**
     * Extra keys read from the address screen's result in onActivityResult; STORE_ADDR_KEY and
     * USER_ADDR_KEY are also read from the launching intent when submitOrder builds the order
     * items.
     */
    public static final String USER_NAME_KEY = "USER_NAME";
    public static final String USER_TEL_KEY = "USER_TEL";
    public static final String USER_ADDR_KEY = "USER_ADDR";
    public static final String USER_ADDR_ID_KEY = "USER_ADDR_ID";
    public static final String STORE_NAME_KEY = "STORE_NAME";
    public static final String STORE_TIME_KEY = "STORE_TIME";
    public static final String STORE_ADDR_KEY = "STORE_ADDR";
    public static final String STORE_ADDR_ID_KEY = "STORE_ADDR_ID";
    public static final String START_TIME_KEY = "START_TIME";
    public static final String END_TIME_KEY = "END_TIME";
    public static final String USER_NOTE_KEY = "USER_NOTE";
    public static final String DELIVERY_KEY = "delivery";
    public static final String STORE_INFO_KEY = "STORE_INFO";
    public static final String RECEIVE_TYPE_KEY = "RECEIVE_TYPE";
    /**
     * Receive types: 0 is delivery to the user's address and 1 is pickup at the store.
     * receiveTypeValue holds one of these, or -1 after an address result that lacks the extra.
     */
    public static final int RECEIVE_TYPE_SELF = 0;
    public static final int RECEIVE_TYPE_STORE = 1;
    /**
     * Request code for both address-picking launches; onActivityResult acts only when this code
     * comes back with RESULT_OK.
     */
    public static final int REQUEST_NONE = 0;

    /**
     * Payment method ids: the chosen one is kept in payMethod, sent as total[payment] and handed
     * to the result screen as "method".
     */
    public static final int PAY_ALIPAY_ID = 110;
    public static final int PAY_WECHAT_ID = 111;
    public static final int PAY_CASH_ID = 200;
    public static final int RESULT_NONE = 0;

    public static final String PAY_METHOD_KEY = "pay_method";

    RelativeLayout wechatLayout;
    RelativeLayout alipayLayout;
    RelativeLayout cashLayout;
    CheckBox wechatCheckBox;
    CheckBox alipayCheckBox;
    CheckBox cashCheckBox;
    private CheckBox pointCheckBox;
    private Button payButton;
    private BucketManager bucketManager;
    private List<ShoppingCart> selectedCarts;

    /**
     * Starts as Alipay, but loadCartGoods immediately clicks the cash row, so cash is the method
     * in effect once the screen is built.
     */
    private int payMethod = PAY_ALIPAY_ID;
    /**
     * Child order ids from a successful create-order response, forwarded to the result screen by
     * every payment path.
     */
    private ArrayList<String> orderIds = new ArrayList<>();
    /**
     * Runs right after the goods list is built, while userPoints is still 0 because loadPoints has
     * not answered yet, so only the discount row's visibility changes here.
     */
    private void onPricesLoaded() {
        updateTotalPrice(pointCheckBox.isChecked());
    }

    /**
     * Per-child-order summaries (id, serial, price, method label, address), passed as parcelables
     * to the result screen.
     */
    private ArrayList<ResultOrderItemBean> orderItems = new ArrayList<>();
    /**
     * totalPrice is the payable amount written by updateTotalPrice, rounded and never below 0.
     * discountPrice accumulates point and coupon reductions. goodsPrice is the sum of quantity
     * times unit price over the selected rows.
     */
    private float totalPrice = 0;
    private float discountPrice = 0;
    private float goodsPrice = 0;
    private LinearLayout goodsListLayout;
    private LinearLayout costListLayout;
    private RelativeLayout transportLayout;
    private RelativeLayout discountLayout;
    private RelativeLayout noAddrLayout;
    private LinearLayout addrLayout;
    private LinearLayout timeLayout;
    private LinearLayout deliveryLayout;
    private TextView discountPriceTv;
    private TextView integralTv;
    private TextView totalPriceTv;
    private TextView discountCostTv;
    private TextView totalCostTv;
    private TextView transportCostTv;
    private TextView nameTv;
    private TextView phoneTv;
    private TextView addrTv;
    private TextView transportTimeTv;
    private TextView deliveryTv;
    private TextView markTv;
    private TextView timeTipTv;
    /**
     * Saved address id, -1 when none; submitOrder re-reads it from preferences just before
     * sending.
     */
    private int addressId = -1;
    private String orderTitle;
    private String unusedText;
    /**
     * Delivery fee from the "delivery" intent extra, defaulting to 0; loadCartGoods forces it to 0
     * when pickup is active.
     */
    private float freightPrice;
    private EditText userNoteEdit;
    /**
     * Start and end of the booking slot, copied from the time-range response. bookEndTime stays 0
     * until a slot is set, and hasBookTime treats 0 as no slot.
     */
    private long bookStartTime;
    private long bookEndTime;
    private String unusedText1;
    private String unusedText2;
    private int storeId;
    private String storeTitle;
    /**
     * Two-level picker: the first wheel is a day from day_range, and the second is a slot of that
     * day from time_range[day].
     */
    private OptionsPickerView<String, TimePickViewBean.TimeRangeBean> timePicker;
    /**
     * Payment serial from the create-order response; it goes to both payment helpers and to the
     * result screen.
     */
    private String orderSn;
    /**
     * Point balance from the server; every price calculation here values one point at ¥0.1.
     */
    private int userPoints = 0;
    /**
     * Filled by loadCoupons, whose loop stops once one entry has been added.
     */
    private List<CouponBean> couponList = new ArrayList<>();
    private String unusedText3 = "";
    /**
     * Last parsed time-range response. The picker's selection listener indexes into it, so it must
     * stay set while the picker can open.
     */
    private TimePickViewBean timeInfo;
    private Guide guideView;
    /**
     * Built on the first tap of the delivery row and reused afterwards.
     */
    private AlertDialog deliveryDialog;
    private int freightType;
    private String parentOrderId;
    private String resultHandler;

    private final static int MSG_ALIPAY_RESULT = 1;
    private final static int DEFAULT_ZERO = 0;
    private final static int NO_ADDRESS_ID = -1;
    private final static int MINUS_TWO = -2;
    @SuppressLint("HandlerLeak")
    private Handler alipayResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ALIPAY_RESULT: {
                    Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
                    Bundle bundle = new Bundle();

                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    if (TextUtils.equals(resultStatus, "9000")) {

                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {

                        } else {
                        }
                    }

                    bundle.putString("alipay_status", payResult.getResultStatus());
                    bundle.putStringArrayList("order_ids", orderIds);
                    bundle.putString("title", orderTitle);
                    bundle.putString("parent_order_id", parentOrderId);
                    bundle.putString("order_sn", orderSn);
                    bundle.putFloat("price", totalPrice);
                    bundle.putInt("method", payMethod);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_orderpay;
    }

    @Override
    public boolean hasHeaderBar() {
        return false;
    }

    /**
     * Binds views and reads the store id, store title and freight from the launching intent. It
     * then starts the time-range request and shows the saved address; the goods list itself is
     * built by loadCartGoods, which initListener calls.
     */
    @Override
    protected void initView() {
        bucketManager = new BucketManager(this);
        freightType = getIntent().getIntExtra("FREIGHT_TYPE", 100);
        transportLayout = (RelativeLayout) findView(R.id.transport_cost_layout);
        discountLayout = (RelativeLayout) findView(R.id.discount_cost_layout);
        goodsListLayout = (LinearLayout) findView(R.id.goodslist_layout);
        discountPriceTv = (TextView) findView(R.id.discount_price_tv);
        integralTv = (TextView) findView(R.id.user_integral_tv);
        totalPriceTv = (TextView) findView(R.id.total_price_tv);
        discountCostTv = (TextView) findView(R.id.discount_cost_tv);
        totalCostTv = (TextView) findView(R.id.total_cost_tv);
        transportCostTv = (TextView) findView(R.id.transport_cost_tv);
        wechatLayout = (RelativeLayout) findView(R.id.wechat_layout);
        alipayLayout = (RelativeLayout) findView(R.id.alipay_layout);
        cashLayout = (RelativeLayout) findView(R.id.cash_layout);
        wechatCheckBox = (CheckBox) findView(R.id.checkbox_wx);
        alipayCheckBox = (CheckBox) findView(R.id.checkbox_alipay);
        cashCheckBox = (CheckBox) findView(R.id.checkbox_cash);
        pointCheckBox = (CheckBox) findView(R.id.checkbox);
        payButton = (Button) findView(R.id.pay_btn);
        costListLayout = (LinearLayout) findView(R.id.cost_list_layout);
        addrLayout = (LinearLayout) findView(R.id.addr_layout);
        noAddrLayout = (RelativeLayout) findView(R.id.no_addr_layout);
        nameTv = (TextView) findView(R.id.name_tv);
        phoneTv = (TextView) findView(R.id.phone_tv);
        addrTv = (TextView) findView(R.id.addr_tv);
        markTv = (TextView) findView(R.id.mark_tv);
        timeTipTv = (TextView) findView(R.id.time_tip_tv);
        transportTimeTv = (TextView) findView(R.id.trasport_time_tv);
        deliveryTv = (TextView) findView(R.id.delivery_tv);
        timeLayout = (LinearLayout) findView(R.id.time_layout);
        deliveryLayout = (LinearLayout) findView(R.id.delivery_layout);
        userNoteEdit = (EditText) findView(R.id.user_note_edt);

        Intent intent = getIntent();
        // STORE_INFO_ID defaults to 0. The same id scopes the time-range request, the cart rows
        // read from the database, and the pickup field of the order.
        storeId = intent.getIntExtra("STORE_INFO_ID", 0);
        storeTitle = intent.getStringExtra("STORE_INFO_TITLE");

        freightPrice = getIntent().getFloatExtra("delivery", 0);
        timePicker = new OptionsPickerView<>(PayActivity.this, 14);

        loadTimeRange(); //加载送达时间段
        refreshAddress(); //读取已保存的收货地址
    }

    /**
     * GETs the store's delivery time configuration behind a progress dialog that an outside tap
     * cannot close. Gson parses the body into TimePickViewBean, and only errorno equal to the
     * string "0" fills the picker. Any other errorno, an error or a failure shows a toast and
     * leaves bookEndTime untouched, so validateOrder keeps rejecting the order until a slot is
     * picked.
     */
    private void loadTimeRange() {
        String url = ApiUrls.buildConfigIntervalUrl(storeId);
        ProgressDialog loadProgressDialog = new ProgressDialog(PayActivity.this);
        loadProgressDialog.setMessage("加载中...");
        loadProgressDialog.setCanceledOnTouchOutside(false);
        new HttpTask(PayActivity.this, loadProgressDialog, Request.Method.GET, url, null, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                timeInfo = new Gson().fromJson(result, TimePickViewBean.class);
                if (TextUtils.equals(timeInfo.getErrorno(), "0")) {
                    showTimePicker();
                } else {
                    ToastUtils2.show(getApplicationContext(), timeInfo.getMessage());
                }

            }

            @Override
            public void onError(String message, int code) {
                ToastUtils2.show(getApplicationContext(), message);
            }

            @Override
            public void onFailure(String error) {
                ToastUtils2.show(getApplicationContext(), error);
            }
        }, true);
    }

    /**
     * When the store is open, the first slot of the first day becomes the booking window and is
     * labelled as same-day express; get(0) on an empty day or slot list would throw here. When
     * closed, the label is blank and bookEndTime stays as it was, so the user has to pick a slot.
     */
    private void showTimePicker() {
        LogUtil.e("是否在营业：" + timeInfo.isBusiness());
        if (timeInfo.isBusiness()) {
            bookStartTime = timeInfo.getTime_range().get(0).get(0).getStart_time();
            bookEndTime = timeInfo.getTime_range().get(0).get(0).getEnd_time();
            transportTimeTv.setText("今日 ：闪电送达");
        } else {
            transportTimeTv.setText(" ");
        }
        timePicker.setPicker(timeInfo.getDay_range(), timeInfo.getTime_range(), true);
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);

        int[] textColor = new int[]{R.color.pickerview_wheelview_textcolor_out, R.color.green_ok_color};
        int[] normalColor =
                new int[]{R.color.pickerview_wheelview_textcolor_out, R.color.stream_shop_title};
        timePicker.setTextColors(textColor, normalColor, normalColor);
        // Both wheels start at index 0, which matches the slot preselected above when the store is
        // open.
        timePicker.setSelectOptions(0, 0);
        timePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                // A selection overwrites the booking window with that day's slot and shows the day
                // text, a full-width colon and the slot's picker text.
                bookStartTime = timeInfo.getTime_range().get(option1).get(option2).getStart_time(); //时间段开始时间
                bookEndTime = timeInfo.getTime_range().get(option1).get(option2).getEnd_time(); //时间段结束时间
                transportTimeTv.setText(
                        timeInfo.getDay_range().get(option1) + "：" + timeInfo.getTime_range().get(option1)
                                .get(option2)
                                .getPickerViewText());
            }
        });
    }

    /**
     * 刷新地址,每次都获取shareprefenrence
     */
    private void refreshAddress() {
        // The saved address id is read with -1 as the default. Null or -1 shows the no-address
        // prompt, which also makes hasAddress return false; otherwise name, phone and detail come
        // from the same preference store.
        Object addrDelId = SpUtils.get(getApplicationContext(), "addr_del_id",
                NO_ADDRESS_ID);
        if (addrDelId == null || (int) addrDelId == NO_ADDRESS_ID) {
            addrLayout.setVisibility(View.GONE);
            noAddrLayout.setVisibility(View.VISIBLE);
        } else {
            addrLayout.setVisibility(View.VISIBLE);
            noAddrLayout.setVisibility(View.GONE);
            nameTv.setText((String) SpUtils.get(getApplicationContext(), "addr_neme", ""));
            phoneTv.setText((String) SpUtils.get(getApplicationContext(), "addr_tel", ""));
            addrTv.setText((String) SpUtils.get(getApplicationContext(), "addr_detail", ""));
        }

    }

    @Override
    public void initHeader(View header) {
        // Back finishes the screen. EventBus registration happens here and is undone in onDestroy,
        // so address and WeChat-result events reach this screen only after the header has been set
        // up.
        super.initHeader(header);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightTv.setVisibility(View.GONE);
        titleTv.setText("结算付款");
        EventBus.getDefault().register(this);
    }

    @Override
    public void initListener() {
        // All listeners are attached before loadCartGoods runs at the end. The order matters
        // because loadCartGoods calls performClick on the cash row and relies on onClick already
        // being wired.
        payButton.setOnClickListener(this);

        pointCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle moves discountPrice by one points value and recomputes the payable
                // amount.
                updateTotalPrice(isChecked);
            }
        });
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        cashLayout.setOnClickListener(this);
        addrLayout.setOnClickListener(this);
        noAddrLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        // Posting defers the check until after setup returns, so the time row has had a layout
        // pass before the guide highlights it. The guide appears only while the stored flag is
        // false.
        timeLayout.post(new Runnable() {
            @Override
            public void run() {
                boolean isShow = SpUtils.isTimeGuide(getApplicationContext());
                if (!isShow) {
                    showGuide();
                }
            }
        });
        deliveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deliveryDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this, R.style.NoTitleDialog);
                    // Item 0 is home delivery and item 1 is pickup at the store; the dialog opens
                    // with item 0 checked.
                    final String[] items = new String[]{"闪送到家", storeTitle + " 自提 "};
                    builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deliveryTv.setText(items[which]);
                            // Only labels, the address line and receiveTypeValue change here.
                            // submitOrder later reads receiveTypeValue to decide which address
                            // fields to send.
                            if (which == 0) { //闪送
                                receiveTypeValue = RECEIVE_TYPE_SELF;
                                markTv.setText("收货备注");
                                timeTipTv.setText("收货时间");
                                addrTv.setText((String) SpUtils.get(getApplicationContext(), "addr_detail", ""));

                            } else { //自提
                                receiveTypeValue = RECEIVE_TYPE_STORE;
                                markTv.setText("取货备注");
                                timeTipTv.setText("取货时间");
                                addrTv.setText(storeTitle);
                            }
                            dialog.dismiss();
                        }
                    });
                    deliveryDialog = builder.create();
                }
                deliveryDialog.show();
            }
        });

        loadCartGoods();
    }

    /**
     * Also set from the address screen's result in onActivityResult.
     */
    private int receiveTypeValue = RECEIVE_TYPE_SELF; //默认是闪送到家

    private void loadCartGoods() {

        // Locks checkout to cash: the WeChat and Alipay rows and boxes are disabled, and the
        // programmatic click runs onClick's cash case, which checks the cash box, labels the
        // button and sets payMethod to PAY_CASH_ID.
        wechatLayout.setEnabled(false);
        alipayLayout.setEnabled(false);
        wechatCheckBox.setEnabled(false);
        alipayCheckBox.setEnabled(false);
        cashLayout.performClick();
        if (receiveTypeValue == RECEIVE_TYPE_STORE) {
            freightPrice = 0;
        }
        // goodsPrice adds quantity times the parsed unit price; for example, 2 × "12.50" adds
        // 25.0. A non-numeric price string makes Float.parseFloat throw NumberFormatException.
        selectedCarts = bucketManager.getSelectGoods(storeId);
        int current = 0;
        for (ShoppingCart bean : selectedCarts) {
            goodsPrice = goodsPrice + bean.getGoods_number() * Float.parseFloat(bean.getGoods_preferential_cost());
            // A store header is added whenever a row's store id differs from the previous row's.
            // Because current starts at 0, the first row gets a header unless its store id is 0,
            // and rows of one store share a header only when they are adjacent.
            if (current != bean.getGoods_store_id()) {
                current = bean.getGoods_store_id();
                View titleV = View.inflate(PayActivity.this, R.layout.store_layout_title, null);
                TextView storeNameTitleTv = (TextView) titleV.findViewById(R.id.store_title);
                View top = titleV.findViewById(R.id.top_liner);
                View buttom = titleV.findViewById(R.id.buttom_liner);
                top.setVisibility(View.VISIBLE);
                buttom.setVisibility(View.GONE);
                storeNameTitleTv.setText(bean.getGoods_store_title());
                goodsListLayout.addView(titleV);
            }
            View v = View.inflate(PayActivity.this, R.layout.item_goods_list, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lp);
            TextView itemCountTv = (TextView) v.findViewById(R.id.item_count_tv);
            TextView itemTitleTv = (TextView) v.findViewById(R.id.item_title_tv);
            TextView itemPriceTv = (TextView) v.findViewById(R.id.item_price_tv);
            // Each row shows its quantity as "X" plus the count and the unit price, not the line
            // total.
            itemCountTv.setText("X" + bean.getGoods_number());
            itemTitleTv.setText(bean.getGoods_title());
            itemPriceTv.setText("￥" + bean.getGoods_preferential_cost());
            goodsListLayout.addView(v);
        }

        // Shows the rounded goods sum and the unrounded freight, and hides the transport row for
        // pickup.
        totalCostTv.setText("￥" + DecimalUtils.roundToTwoDecimals(goodsPrice));
        transportCostTv.setText("￥" + freightPrice);
        if (receiveTypeValue == RECEIVE_TYPE_STORE) {
            transportLayout.setVisibility(View.GONE);
        } else if (receiveTypeValue == RECEIVE_TYPE_SELF) {
            transportLayout.setVisibility(View.VISIBLE);
        }
        // The first total covers goods and freight only. loadPoints then chains into loadCoupons,
        // and each of them adds to discountPrice before the last recompute.
        onPricesLoaded();
        loadPoints();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Highlights the time row with rounded corners and a slightly inset cutout. Confirm closes the
     * guide and stores the flag that initListener checks, so later visits skip it.
     */
    public void showGuide() {
        com.blog.www.guideview.GuideBuilder builder = new com.blog.www.guideview.GuideBuilder();
        builder.setTargetView(timeLayout).setAlpha(112).setHighTargetCorner(10).setHighTargetPaddingLeft(-DensityUtil.dip2px(3.0F)).setHighTargetPaddingRight(-DensityUtil.dip2px(3.0F)).setOverlayTarget(false).setAutoDismiss(true).setOutsideTouchable(true);
        GuideComponent component = new GuideComponent();
        component.setListener(new GuideComponent.Listener() {
            @Override
            public void onConfirm() {
                guideView.dismiss();
                SpUtils.setTimeGuide(getApplicationContext(), true);
            }

        });
        builder.addComponent(component);
        guideView = builder.createGuide();
        guideView.setShouldCheckLocInWindow(false);
        guideView.show(this);
    }

    private void loadPoints() {
        // Uses the stored user_id, or an empty string when none is stored.
        String user_id = (String) SpUtils.get(PayActivity.this, "user_id", "");
        new HttpTask(PayActivity.this, null, Request.Method.GET, ApiUrls.buildPointUrl(user_id), null, null,
                new ResultListener() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The response is a JSON array whose first object holds "point". An
                            // empty array or a missing object leaves userPoints at 0 and the
                            // labels unchanged.
                            JSONArray jsonArray = new JSONArray(result);
                            if (jsonArray.length() > 0) {
                                JSONObject pointObj = jsonArray.optJSONObject(0);
                                if (pointObj != null) {
                                    userPoints = pointObj.optInt("point", 0);
                                    if (userPoints > 0) {
                                        // At ¥0.1 per point, 35 points reads as ¥3.5.
                                        integralTv.setText(userPoints + "积分可用,1积分=￥0.1，共计￥" + DecimalUtils.roundToTwoDecimals(userPoints * 0.1));
                                    } else {
                                        integralTv.setText(
                                                userPoints + "积分可用,1积分=￥0.1，共计￥" + DecimalUtils.roundToTwoDecimals(userPoints * 0.1));
                                        // With no points the box cannot be toggled, so the points
                                        // value stays out of the toggle path.
                                        pointCheckBox.setEnabled(false);
                                    }
                                    discountCostTv.setText("-￥" + DecimalUtils.roundToTwoDecimals(userPoints * 0.1));
                                    // The points value goes into discountPrice here whether or not
                                    // the box is checked; updateTotalPrice then adjusts it again
                                    // according to the box.
                                    discountPrice = discountPrice + (float) (userPoints * 0.1);
                                }
                            }
                        } catch (JSONException e) {
                            LogUtil.d("point errpr :" + e.getMessage());
                        }
                        // Every outcome, including a parse error, error or failure, moves on to
                        // loadCoupons, so coupon loading never waits on a good points answer.
                        loadCoupons();
                    }

                    @Override
                    public void onError(String result, int code) {
                        LogUtil.d("point errpr :" + result);
                        loadCoupons();

                    }

                    @Override
                    public void onFailure(String result) {
                        LogUtil.d("point errpr :" + result);
                        loadCoupons();

                    }
                }, false);


    }

    private void loadCoupons() {
        String user_id = (String) SpUtils.get(PayActivity.this, "user_id", "");
        new HttpTask(PayActivity.this, null, Request.Method.GET, ApiUrls.buildPromotionUrl(user_id), null, null,
                new ResultListener() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The first non-null object becomes the order's coupon. It gets a row
                            // showing its title and "-￥" plus its price in the cost list, and its
                            // integer coupon_price is added to discountPrice.
                            JSONArray jsonArray = new JSONArray(result);
                            // one coupon per order: submitOrder reports couponList.get(0) only
                            for (int i = 0; i < jsonArray.length() && couponList.isEmpty(); i++) {
                                JSONObject couponObj = jsonArray.optJSONObject(i);
                                if (couponObj != null) {
                                    String couponTitle = couponObj.optString("title", "");
                                    int couponPrice = couponObj.optInt("coupon_price", 0);
                                    // The coupon type is read from the "coupin_type" key, with "0"
                                    // as the default; submitOrder sends it unchanged.
                                    String couponType = couponObj.optString("coupin_type", "0");
                                    couponList.add(new CouponBean(couponTitle, couponPrice, couponType));
                                    View view = LayoutInflater.from(PayActivity.this).inflate(R.layout.item_order_info, null);
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(38.0F));
                                    view.setLayoutParams(params);
                                    TextView type_title_tv = (TextView) view.findViewById(R.id.type_title_tv);
                                    TextView type_content_tv = (TextView) view.findViewById(R.id.type_content_tv);
                                    type_title_tv.setText(couponTitle);
                                    type_content_tv.setText("-￥" + couponPrice);
                                    discountPrice = discountPrice + couponPrice;
                                    costListLayout.addView(view);
                                }
                            }
                            // Success, parse error, error and failure all end in this recompute
                            // with the current box state.
                            updateTotalPrice(pointCheckBox.isChecked());
                        } catch (JSONException e) {
                            LogUtil.d("promotion errpr :" + e.getMessage());
                            updateTotalPrice(pointCheckBox.isChecked());
                        }
                    }

                    @Override
                    public void onError(String result, int code) {
                        LogUtil.d("promotion errpr :" + result);
                        updateTotalPrice(pointCheckBox.isChecked());
                    }

                    @Override
                    public void onFailure(String result) {
                        LogUtil.d("promotion errpr :" + result);
                        updateTotalPrice(pointCheckBox.isChecked());
                    }
                }, false);


    }

    /**
     * Each call moves discountPrice by one points value (userPoints × 0.1): up when isChecked,
     * down otherwise. The payable amount is goods plus freight minus that discount; for example,
     * goods 30, freight 5 and discount 12 give 23, which is stored rounded in the field.
     */
    private void updateTotalPrice(boolean isChecked) {

        if (isChecked) {
            discountLayout.setVisibility(View.VISIBLE);
            discountPrice = discountPrice + (float) (userPoints * 0.1);
        } else {
            discountLayout.setVisibility(View.GONE);
            discountPrice = discountPrice - (float) (userPoints * 0.1);

        }
        // This local shadows the field, which is written only through this.totalPrice below.
        float totalPrice = (goodsPrice + freightPrice) - discountPrice;
        discountPriceTv.setText("已优惠 ￥" + DecimalUtils.roundToTwoDecimals(discountPrice));
        // When the discount exceeds the subtotal, for example 40 against 35, the screen shows ¥0,
        // the field becomes 0, and the discount text shows the unrounded subtotal of 35.
        if (totalPrice < 0) {
            totalPriceTv.setText("￥0");
            this.totalPrice = 0;
            discountPriceTv.setText("已优惠 ￥" + (goodsPrice + freightPrice));
        } else {
            totalPriceTv.setText("￥" + DecimalUtils.roundToTwoDecimals(totalPrice));
            this.totalPrice = (float) DecimalUtils.roundToTwoDecimals(totalPrice);
            LogUtil.e("total Price :" + this.totalPrice);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddressEvent event) {
        refreshAddress();
    }

    /**
     * 收到微信支付结果后跳转到支付结果页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayActivityEvent(PayActivityEvent event) {
        // Builds the same result bundle as the cash and Alipay paths, with "wx_status" taken from
        // the event, then finishes this screen.
        Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("wx_status", event.wxStatus);

        bundle.putStringArrayList("order_ids", orderIds);
        bundle.putString("title", orderTitle);
        bundle.putParcelableArrayList("order_items", orderItems);
        bundle.putString("parent_order_id", parentOrderId);
        bundle.putString("order_sn", orderSn);
        bundle.putFloat("price", totalPrice);
        bundle.putInt("method", payMethod);

        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, pairing the registration made in initHeader.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addr_layout:
                // Both address rows open ModifyAddressActivity with REQUEST_NONE, and
                // onActivityResult fills the fields from its reply.
                startActivityForResult(new Intent(this, ModifyAddressActivity.class), REQUEST_NONE);
                break;
            case R.id.no_addr_layout:
                startActivityForResult(new Intent(this, ModifyAddressActivity.class), REQUEST_NONE);
                break;
            case R.id.time_layout:
                if (timePicker != null) {
                    timePicker.show();
                }
                break;

            // Each payment row checks its own box, clears the other two and sets payMethod. Cash
            // labels the button as submitting the order, and the others as confirming payment.
            case R.id.wechat_layout:
                wechatCheckBox.setChecked(true);
                alipayCheckBox.setChecked(false);
                cashCheckBox.setChecked(false);
                payButton.setText("确认支付");
                payMethod = PAY_WECHAT_ID;
                break;
            case R.id.alipay_layout:
                wechatCheckBox.setChecked(false);
                alipayCheckBox.setChecked(true);
                cashCheckBox.setChecked(false);
                payButton.setText("确认支付");
                payMethod = PAY_ALIPAY_ID;
                break;
            case R.id.cash_layout:
                wechatCheckBox.setChecked(false);
                alipayCheckBox.setChecked(false);
                cashCheckBox.setChecked(true);
                payButton.setText("提交订单");
                payMethod = PAY_CASH_ID;
                break;
            case R.id.pay_btn:
                if (validateOrder()) {
                    // The button is disabled before submitting so a second tap cannot post another
                    // order. The failure paths in submitOrder enable it again, and the cash path
                    // enables it before finishing.
                    payButton.setEnabled(false);
                    submitOrder();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch-down outside the focused note field the keyboard is hidden; the event is still
        // dispatched normally, so the touched view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideEditText(getCurrentFocus(), ev)) {
                hideKeyboard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns false when nothing is focused or the focus is not an EditText. Example: a field at
     * left 20, top 300, 200 wide and 50 tall treats a touch at (100, 320) as inside and (100, 400)
     * as outside.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent e) {
        boolean isOutside = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (e.getX() > left && e.getX() < right && e.getY() > top && e.getY() < bottom) {
                // click EditText's event ,and ignore
                isOutside = false;
            } else {
                // click outside of EditText event
                isOutside = true;
            }
        }
        return isOutside;
    }

    public boolean isKeyboardActive() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    private void hideKeyboard() {
        // Hides the soft keyboard using the note field's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userNoteEdit.getWindowToken(), MotionEvent.ACTION_DOWN);
    }

    /**
     * Checks the address before the booking time and shows a toast for the first failure only.
     */
    private boolean validateOrder() {
        if (!hasAddress()) {
            ToastUtils2.show(getApplicationContext(), "请设置收货地址");
            return false;
        }
        if (!hasBookTime()) {
            ToastUtils2.show(getApplicationContext(), "非营业时间，请选择预订日期");
            return false;
        }

        return true;
    }

    boolean hasAddress() {
        // The address row's visibility is the flag: refreshAddress and onActivityResult make it
        // visible when an address is known.
        return addrLayout.getVisibility() != View.GONE;
    }

    boolean hasBookTime() {
        // A non-zero end time means a slot was preselected in showTimePicker or picked in the
        // wheel.
        return bookEndTime != 0;
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Builds form fields in bracket notation: one cart[i][...] group per selected row, then
        // total[...] fields for the whole order.
        HashMap<String, String> params = new HashMap<>();

        int cartsLength = selectedCarts.size();
        //cart表商品id，sku表的商品id，sku表的商品数量，商品单价，其他都是拼接成的
        for (int i = 0; i < cartsLength; i++) {
            params.put("cart[" + i + "][item_id]", selectedCarts.get(i).getGoods_id());
            params.put("cart[" + i + "][sku_id]", "" + selectedCarts.get(i).getSuk_id());
            params.put("cart[" + i + "][count]", "" + selectedCarts.get(i).getGoods_number());
            params.put("cart[" + i + "][unit_price]", "" + selectedCarts.get(i).getGoods_preferential_cost());
            params.put("cart[" + i + "][cart_id]", "" + selectedCarts.get(i).getCart_id());
            params.put("cart[" + i + "][store_id]", "" + selectedCarts.get(i).getGoods_store_id());
            params.put("cart[" + i + "][type]", "" + selectedCarts.get(i).getGoods_type());
        }
        params.put("total[buyer_id]", (String) SpUtils.get(PayActivity.this, "user_id", ""));
        // total_price is the pre-discount subtotal, and real_price is the clamped payable amount.
        // For goods 30 and freight 5 with discount 12, the order sends 35.0 and 23.0.
        params.put("total[total_price]", "" + DecimalUtils.roundToTwoDecimals(goodsPrice + freightPrice));
        params.put("total[real_price]", "" + DecimalUtils.roundToTwoDecimals(totalPrice));
        // The points value at ¥0.1 each is sent as point_price only when the box is checked.
        float pointsPrice = (float) (userPoints * 0.1);
        float intergalPrice = pointCheckBox.isChecked() ? discountPrice - pointsPrice : discountPrice;

        if (pointCheckBox.isChecked()) {
            params.put("total[point_price]", "" + DecimalUtils.roundToTwoDecimals(pointsPrice));//积分代替的优惠币
        } else {
            params.put("total[point_price]", "0");//不使用积分时
        }
        // Coupon fields are sent only when loadCoupons found a coupon.
        if (!couponList.isEmpty()) {
            params.put("total[coupon_type]", couponList.get(0).getCoupon_type()); //加入优惠券种类
            params.put("total[coupon_price]", "" + couponList.get(0).getCoupon_price());//使用优惠券价格
        }
        params.put("total[status]", "56");
        params.put("total[payment]", String.valueOf(payMethod));
        // Pickup sends the store id in is_take_their plus the address line as shown. Home delivery
        // sends 0 there, the saved address id re-read from preferences, and the name, phone and
        // address shown on screen. A receiveTypeValue of -1 matches neither branch.
        if (receiveTypeValue == RECEIVE_TYPE_STORE) {
            params.put("total[is_take_their]", "" + storeId);
            params.put("total[detailed]", addrTv.getText().toString().trim());
        } else if (receiveTypeValue == RECEIVE_TYPE_SELF) {

            params.put("total[is_take_their]", "0");
            addressId = (int) SpUtils.get(getApplicationContext(), "addr_del_id", NO_ADDRESS_ID);
            params.put("total[user_shipping_address_id]", String.valueOf(addressId));
            params.put("total[consignee]", nameTv.getText().toString().trim());
            params.put("total[phone_number]", phoneTv.getText().toString().trim());
            params.put("total[detailed]", addrTv.getText().toString().trim());
        }
        // The booking window goes out as stored; validateOrder has already ensured that
        // bookEndTime is non-zero.
        params.put("total[book_time_start]", "" + bookStartTime);
        params.put("total[book_time_end]", "" + bookEndTime);
        params.put("total[remark]", "" + userNoteEdit.getText().toString().trim());
        params.put("total[client_source_type]]", "20");
        LogUtil.e("params : " + params);
        ProgressDialog loadProgressDialog = new ProgressDialog(PayActivity.this);
        loadProgressDialog.setMessage("正在创建订单...");
        new HttpTask(PayActivity.this, loadProgressDialog, Request.Method.POST,
                ApiUrls.CREATE_ORDER_V2_URL, params, null,
                new ResultListener() {

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e("create order respose :  " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int errorno = jsonObject.optInt("errorno");
                            // errorno 0 means the order exists: info supplies the payment serial,
                            // the parent order id, a title and the child orders.
                            if (errorno == 0) {
                                JSONObject infoObj = jsonObject.optJSONObject("info");
                                orderSn = infoObj.optString("payment_order_sn");

                                JSONObject parentObj = infoObj.optJSONObject("parents");
                                parentOrderId = parentObj.optString("order_id");
                                JSONObject payInfo = infoObj.optJSONObject("payment_order_details");
                                if (payInfo != null) {
                                    orderTitle = payInfo.optString("title");
                                } else {
                                    orderTitle = "testTitle";
                                }
                                // Each child order adds its id string to orderIds and an item
                                // carrying its serial, real price, a payment label from payMethod,
                                // and the store or user address extra from the launching intent.
                                JSONArray orderIdsList = infoObj.optJSONArray("child_order_ids");
                                if (orderIdsList != null) {
                                    for (int i = 0; i < orderIdsList.length(); i++) {
                                        JSONObject orderObj = orderIdsList.optJSONObject(i);
                                        ResultOrderItemBean item = new ResultOrderItemBean();
                                        item.setOrder_id(orderObj.optInt("order_id"));
                                        orderIds.add(orderObj.optString("order_id"));
                                        item.setOrder_sn(orderObj.optString("order_sn"));
                                        item.setPrice(orderObj.optString("real_price"));
                                        if (payMethod == PAY_ALIPAY_ID) {
                                            item.setMethod(getString(R.string._ali_pay));
                                        } else if (payMethod == PAY_WECHAT_ID) {
                                            item.setMethod(getString(R.string._wx_pay));
                                        } else if (payMethod == PAY_CASH_ID) {
                                            item.setMethod(getString(R.string._cash_pay));
                                        }
                                        if (receiveTypeValue == RECEIVE_TYPE_STORE) {
                                            item.setAddress(getIntent().getStringExtra(STORE_ADDR_KEY));
                                        } else {
                                            item.setAddress(getIntent().getStringExtra(USER_ADDR_KEY));
                                        }
                                        orderItems.add(item);
                                    }
                                }

                                // 在数据库中删除商品
                                bucketManager.deleteAll(new Iterable<ShoppingCart>() {
                                    @Override
                                    public Iterator<ShoppingCart> iterator() {
                                        return selectedCarts.iterator();
                                    }
                                });
                                // 更新购物车界面的商品数目
                                EventBus.getDefault().post(new CartEvent(1));
                                // 同步购物车商品数量
                                AppConstants.cartCount = bucketManager.getCartCount();
                                EventBus.getDefault().post(new MainEvent(1));
                                EventBus.getDefault().post(new UserEvent(3));

                                // The wallet paths reach the result screen later, through the
                                // Alipay callback or a PayActivityEvent; cash opens it
                                // immediately.
                                if (payMethod == PAY_WECHAT_ID) {
                                    payWithWeChat();
                                } else if (payMethod == PAY_ALIPAY_ID) {
                                    payWithAlipay();
                                } else if (payMethod == PAY_CASH_ID) {

                                    Intent resultIntent = new Intent(PayActivity.this, PayResultActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("order_ids", orderIds);
                                    bundle.putString("title", orderTitle);
                                    bundle.putParcelableArrayList("order_items", orderItems);
                                    bundle.putString("parent_order_id", parentOrderId);
                                    bundle.putString("order_sn", orderSn);
                                    bundle.putFloat("price", totalPrice);
                                    bundle.putInt("method", payMethod);
                                    resultIntent.putExtras(bundle);
                                    startActivity(resultIntent);
                                    payButton.setEnabled(true);
                                    finish();
                                }
                            } else {
                                // A non-zero errorno returns before the cart deletion, so the cart
                                // stays intact and the button is re-enabled for a retry.
                                ToastUtils2.show(PayActivity.this, "创建订单失败");
                                payButton.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            // An unparsable body also re-enables the button, and the cart is left
                            // as it was.
                            payButton.setEnabled(true);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String result, int code) {
                        LogUtil.e("create order respose :  " + result);
                        payButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure(String result) {
                        payButton.setEnabled(true);
                        LogUtil.e("create order respose :  " + result);
                    }
                }, true);
    }


    /**
     * 微信支付
     */
    private void payWithWeChat() {

        // Pays the rounded totalPrice for orderSn.
        WxPay wxPay = new WxPay(PayActivity.this, orderSn, (float) DecimalUtils.roundToTwoDecimals(totalPrice), orderTitle, orderSn);
        // The activity's simple name is saved under the "WxPay" preference key before pay() is
        // called.
        SpUtils.put(PayActivity.this, "WxPay", PayActivity.class.getSimpleName());
        wxPay.pay();
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay() {
        AlipayHelper alipayHelper = new AlipayHelper(PayActivity.this, orderSn);
        // The callback forwards the result status as "alipay_status" along with the shared result
        // bundle, then finishes this screen.
        alipayHelper.setPayCallback(new AlipayHelper.PayCallback() {
            @Override
            public void onPayResult(AliPayResult aliPayResult) {
                Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
                Bundle bundle = new Bundle();

                AliPayResult payResult = aliPayResult;
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                if (TextUtils.equals(resultStatus, "9000")) {

                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {

                    } else {
                    }
                }

                bundle.putString("alipay_status", payResult.getResultStatus());
                bundle.putStringArrayList("order_ids", orderIds);
                bundle.putString("title", orderTitle);
                bundle.putParcelableArrayList("order_items", orderItems);
                bundle.putString("parent_order_id", parentOrderId);
                bundle.putString("order_sn", orderSn);
                bundle.putFloat("price", totalPrice);
                bundle.putInt("method", payMethod);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        // Receives the title, the serial and the rounded total as a string.
        alipayHelper.pay(orderTitle, orderSn, "" + DecimalUtils.roundToTwoDecimals(totalPrice));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Replies from both address rows use REQUEST_NONE. A reply without the receive-type extra
        // gives -1, which updates neither text group but still shows the address row.
        if (resultCode == RESULT_OK && requestCode == REQUEST_NONE) {
            final int receiveType = intent.getIntExtra(RECEIVE_TYPE_KEY, -1);
            receiveTypeValue = receiveType;
            if (receiveType == RECEIVE_TYPE_SELF) {
                nameTv.setText(intent.getStringExtra(USER_NAME_KEY));
                phoneTv.setText(intent.getStringExtra(USER_TEL_KEY));
                addrTv.setText(intent.getStringExtra(USER_ADDR_KEY));
            } else if (receiveType == RECEIVE_TYPE_STORE) {
                // For pickup, the name line shows the store name and the phone line shows the
                // store's time extra.
                nameTv.setText(intent.getStringExtra(STORE_NAME_KEY));
                phoneTv.setText(intent.getStringExtra(STORE_TIME_KEY));
                addrTv.setText(intent.getStringExtra(STORE_ADDR_KEY));
            }
            noAddrLayout.setVisibility(View.GONE);
            addrLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open time picker and stops there; only the next press leaves the
        // screen.
        if (timePicker != null && timePicker.isShowing()) {
            timePicker.dismiss();
            return;
        }
        super.onBackPressed();
    }
}
