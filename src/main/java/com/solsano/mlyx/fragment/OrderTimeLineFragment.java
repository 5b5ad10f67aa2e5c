/*
 * Shows an order's number, its status and a timeline of status changes fetched from the server,
 * and lets the user dial the store or an operator listed in the timeline. onCreate reads the id,
 * number and status from the arguments made by newInstance, and onCreateView wires the views and
 * calls loadTimeLine. loadTimeLine posts the order id and parses the reply with Gson into a
 * TimelineAdapter. Both dial paths check the CALL_PHONE permission and ask for it when it is
 * missing, and phoneNumber keeps the number so that onRequestPermissionsResult can dial it once
 * permission is granted. A TimeLinerEvent shows the call layout.
 */
package com.solsano.mlyx.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.solsano.mlyx.R;
import com.solsano.mlyx.adapter.TimelineAdapter;
import com.solsano.mlyx.activity.OrderInfoActivity;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.domain.TimeLinerBean;
import com.solsano.mlyx.event.TimeLinerEvent;
import com.solsano.mlyx.util.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
*  订单状态时间线 fragment
* */

public class OrderTimeLineFragment extends YajolBaseFragment {
    public static final String ORDER_SN_KEY = "ORDER_SN";
    public static final String ORDER_STATUS_KEY = "ORDER_STATUS";
    private static final String ORDER_ID_KEY = "ORDER_ID";
    /**
     * Request code sent with both permission requests and matched in onRequestPermissionsResult.
     */
    private static final int CALL_PERMISSION_REQUEST = 0;
    private int orderId;
    private String orderSn;
    private String orderStatus;
    private RecyclerView timeLineView;
    TextView orderSnView;
    TextView orderStatusView;
    public ImageView callSellerView;
    /**
     * Shared by both dial paths and by the permission callback, so it holds whichever number was
     * requested last.
     */
    private String phoneNumber;
    public RelativeLayout callLayout;
    public static OrderTimeLineFragment newInstance(int orderId, String orderSn, String orderStatus) {
        Bundle args = new Bundle();
        args.putInt(ORDER_ID_KEY, orderId);
        args.putString(ORDER_SN_KEY, orderSn);
        args.putString(ORDER_STATUS_KEY, orderStatus);
        OrderTimeLineFragment fragment = new OrderTimeLineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getArguments().getInt(ORDER_ID_KEY);
        orderSn = getArguments().getString(ORDER_SN_KEY);
        orderStatus = getArguments().getString(ORDER_STATUS_KEY);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered on each view creation and paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_order_timeline, null);
        timeLineView = (RecyclerView) view.findViewById(R.id.timeLiner_recycleView);
        orderSnView = (TextView) view.findViewById(R.id.order_sn_tv);
        orderStatusView = (TextView) view.findViewById(R.id.order_status_tv);
        callSellerView = (ImageView) view.findViewById(R.id.call_seller);
        callLayout = (RelativeLayout) view.findViewById(R.id.call_layout);
        callSellerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber = "";
                // The cast requires the host to be OrderInfoActivity and throws ClassCastException
                // otherwise. A null or empty store number does nothing.
                phoneNumber = ((OrderInfoActivity) getActivity()).storeNumber;

                LogUtil.e("phoneNumber :" + phoneNumber);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // phoneNumber is already set, so the permission callback can dial it once
                        // access is granted.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST);
                    } else {
                        callPhone(phoneNumber);
                    }
                }
            }
        });
        orderSnView.setText("订单号：" + orderSn);
        orderStatusView.setText(orderStatus);
        timeLineView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        loadTimeLine();
        return view;
    }

    private void loadTimeLine() {
        Map<String, String> paramsMap = new HashMap<>();
        // The order id read in onCreate is sent as a string.
        paramsMap.put("order_id", orderId + "");
        new HttpTask(getActivity(), null,  Request.Method.POST, ApiUrls.ORDER_TIMELINE_URL, paramsMap, null, new ResultListener() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                TimeLinerBean timeLinerResult = gson.fromJson(response, TimeLinerBean.class);
                // An errorno of 0 builds the adapter. Any other value shows the server's error
                // text in a toast.
                if (timeLinerResult.getErrorno() == 0) {
                    TimelineAdapter adapter = new TimelineAdapter(timeLinerResult.getOrder_statusline(), getActivity());
                    adapter.setListener(new TimelineAdapter.OnPhoneClickListener() {
                        @Override
                        public void callOperator(String operator) {
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST);
                                // requestPermissions returns before the user answers and its
                                // result arrives later, so this assignment is in place when
                                // onRequestPermissionsResult runs.
                                phoneNumber = operator;
                            } else {
                                callPhone(operator);
                            }
                        }
                    });
                    timeLineView.setAdapter(adapter);
                } else {
                    ToastUtils2.show(getContext(), timeLinerResult.getError());
                }
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils2.show(getContext(), errorMsg);
            }
        }, false);
    }

    /**
     * ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in, leaving the user
     * to place the call.
     */
    public void callPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALL_PERMISSION_REQUEST:
                // Only one permission is requested, so only the first result is checked. An empty
                // array is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(phoneNumber);
                } else {
                    ToastUtils2.show(getContext(), "获取电话权限失败");
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimeLinerEvent event) {
        // callLayout is set in onCreateView, so an event that arrives before the view exists is
        // ignored.
        if (callLayout != null) {
            callLayout.setVisibility(View.VISIBLE);
        }
    }
}
