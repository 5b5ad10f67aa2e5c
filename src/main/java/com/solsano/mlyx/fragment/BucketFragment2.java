/*
 * Shows the shopping cart and switches between an empty-state layout and a scrollable cart layout.
 * Each view creation builds a CartPresenterImpl, giving it this fragment as its CartView and the
 * bucket layout, and has it load the cart for a logged-in user. The same load runs again whenever
 * the fragment is shown. Through the CartView methods the presenter can show and dismiss a
 * progress dialog and trigger onCartChanged. The fragment is registered on the event bus between
 * view creation and view destruction. Its go-shopping button moves the host activity to its
 * category tab.
 */
package com.solsano.mlyx.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.adapter2.ShoppingCartAdapter;
import com.solsano.mlyx.cart.CartPresenterImpl;
import com.solsano.mlyx.cart.CartView;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.util.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购物车
 */
public class BucketFragment2 extends YajolBaseFragment implements View.OnClickListener ,CartView {

    public static final String USER_NAME = "USER_NAME";// 收货人
    public static final int RECEIVE_TYPE_DEFAULT = 0;
    public static final String FREIGHT_TYPE = "FREIGHT_TYPE";
    public static final int FREIGHT_TYPE_ON = 1;
    public static final int FREIGHT_TYPE_OFF = 0;
    public static final String USER_TEL = "USER_TEL";// 收货人电话
    public static final String USER_ADDR = "USER_ADDR";// 收货地址
    public static final String USER_ADDR_ID = "USER_ADDR_ID";// 收货地址ID
    public static final String STORE_NAME = "STORE_NAME";// 门店名称
    public static final String STORE_TIME = "STORE_TIME";// 门店时间
    public static final String STORE_ADDR = "STORE_ADDR";// 门店地址
    public static final String STORE_ADDR_ID = "STORE_ADDR_ID";// 门店地址ID
    public static final String USER_NOTE = "USER_NOTE";// 备注
    public static final String DELIVERY = "delivery";// 配送方式
    public static final String STORE_INFO_ID = "STORE_INFO_ID";// 门店ID
    public static final String STORE_INFO_TITLE = "STORE_INFO_TITLE";// 门店标题
    public static final String RECEIVE_TYPE = "RECEIVE_TYPE";// 收货方式

    private LinearLayout emptyLayout;
    private LinearLayout bucketLayout;
    ShoppingCartAdapter adapter;
    CartPresenterImpl presenter;
    ScrollView scrollView;
    /**
     * Replaced on each showLoading call. hideLoading dereferences it, so hideLoading must not run
     * before the first showLoading, while the field is still null.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userType = "bucket";
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.pager_bucket_on, null);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        bucketLayout = (LinearLayout) view.findViewById(R.id.bucket_layout);
        scrollView = (ScrollView) view.findViewById(R.id.bucket_scroll_view);
        // The registration here is undone in onDestroyView(), so every view creation must be matched by that
        // teardown or the fragment stays subscribed.
        EventBus.getDefault().register(this);
        // Rebuilt on every view creation, so a recreated view gets a presenter built with the
        // current bucketLayout rather than the old one.
        presenter = new CartPresenterImpl(this, getActivity(),bucketLayout);
        // The cart is only loaded for a logged-in user; otherwise the presenter is created but left idle.
        if(SpUtils.isLoggedIn(getContext())){
            presenter.loadCart();
        }

        Button btnGoShopping = (Button) view.findViewById(R.id.btnGoShopping);
        btnGoShopping.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnGoShopping:
                ((MainActivity2) this.getActivity()).categoryTab.performClick();
                break;
        }
    }

    /**
     * Reloads the cart when this fragment becomes visible again, but only while isAdded() holds and
     * the user is logged in.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // A false hidden means the fragment was just shown. Hiding it never reloads.
        if (this.isAdded() && !hidden && SpUtils.isLoggedIn(getContext())) {
            presenter.loadCart();
        }
    }


    /**
     * ThreadMode.MAIN delivers each CartEvent on the main thread, whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBucket(CartEvent event){
        int eventType = event.eventType;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showLoading(String msg) {
        // A new dialog is created on every call and overwrites the field, so hideLoading can only
        // reach the most recent one.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Dismisses only a dialog that is still on screen, so extra hideLoading calls have no
        // effect.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }

    }

    /**
     * Which layout is shown depends on AppConstants.cartCount being positive: the cart's unit count,
     * which loadCart and the +/- handlers keep.
     */
    @Override
    public void onCartChanged() {
        // Example: a cartCount of 3 hides the empty layout and shows the scroll view, while 0 or a
        // negative count shows the empty layout instead.
        if (AppConstants.cartCount>0){
            emptyLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }else{
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }



}
