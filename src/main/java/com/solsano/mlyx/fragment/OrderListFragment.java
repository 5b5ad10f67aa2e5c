/*
 * Shows one status group of the buyer's orders as a paged list and starts payment for an order.
 * loadOrders posts the stored user id and the status group, parseOrders turns the JSON "items"
 * into OrderListBean objects, and a refresh rebuilds the adapter while a later page is appended to
 * it, following the "_links.next.href" URL. Tapping a row opens OrderInfoActivity, and the
 * adapter's pay button goes through showPayDialog, which records selectedOrder before Alipay or
 * WeChat pay adds a ResultOrderItemBean to orderItems. A payment result reaches PayResultActivity
 * either from the Alipay callback or from an OrderListWxEvent posted on the EventBus, and then the
 * hosting activity is finished.
 */
package com.solsano.mlyx.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsano.mlyx.R;
import com.solsano.mlyx.adapter.OrderListAdapter;
import com.solsano.mlyx.activity.OrderInfoActivity;
import com.solsano.mlyx.activity.PayResultActivity;
import com.solsano.mlyx.pay.AliPayResult;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.domain.OrderListBean;
import com.solsano.mlyx.domain.OrderListItemBean;
import com.solsano.mlyx.domain.ResultOrderItemBean;
import com.solsano.mlyx.event.OrderListEvent;
import com.solsano.mlyx.event.OrderListWxEvent;
import com.solsano.mlyx.util.AlipayHelper;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.util.WxPay;
import com.solsano.mlyx.widget.GetMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 订单列表
 * */

public class OrderListFragment extends YajolBaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String TITLE_KEY = "TYPE_TITLE";
    private static final String STATUS_KEY = "TYPE_STATUS";
    private String title;

    /**
     * Status group sent as "Order[status_group]". It is also compared with OrderListWxEvent.status
     * and saved under "WxPay" before a WeChat payment.
     */
    private String status;
    private TextView emptyView;
    private GetMoreListView listView;
    /**
     * Replaced by each refresh and passed to a newly built adapter.
     */
    private List<OrderListBean> orders = new ArrayList<>();
    private OrderListAdapter orderAdapter;
    /**
     * Gains one entry for each payment started from this fragment. onWxEvent only acts while it is
     * non-empty, and the whole list goes to PayResultActivity.
     */
    private ArrayList<ResultOrderItemBean> orderItems = new ArrayList<>();
    /**
     * Set after every successful response from "_links.next.href" and reset to null when that link
     * is missing. onGetMore reads it at scroll time.
     */
    private String nextUrl;
    /**
     * Set by showPayDialog and read by onWxEvent, removeOrder and openOrderInfo. It stays null
     * until a pay dialog has been shown.
     */
    private OrderListBean selectedOrder;

    /**
     * Puts title and status into the arguments Bundle so that onCreate can read them, including
     * after the system recreates the fragment.
     */
    public static OrderListFragment newInstance(String title, String status) {
        Bundle args = new Bundle();
        OrderListFragment fragment = new OrderListFragment();
        args.putString(TITLE_KEY, title);
        args.putString(STATUS_KEY, status);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built through newInstance or given
        // arguments in some other way.
        title = getArguments().getString(TITLE_KEY);
        // Registration lets onEvent and onWxEvent receive events on the main thread. onDestroyView
        // undoes it.
        EventBus.getDefault().register(this);
        status = getArguments().getString(STATUS_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orderlist, null);
        emptyView = (TextView) view.findViewById(R.id.text);
        listView = (GetMoreListView) view.findViewById(R.id.order_list1);
        // Placeholder text only. The loadOrders call below replaces it at once with the loading
        // message.
        emptyView.setText(title != null ? title : "null");
        listView.setFooterDividersEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position at or past the adapter's count is not an order row (for example a
                // footer), so the click is ignored.
                if(position < orderAdapter.getCount()){
                    Intent intent = new Intent(getContext(), OrderInfoActivity.class);
                    intent.putExtra("ORDER_ID", orderAdapter.getItem(position).getOrderId());
                    intent.putExtra("ORDER_SN",orderAdapter.getItem(position).getOrderSn());
                    // The status label is matched against three string resources and passed on as
                    // the matching resource text. Any other label sends a fixed unknown-status
                    // text. openOrderInfo uses the same mapping.
                    if(getString(R.string._wait_pay).equals(orderAdapter.getItem(position).getStatusLabel())){
                        intent.putExtra("ORDER_STATUS", getString(R.string._wait_pay));
                    } else if(getString(R.string._wait_for_receive).equals(orderAdapter.getItem(position).getStatusLabel())){
                        intent.putExtra("ORDER_STATUS", getString(R.string._wait_for_receive));
                    } else if(getString(R.string._has_finished).equals(orderAdapter.getItem(position).getStatusLabel())){
                        intent.putExtra("ORDER_STATUS", getString(R.string._has_finished));
                    } else{
                        intent.putExtra("ORDER_STATUS","未知状态");
                    }
                    startActivity(intent);
                }
            }
        });
        // First load: the base list URL with refresh set to true.
        loadOrders(ApiUrls.ORDER_LIST_URL , true);
        return view;
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderListEvent event) {
        // Only type 0 causes a reload. removeOrder posts type 0, so every registered list fragment
        // refetches its first page.
        if (event.type == 0) {
           loadOrders(ApiUrls.ORDER_LIST_URL , true);
        }
    }

    /*
    * 接受微信支付结果
    * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxEvent(OrderListWxEvent event) {
        Intent intent = new Intent(getActivity(), PayResultActivity.class);
        Bundle bundle = new Bundle();
        // 只有发起了这次支付的页面（orderItems 里有它的订单）处理结果
        if (TextUtils.equals(status, event.status) && !orderItems.isEmpty()) {
            switch (event.wxStatus) {
                default:
                    break;
            }
        } else {
            // Leaves the event to another fragment when the status group differs or when this
            // fragment has started no payment.
            return;
        }
        // Every value except wx_status comes from selectedOrder, the order last chosen in
        // showPayDialog. Float.parseFloat throws NumberFormatException when real_price is not
        // numeric, for example when it is empty.
        bundle.putInt("wx_status", event.wxStatus);
        bundle.putString("title", selectedOrder.getTitle());
        bundle.putString("description", selectedOrder.getDescroption());
        bundle.putParcelableArrayList("order_items", orderItems);
        bundle.putString("parent_order_id",selectedOrder.getParents_order_id());
        bundle.putString("order_sn",selectedOrder.getOrderSn());
        bundle.putFloat("price", Float.parseFloat(selectedOrder.getRealPrice()));
        bundle.putInt("method",111);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing the host after starting PayResultActivity means Back does not return to this
        // list.
        getActivity().finish();
    }

    /**
     * With refresh true, the list is hidden behind a loading message and the whole list is
     * replaced. With refresh false, the next page is appended. For example, the first call uses
     * ORDER_LIST_URL and true, and onGetMore later calls with nextUrl and false.
     */
    private void loadOrders(String url, final boolean refresh) {
        if (refresh) {
            emptyView.setText("努力加载中...");
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        Map<String, String> paramsMap = new HashMap<>();
        // The buyer id comes from preferences under "user_id" and is "" when nothing is stored.
        paramsMap.put("Order[buyer_id]", (String) SpUtils.get(getContext(), "user_id", ""));
        paramsMap.put("Order[status_group]", status);
        new HttpTask(getActivity(), null,  Request.Method.POST, url, paramsMap, null, new ResultListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without "items" leaves the list unchanged, but the paging link
                    // below is still updated.
                    JSONArray items = jsonObject.optJSONArray("items");
                    if (items != null) {
                        if (refresh) {
                            // Every refresh builds a new adapter and attaches the pay listener and
                            // the get-more listener again.
                            orders = parseOrders(items);
                            if (orders.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                orderAdapter = new OrderListAdapter(getActivity(),
                                        orders, R.layout.item_order_list);
                                orderAdapter.setOnPayListener(new OrderListAdapter.OnPayListener() {
                                    @Override
                                    public void onPay(OrderListBean bean) {
                                        showPayDialog(bean);
                                    }
                                });
                                listView.setAdapter(orderAdapter);
                                listView.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
                                    @Override
                                    public void onGetMore() {
                                        // A null nextUrl means there is no further page, so the
                                        // list is told to stop asking.
                                        if (nextUrl != null) {
                                            loadOrders(nextUrl, false);
                                        } else {
                                            listView.setNoMore();
                                        }
                                    }
                                });
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyView.setText("您还没有订单");
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The appended page is added to the existing adapter. orderAdapter is
                            // only built by a refresh that returned orders.
                            List<OrderListBean> additionalOrders = parseOrders(items);
                            if (additionalOrders.size() > 0) {
                                orderAdapter.appendOrders(additionalOrders);
                                listView.getMoreComplete();
                                listView.setNoMore();

                            } else {
                                listView.getMoreComplete();
                                listView.setNoMore();
                            }
                        }
                    }
                    // Both a missing "_links" and a missing "next" leave nextUrl null.
                    JSONObject _links = jsonObject.optJSONObject("_links");
                    if (_links != null) {
                        JSONObject next = _links.optJSONObject("next");
                        if (next != null) {
                            nextUrl = next.optString("href");
                        } else {
                            nextUrl = null;
                        }
                    } else {
                        nextUrl = null;
                    }
                    if (nextUrl == null) {
                        listView.setNoMore();

                    } else {
                        listView.setHasMore();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                // Errors and failures are handled the same way.
                onFailure(errorMsg);
            }

            @Override
            public void onFailure(String errorMsg) {
                // The message appears in emptyView. During a refresh the list is already hidden.
                // During paging, getMoreComplete ends the list's loading-more state.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(errorMsg);
                if (!refresh) {
                    listView.getMoreComplete();
                }
            }
        }, false);
    }

    /**
     * Each entry of the array holds an "orders" object and an "items" array. Absent fields get the
     * opt defaults: 0, "", false or 0L. itemsCount is the sum of the item counts, not the number
     * of items: two items with counts 2 and 3 give 5.
     */
    private List<OrderListBean> parseOrders(JSONArray items) {
        List<OrderListBean> result = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            OrderListBean orderListBean = new OrderListBean();
            JSONObject entry = items.optJSONObject(i);
            JSONObject order = entry.optJSONObject("orders");
            JSONArray itemArray = entry.optJSONArray("items");
            orderListBean.setOrderSn(order.optString("order_sn"));
            orderListBean.setOrderId(order.optInt("order_id"));
            orderListBean.setStatus(order.optString("status"));
            orderListBean.setPayment(order.optString("payment"));
            orderListBean.setTotalPrice(order.optString("total_price"));
            orderListBean.setRealPrice(order.optString("real_price"));
            // created_at is in seconds and is multiplied by 1000 to get milliseconds. For example,
            // 1500000000 becomes 1500000000000.
            orderListBean.setCreateTime((order.optLong("created_at") * 1000));
            orderListBean.setStoreId(order.optInt("store_id"));
            orderListBean.setRemark(order.optString("remark"));
            orderListBean.setStatusLabel(order.optString("status_label"));
            orderListBean.setDeletable(order.optBoolean("delete_able"));
            orderListBean.setParents_order_id(order.optString("parents_order_id"));
            orderListBean.setTitle(order.optString("payment_title"));
            orderListBean.setDescroption(order.optString("payment_ditail"));
            List<OrderListItemBean> orderListItems = new ArrayList<>();
            int total = 0;
            for (int j = 0; j < itemArray.length(); j++) {
                JSONObject item = itemArray.optJSONObject(j);
                OrderListItemBean itemBean = new OrderListItemBean();
                itemBean.setItemId(item.optInt("item_id"));
                itemBean.setSku_id(item.optInt("sku_id"));
                itemBean.setDescription(item.optString("description"));
                JSONArray images = item.optJSONArray("images");
                // Only the first image's "url" is used. When images are missing or the array is
                // empty, imgUrl stays unset.
                if (images != null && images.length() > 0) {
                    itemBean.setImgUrl(images.optJSONObject(0).optString("url"));
                }
                itemBean.setTitle(item.optString("title"));
                itemBean.setProductValue(item.optString("product_value"));
                itemBean.setUnitPrice(item.optString("unit_price"));
                itemBean.setPrice(item.optString("price"));
                itemBean.setCount(item.optInt("count"));
                itemBean.setCategoryId(item.optInt("category_id"));
                itemBean.setOriginalPrice(item.optString("price_original"));
                itemBean.setItemType(item.optInt("type"));
                itemBean.setStoreTitle(item.optString("store_title"));
                itemBean.setFreight(item.optString("freight"));
                itemBean.setTagetUrl(item.optString("product_details_url"));
                itemBean.setStoreId(item.optInt("store_id"));
                total += item.optInt("count");
                orderListItems.add(itemBean);
            }
            orderListBean.setItemsCount(total);
            orderListBean.setItems(orderListItems);
            result.add(orderListBean);
            /*------------------------------------获取地址信息----------------------------------------*/
            JSONObject addressObject = entry.optJSONObject("address");
            if(addressObject != null){
                orderListBean.setAddress(addressObject.optString("detailed"));
            }
        }
        return result;
    }

    /**
     * selectedOrder is stored before the dialog opens, because onWxEvent and openOrderInfo read it
     * later. "which" is the index into method: 0 starts Alipay and 1 starts WeChat.
     */
    private void showPayDialog(final OrderListBean bean) {
        this.selectedOrder = bean;
        String[] method = {"支付宝", "微信"};
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle("选择支付方式").setItems(method, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    payByAlipay(bean);
                } else if (which == 1) {
                    payByWx(bean);
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Reads "business_status" from preferences with "open" as the default, so a missing value
     * counts as open. Only the exact text "open" returns true.
     */
    private boolean isBusinessOpen() {
        String status = (String)
                SpUtils.get(getContext(), "business_status", "open");
        return TextUtils.equals("open", status);
    }

    /**
     * When isBusinessOpen is false, nothing happens and no message is shown. Otherwise the order
     * is added to orderItems and WxPay is started with the real price parsed as a float.
     */
    private void payByWx(final OrderListBean bean) {
        if (isBusinessOpen()) {
            ResultOrderItemBean item = new ResultOrderItemBean();
            item.setMethod("微信支付");
            item.setPrice(bean.getRealPrice());
            item.setOrder_id(bean.getOrderId());
            item.setOrder_sn(bean.getOrderSn());
            item.setAddress(bean.getAddress());

            orderItems.add(item);


            WxPay wxPay = new WxPay(getActivity(), bean.getOrderSn(), Float.parseFloat(bean.getRealPrice()) , bean.getTitle() , bean.getDescroption());
            /*
            * 保存当前fragment 状态
            * */
            SpUtils.put(getContext(),"WxPay", status);
            // The status group is already saved under "WxPay" at this point, before the payment
            // begins.
            wxPay.pay();
        }
    }

    /**
     * The callback builds the result from the bean passed in, not from selectedOrder. It sends the
     * raw result status string together with every entry of orderItems.
     */
    private void payByAlipay(final OrderListBean bean) {
        ResultOrderItemBean item = new ResultOrderItemBean();
        item.setMethod("支付宝");
        item.setPrice(bean.getRealPrice());
        item.setOrder_id(bean.getOrderId());
        item.setAddress(bean.getAddress());
        item.setOrder_sn(bean.getOrderSn());
        orderItems.add(item);


        AlipayHelper alipayHelper = new AlipayHelper(getActivity(), bean.getOrderSn());
        alipayHelper.setPayCallback(new AlipayHelper.PayCallback() {
            @Override
            public void onPayResult(AliPayResult aliPayResult) {
                Intent intent = new Intent(getActivity(), PayResultActivity.class);
                Bundle bundle = new Bundle();
                String resultStatus = aliPayResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                } else if (TextUtils.equals(resultStatus, "8000")) {
                } else {
                }
                bundle.putString("alipay_status", aliPayResult.getResultStatus());
                bundle.putString("title", bean.getTitle());
                bundle.putString("description", bean.getDescroption());
                bundle.putParcelableArrayList("order_items", orderItems);
                bundle.putString("parent_order_id",bean.getParents_order_id());
                bundle.putString("order_sn",bean.getOrderSn());
                bundle.putFloat("price", Float.parseFloat(bean.getRealPrice()));
                bundle.putInt("method", 110); // 110 支付宝  111 微信
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            }
        });
        // The real price is passed as the string from the order, without parsing.
        alipayHelper.pay(bean.getTitle(), bean.getDescroption(), bean.getRealPrice());
    }


    /**
     * This requires orderAdapter and selectedOrder to be set. The order is removed from the
     * adapter's own list and the view is refreshed at once. Posting OrderListEvent(0) then makes
     * the registered list fragments, this one included, refetch their first page.
     */
    private void removeOrder() {


        orderAdapter.getItems().remove(selectedOrder);
        orderAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new OrderListEvent(0));

    }


    /*
   * 更新支付状态
   *  payStatus 为 1 且更新成功时，移除该订单并打开订单详情
   *
   * */
    public void updatePayStatus(int payment, int orderId, final int payStatus, String logs) {

        // All keys use index 0, so each call reports a single order. openOrderInfo opens
        // selectedOrder rather than orderId, so the two must refer to the same order.
        Map<String, String> params = new HashMap<String, String>();

        params.put("Order[0][order_id]", String.valueOf(orderId));

        params.put("Order[0][payment]", payment + "");

        params.put("Order[0][pay_status]", String.valueOf(payStatus));

        params.put("Order[0][logs]", logs);
        new HttpTask(getActivity(), null, Request.Method.POST, ApiUrls.PAYMENT_CALLBACK_URL, params, null, new ResultListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when "errorno" is absent, so that case takes the success
                    // path.
                    if (jsonObject.optInt("errorno") == 0) {
                        if (payStatus == 1) {
                            // Removing the order from the adapter does not clear selectedOrder, so
                            // openOrderInfo can still read it afterwards.
                            removeOrder();
                            openOrderInfo();
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                ToastUtils2.show(getContext(), errorMsg);
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils2.show(getContext(), errorMsg);
            }
        }, false);

    }

    /**
     * Uses the same status-label mapping as the row click, applied to selectedOrder.
     */
    private void openOrderInfo() {
        Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
        intent.putExtra("ORDER_ID", selectedOrder.getOrderId());
        intent.putExtra("ORDER_SN",selectedOrder.getOrderSn());
        if(getString(R.string._wait_pay).equals(selectedOrder.getStatusLabel())){
            intent.putExtra("ORDER_STATUS", getString(R.string._wait_pay));
        } else if(getString(R.string._wait_for_receive).equals(selectedOrder.getStatusLabel())){
            intent.putExtra("ORDER_STATUS", getString(R.string._wait_for_receive));
        } else if(getString(R.string._has_finished).equals(selectedOrder.getStatusLabel())){
            intent.putExtra("ORDER_STATUS", getString(R.string._has_finished));
        } else{
            intent.putExtra("ORDER_STATUS","未知状态");
        }
        startActivity(intent);
    }
}
