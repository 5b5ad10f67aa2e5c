/*
 * Shows one order's details loaded from the server and offers the actions that fit its status: pay
 * with Alipay or WeChat, confirm receipt, put the items back into the local cart, or delete the
 * order. newInstance stores the order id in the arguments, onCreate reads it and subscribes to
 * EventBus, and onCreateView binds the views and starts loadOrderInfo. A successful load fills the
 * shared orderInfo field, which every later action reads at click time, so no action can run
 * before the first load succeeds. Payment outcomes, whether from the Alipay callback or from
 * OrderInfoWxEvent, open PayResultActivity with the order data and finish the host activity.
 */
package com.solsano.mlyx.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.GoodsDetailActivity;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.OrderInfoActivity;
import com.solsano.mlyx.activity.PayResultActivity;
import com.solsano.mlyx.adapter.OrderInfoAdapter;
import com.solsano.mlyx.pay.AliPayResult;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.domain.OrderInfoBean;
import com.solsano.mlyx.domain.ResultOrderItemBean;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.event.OrderInfoWxEvent;
import com.solsano.mlyx.event.OrderListEvent;
import com.solsano.mlyx.event.TimeLinerEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.AlipayHelper;
import com.solsano.mlyx.util.DecimalUtils;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.util.WxPay;
import com.solsano.mlyx.widget.MySimpleListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for a single order; it assumes its host is an OrderInfoActivity, because the success
 * path of loadOrderInfo casts getActivity() to that type.
 */
public class OrderInfoFragment extends YajolBaseFragment {

    /**
     * Bundle key shared by newInstance and onCreate; both must use the same constant.
     */
    private static final String ORDER_ID_KEY = "ORDER_ID";
    /**
     * Local cart store, created in onCreateView and used only by reorder.
     */
    BucketManager bucketManager;
    /**
     * Null until the first detail request succeeds, then replaced on every reload; the click
     * handlers read the current value rather than one captured earlier.
     */
    private OrderInfoBean orderInfo;
    private MySimpleListView itemsListView;
    private TextView timeView;
    private TextView statusView;
    private TextView deleteView;
    private TextView nameView;
    private TextView phoneView;
    private TextView locationView;
    private TextView paymentMethodView;
    private TextView receiveTimeView;
    private TextView remarkView;
    private TextView totalView;
    private TextView truePriceView;
    private TextView freightView;
    private TextView discountView;
    private TextView snView;
    private AppCompatButton payButton;
    private AppCompatButton secondaryButton;
    private int orderId;
    /**
     * Payment summaries appended by payWithAlipay and payWithWechat and handed to
     * PayResultActivity as "order_items".
     */
    private ArrayList<ResultOrderItemBean> orderItems = new ArrayList<>();
    RelativeLayout bottomLayout;
    LinearLayout remarkLayout;

    /**
     * The only way the order id reaches onCreate; a fragment built with the plain constructor has
     * no arguments, and getArguments() would return null there.
     */
    public static OrderInfoFragment newInstance(int orderId) {
        Bundle args = new Bundle();
        args.putInt(ORDER_ID_KEY, orderId);
        OrderInfoFragment fragment = new OrderInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate, so the id is set before any other lifecycle step runs.
        orderId = getArguments().getInt(ORDER_ID_KEY);
        // Registers for OrderInfoWxEvent; the matching unregister runs in onDestroyView(), so every
        // registration here must be paired with that teardown or events keep reaching a dead
        // fragment.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * A missing "business_status" preference defaults to "open", so payment is blocked only when
     * some other value has been stored.
     */
    private boolean isBusinessOpen() {
        String status = (String) SpUtils.get(getContext(), "business_status", "open");
        return TextUtils.equals("open", status);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.fragment_order_info, null);
        bucketManager = new BucketManager(getContext());

        snView = (TextView) view.findViewById(R.id.sn_tv);
        deleteView = (TextView) view.findViewById(R.id.delete_tv);
        remarkView = (TextView) view.findViewById(R.id.remark_tv);
        statusView = (TextView) view.findViewById(R.id.status_tv);
        nameView = (TextView) view.findViewById(R.id.name_tv);
        locationView = (TextView) view.findViewById(R.id.location_tv);
        phoneView = (TextView) view.findViewById(R.id.phone_tv);
        paymentMethodView = (TextView) view.findViewById(R.id.payment_method_tv);
        receiveTimeView = (TextView) view.findViewById(R.id.receive_time_tv);
        totalView = (TextView) view.findViewById(R.id.total_tv);
        truePriceView = (TextView) view.findViewById(R.id.true_price_tv);
        discountView = (TextView) view.findViewById(R.id.discount_tv);
        freightView = (TextView) view.findViewById(R.id.freight_tv);
        timeView = (TextView) view.findViewById(R.id.time_tv);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        remarkLayout = (LinearLayout) view.findViewById(R.id.remark_layout);
        payButton = (AppCompatButton) view.findViewById(R.id.button1);
        secondaryButton = (AppCompatButton) view.findViewById(R.id.button2);
        // Nothing in this class makes the second button visible again; every order action goes
        // through payButton.
        secondaryButton.setVisibility(View.GONE);
        itemsListView = (MySimpleListView) view.findViewById(R.id.items_lv);

        snView.setFocusable(true);
        snView.setFocusableInTouchMode(true);
        snView.requestFocus();
        // Every view field must be bound before this call, because the success callback writes
        // into them.
        loadOrderInfo(orderId);

        // The dialog only confirms; deleteOrder runs on the positive button, and the negative
        // button just dismisses the dialog.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("确认删除订单？").setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteOrder();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        return view;
    }

    /**
     * 请求订单信息
     */
    private void loadOrderInfo(int orderId) {
        // GET request with no parameters; the ProgressDialog is handed to HttpTask, which shows it
        // during the request.
        new HttpTask(getActivity(), new ProgressDialog(getActivity()), Request.Method.GET, ApiUrls.buildOrderDetailsUrl(orderId), null, null,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        orderInfo = new Gson().fromJson(result, OrderInfoBean.class);

                        // The store number is written into the activity before TimeLinerEvent is
                        // posted, so any subscriber that reacts to the event can already read it.
                        if (!TextUtils.isEmpty(orderInfo.getStore_number())) {
                            ((OrderInfoActivity) getActivity()).storeNumber = orderInfo.getStore_number();
                            EventBus.getDefault().post(new TimeLinerEvent());
                        }

                        // The button is made visible here and hidden again for any status that has
                        // no action (an unknown label, or finished with a status other than 700/710).
                        payButton.setVisibility(View.VISIBLE);
                        // The status comes from comparing status_label with string resources, not
                        // from the numeric status. For example, a label equal to _has_finished
                        // with status 710 shows the finished text and the reorder label.
                        if (getString(R.string._wait_pay).equals(orderInfo.getStatus_label())) {
                            payButton.setText("去付款");
                            statusView.setText("待付款");
                        } else if (getString(R.string._wait_for_receive).equals(orderInfo.getStatus_label())) {
                            payButton.setText("确认收货");
                            statusView.setText("待收货");
                        } else if (getString(R.string._has_finished).equals(orderInfo.getStatus_label())) {
                            statusView.setText("已完成");
                            if (orderInfo.getStatus() == 700) {
                                payButton.setText("确认收货");
                            } else if (orderInfo.getStatus() == 710) {
                                payButton.setText("再次购买");
                            } else {
                                payButton.setVisibility(View.GONE);
                            }
                        } else {
                            statusView.setText("");
                            payButton.setVisibility(View.GONE);
                        }

                        // Delete visibility is set only from the server's delete_able flag and is
                        // refreshed on every load.
                        if (orderInfo.isDelete_able()) {
                            deleteView.setVisibility(View.VISIBLE);
                        } else {
                            deleteView.setVisibility(View.GONE);
                        }

                        bottomLayout.setVisibility(View.VISIBLE);
                        // A new listener replaces the old one on each load and repeats the same
                        // label and status checks as the display code. Status 700 leads to
                        // confirmReceipt, 710 to reorder, and any other finished status does
                        // nothing.
                        payButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (getString(R.string._wait_pay).equals(orderInfo.getStatus_label())) {
                                    showPayDialog();
                                } else if (getString(R.string._wait_for_receive).equals(orderInfo.getStatus_label())) {
                                    confirmReceipt();
                                } else if (getString(R.string._has_finished).equals(orderInfo.getStatus_label())) {
                                    if (orderInfo.getStatus() == 700) {
                                        confirmReceipt();
                                    } else if (orderInfo.getStatus() == 710) {
                                        reorder();
                                    }
                                }
                            }
                        });

                        snView.setText("订单号 : " + orderInfo.getOrder_sn());

                        if (orderInfo.getAddress() != null) {
                            nameView.setText(orderInfo.getAddress().getConsignee());
                            phoneView.setText(orderInfo.getAddress().getPhone_number());
                            locationView.setText(orderInfo.getAddress().getDetailed());
                        }

                        // A fresh adapter is built on each load, so a reload after confirming
                        // receipt replaces the item list completely.
                        OrderInfoAdapter adapter = new OrderInfoAdapter(getActivity(), orderInfo.getOrder_to_item()
                                , R.layout.item_order_info_list);
                        itemsListView.setAdapter(adapter);
                        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                Bundle bundle = new Bundle();
                                // The click position indexes orderInfo's current item list, the
                                // same list the adapter was given in this load.
                                bundle.putString("GOODS_URL", orderInfo.getOrder_to_item().get(position).getItem_url());
                                bundle.putString("GOODS_TITLE", orderInfo.getOrder_to_item().get(position).getItem_title());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });

                        paymentMethodView.setText(orderInfo.getPayment_label());
                        receiveTimeView.setText(orderInfo.getDelivery_date());
                        totalView.setText("￥" + orderInfo.getTotal_price());
                        truePriceView.setText("￥" + orderInfo.getReal_price());
                        freightView.setText("￥" + orderInfo.getFreight());
                        // Both price strings must parse as floats, or this throws and the views
                        // below stay unset. For example, point "1.50" plus coupon "2.30" gives
                        // 3.8, which is then passed through roundToTwoDecimals.
                        float discount = Float.parseFloat(orderInfo.getPoint_price())
                                + Float.parseFloat(orderInfo.getCoupon_price());
                        discountView.setText("￥" + DecimalUtils.roundToTwoDecimals(discount));

                        timeView.setText("下单时间:" + orderInfo.getCreated_at());

                        // TextUtils.isEmpty is true for both null and "", so an order without a
                        // remark hides the whole remark row.
                        if (TextUtils.isEmpty(orderInfo.getRemark())) {
                            remarkLayout.setVisibility(View.GONE);
                        } else {
                            remarkLayout.setVisibility(View.VISIBLE);
                            remarkView.setText(orderInfo.getRemark());
                        }
                    }

                    // Failure and error of the detail load are told to the user; the bottom bar
                    // stays in its layout state and orderInfo stays as before.
                    @Override
                    public void onFailure(String result) {
                        ToastUtils2.show(getContext(), result);
                    }

                    @Override
                    public void onError(String result, int errorCode) {
                        ToastUtils2.show(getContext(), result);
                    }
                }, true
        );
    }

    /**
     * 确认收货
     */
    private void confirmReceipt() {
        // Only a message is set here; HttpTask receives the dialog and handles showing it.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("操作中");

        // The buyer id is read from preferences each time, so it follows the account that is
        // currently logged in.
        String buyer_id = SpUtils.getUserId(getContext());
        Map<String, String> params = new HashMap<>();
        params.put("buyer_id", buyer_id);
        params.put("order_id", String.valueOf(orderInfo.getOrder_id()));
        // 710 is the status that loadOrderInfo later treats as finished and eligible for reorder.
        params.put("status", "710");

        new HttpTask(getActivity(), dialog, Request.Method.POST, ApiUrls.UPDATE_ORDER_STATUS_URL, params, null,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt returns 0 when "errorno" is absent, so a response without
                            // that key takes the success branch.
                            int error = jsonObject.optInt("errorno");
                            if (error == 0) {
                                ToastUtils2.show(getContext(), getString(R.string._op_success));
                                // OrderListEvent(0) tells subscribers the order changed, and the
                                // reload that follows refreshes this screen with the new status.
                                EventBus.getDefault().post(new OrderListEvent(0));
                                // Reloads by the id inside orderInfo rather than the orderId
                                // argument.
                                loadOrderInfo(orderInfo.getOrder_id());
                            } else {
                                String message = jsonObject.optString("message");
                                ToastUtils2.show(getContext(), "" + message);
                            }
                        } catch (JSONException e) {
                            org.xutils.common.util.LogUtil.e(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        ToastUtils2.show(getContext(), result);
                    }

                    @Override
                    public void onError(String result, int errorCode) {

                    }
                }, true
        );

    }

    /**
     * 再次购买
     */
    private void reorder() {
        // Each order line either updates an existing cart row or becomes a new one, and only new
        // rows are collected in newCarts.
        List<OrderInfoBean.OrderToItemBean> orderToItemBeanList = orderInfo.getOrder_to_item();
        final List<ShoppingCart> newCarts = new ArrayList<>();

        for (OrderInfoBean.OrderToItemBean bean : orderToItemBeanList) {
            // Rows are matched on item id plus parsed sku id; a non-numeric sku_id throws here,
            // after earlier lines have already been written.
            ShoppingCart existingCart = bucketManager.findByGoodsID(bean.getItem_id(), Integer.parseInt(bean.getSku_id()));
            if (existingCart != null) {
                // An existing row is deselected and saved again; its quantity is left as it is.
                existingCart.setGoods_select(false);
                bucketManager.insertOrReplace(existingCart);
                continue;
            }

            // The new row's fields are all copied from the order line, with fixed values for
            // selection (false) and stock (10).
            ShoppingCart shoppingCart = new ShoppingCart();
            shoppingCart.setGoods_id(String.valueOf(bean.getItem_id()));
            shoppingCart.setGoods_category(bean.getSku_category_id());
            shoppingCart.setPreview_page(bean.getItem_url());
            shoppingCart.setGoods_title(bean.getItem_title());
            shoppingCart.setGoods_details(bean.getItem_title());
            shoppingCart.setGoods_preferential_cost(bean.getSku_price());
            shoppingCart.setGoods_original_cost(String.valueOf(bean.getSku_price_original()));
            if (bean.getImage() != null && bean.getImage().size() > 0) {
                shoppingCart.setGoods_imgUrl(bean.getImage().get(0));
            }
            shoppingCart.setGoods_store_title(bean.getStore_title());
            shoppingCart.setGoods_product_standard(bean.getStandard());
            shoppingCart.setGoods_select(false);
            shoppingCart.setStock(10);
            // Count, sku, store id and type are parsed with Integer.parseInt; any non-numeric
            // value aborts the method before the batch insert.
            shoppingCart.setGoods_number(Integer.parseInt(bean.getCount()));
            shoppingCart.setSuk_id(Integer.parseInt(bean.getSku_id()));
            shoppingCart.setGoods_store_id(Integer.parseInt(bean.getSku_store_id()));
            shoppingCart.setFreight(bean.getSku_freight());
            shoppingCart.setPrice(bean.getSku_price());
            shoppingCart.setGoods_type(Integer.parseInt(bean.getSku_type()));
            newCarts.add(shoppingCart);
        }

        // newCarts is final so the anonymous Iterable can return its iterator; if every item
        // already existed, the list is empty and nothing new is inserted.
        bucketManager.insertInTxAll(new Iterable<ShoppingCart>() {
            @Override
            public Iterator<ShoppingCart> iterator() {
                return newCarts.iterator();
            }
        });

        // The cart count is stored in AppConstants.cartCount and broadcast with MainEvent(1); the
        // count must be read after the insert so it includes the new rows.
        AppConstants.cartCount = bucketManager.getCartCount();
        EventBus.getDefault().post(new MainEvent(1));

        // The local cart is sent to the service after the insert, and CartEvent(1) is posted after
        // that.
        bucketManager.postBucketInfoToService();
        EventBus.getDefault().post(new CartEvent(1));

        Intent intent = new Intent(getActivity(), MainActivity2.class);
        // MainEvent(0) is posted before MainActivity2 starts, so existing subscribers receive it
        // first.
        EventBus.getDefault().post(new MainEvent(0));
        startActivity(intent);
    }

    /**
     * 微信回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxEvent(OrderInfoWxEvent event) {
        Intent intent = new Intent(getActivity(), PayResultActivity.class);
        Bundle bundle = new Bundle();
        // The switch has only a default branch, so every wxStatus takes the same path and its
        // value is passed on as "wx_status".
        switch (event.wxStatus) {
            default:
                bundle.putInt("wx_status", event.wxStatus);
                // Relies on orderInfo being loaded and on payWithWechat having added its summary
                // to orderItems.
                bundle.putString("title", orderInfo.getPayment_title());
                bundle.putString("description", orderInfo.getPayment_ditail());
                bundle.putParcelableArrayList("order_items", orderItems);
                bundle.putString("parent_order_id", String.valueOf(orderInfo.getOrder_id()));
                bundle.putString("order_sn", orderInfo.getOrder_sn());
                // real_price must parse as a float, or the result screen is never started.
                bundle.putFloat("price", Float.parseFloat(orderInfo.getReal_price()));
                // The WeChat path sends 111 under "method" and the Alipay path sends 110;
                // PayResultActivity receives the same keys from both.
                bundle.putInt("method", 111);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing the host means the result screen replaces the order screen in the back
                // stack.
                getActivity().finish();
                break;
        }
    }

    /**
     * 选择支付方式
     */
    private void showPayDialog() {
        // When the business is not open, the method returns without any dialog or message.
        if (!isBusinessOpen()) {
            return;
        }

        // The array order fixes the indexes checked below: 0 is Alipay and 1 is WeChat. Reordering
        // the array means changing those branches too.
        String[] payMethods = {"支付宝", "微信"};
        new AlertDialog.Builder(getActivity())
                .setTitle("选择支付方式")
                .setItems(payMethods, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            payWithAlipay();
                        } else if (which == 1) {
                            payWithWechat();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 微信支付
     */
    private void payWithWechat() {
        // The summary records the method label, the real price, ids, the order number and, when
        // there is one, the detailed address.
        ResultOrderItemBean orderItemBean = new ResultOrderItemBean();
        orderItemBean.setMethod("微信支付");
        orderItemBean.setPrice(orderInfo.getReal_price());
        orderItemBean.setOrder_id(orderInfo.getOrder_id());
        if (orderInfo.getAddress() != null) {
            orderItemBean.setAddress(orderInfo.getAddress().getDetailed());
        }
        orderItemBean.setOrder_sn(orderInfo.getOrder_sn());
        orderItems.add(orderItemBean);

        // WxPay receives the real price as a float, whereas AlipayHelper.pay below receives the
        // same price as a string.
        WxPay wxPay = new WxPay(getActivity(), orderInfo.getOrder_sn(), Float.parseFloat(orderInfo.getReal_price()),
                orderInfo.getPayment_title(), orderInfo.getPayment_ditail());
        // The simple class name of OrderInfoActivity is saved under the "WxPay" preference key
        // before pay() is called.
        SpUtils.put(getContext(), "WxPay", OrderInfoActivity.class.getSimpleName());
        wxPay.pay();
    }

    /**
     * 删除订单
     */
    private void deleteOrder() {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在删除");
        String buyer_id = SpUtils.getUserId(getContext());

        // Deletion is a GET request whose URL is built from the order id and the current buyer id.
        new HttpTask(getActivity(), dialog, Request.Method.GET, ApiUrls.buildMarkEndDeleteUrl(orderInfo.getOrder_id(), buyer_id), null, null,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int error = jsonObject.optInt("errorno");
                            // On success the activity is finished, since the deleted order has
                            // nothing left to show.
                            if (error == 0) {
                                ToastUtils2.show(getContext(), getString(R.string._op_success));
                                EventBus.getDefault().post(new OrderListEvent(0));
                                getActivity().finish();
                            } else {
                                String message = jsonObject.optString("message");
                                ToastUtils2.show(getContext(), "" + message);
                            }
                        } catch (JSONException e) {
                            org.xutils.common.util.LogUtil.e(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        ToastUtils2.show(getContext(), result);
                    }

                    @Override
                    public void onError(String result, int errorCode) {

                    }
                }, true
        );
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay() {
        // Same summary as the WeChat path, apart from the method label.
        ResultOrderItemBean orderItemBean = new ResultOrderItemBean();
        orderItemBean.setMethod("支付宝");
        orderItemBean.setPrice(orderInfo.getReal_price());
        orderItemBean.setOrder_id(orderInfo.getOrder_id());
        if (orderInfo.getAddress() != null) {
            orderItemBean.setAddress(orderInfo.getAddress().getDetailed());
        }
        orderItemBean.setOrder_sn(orderInfo.getOrder_sn());
        orderItems.add(orderItemBean);

        AlipayHelper alipayHelper = new AlipayHelper(getActivity(), orderInfo.getOrder_sn());
        // The callback opens the result screen for every result status, not just success; the raw
        // status is passed on as "alipay_status".
        alipayHelper.setPayCallback(new AlipayHelper.PayCallback() {
            @Override
            public void onPayResult(AliPayResult result) {
                Intent intent = new Intent(getActivity(), PayResultActivity.class);
                Bundle bundle = new Bundle();
                String resultStatus = result.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {

                } else if (!TextUtils.equals(resultStatus, "8000")) {

                }
                bundle.putString("alipay_status", result.getResultStatus());
                bundle.putString("title", orderInfo.getPayment_title());
                bundle.putString("description", orderInfo.getPayment_ditail());
                // orderItems is passed whole, so it holds every summary appended during this
                // fragment's life.
                bundle.putParcelableArrayList("order_items", orderItems);
                bundle.putString("parent_order_id", String.valueOf(orderInfo.getOrder_id()));
                bundle.putString("order_sn", orderInfo.getOrder_sn());
                bundle.putFloat("price", Float.parseFloat(orderInfo.getReal_price()));
                bundle.putInt("method", 110);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            }
        });
        // The request uses the payment title, detail and real price from the loaded order; the
        // outcome comes back through the callback registered above.
        alipayHelper.pay(orderInfo.getPayment_title(), orderInfo.getPayment_ditail(), orderInfo.getReal_price());
    }

    /**
     * After this runs, OrderInfoWxEvent no longer reaches onWxEvent, even if a WeChat payment
     * started from this screen finishes later.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
