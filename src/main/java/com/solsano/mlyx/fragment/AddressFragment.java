/*
 * Lists the user's shipping addresses and lets the user pick, edit or add one. loadAddresses
 * fetches the list for the stored user_id and parses it with Gson into an AddressBean. It then
 * builds a new AddressAdapter whose click and edit callbacks are wired here. Picking a row returns
 * that address to the calling activity as a RESULT_OK intent, asks the server to make it the
 * default, copies it into SpUtils under the addr_* keys and posts HomeEvent, CategoryEvent,
 * CartEvent and AddressEvent before finishing. Edit and delete results come back through
 * onActivityResult, which patches the adapter in place and, for the default address, rewrites or
 * clears the same keys and posts the same events.
 */
package com.solsano.mlyx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.AddAddressActivity;
import com.solsano.mlyx.adapter.AddressAdapter;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.domain.AddressBean;
import com.solsano.mlyx.event.AddressEvent;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.event.CategoryEvent;
import com.solsano.mlyx.event.HomeEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AddressFragment extends YajolBaseFragment {


    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on each successful load and null until the first response arrives,
     * so onActivityResult relies on a load having completed.
     */
    AddressAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the inflater does not apply layout parameters declared on
        // the root of recycleview_layout.
        View view = inflater.inflate(R.layout.recycleview_layout, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);

        Button button = (Button) view.findViewById(R.id.add_address_btn);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddAddressActivity.class);
                // The extra type 1 is passed to AddAddressActivity; it is started with
                // startActivity, so no result comes back to onActivityResult from this path.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        // On first display onResume runs after this and loads again, so two requests are sent and
        // the later success replaces the adapter.
        loadAddresses();

        return view;
    }

    private void loadAddresses() {
        // Falls back to an empty user id when none is stored, and the request is still sent.
        String userId = (String) SpUtils.get(getActivity(), "user_id", "");

        new HttpTask(getActivity(), null, Request.Method.GET, ApiUrls.buildDefaultAddressUrl(userId, 0), null, null, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                AddressBean addBean = new Gson().fromJson(json, AddressBean.class);
                // The layout manager and adapter are rebuilt on every success, so a reload
                // discards the scroll position and any adapter state.
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                adapter = new AddressAdapter(addBean.getItems(), getActivity());
                adapter.setItemClickListener(new AddressAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(AddressBean.ItemsBean bean) {
                        Intent intent = new Intent();
                        intent.putExtra(BucketFragment.EXTRA_USER_NAME, bean.getConsignee());
                        intent.putExtra(BucketFragment.EXTRA_USER_TEL, bean.getPhone_number());
                        intent.putExtra(BucketFragment.EXTRA_USER_ADDR, bean.getDetailed());
                        intent.putExtra(BucketFragment.EXTRA_USER_ADDR_ID, bean.getUser_shipping_address_id());
                        intent.putExtra(BucketFragment.EXTRA_RECEIVE_TYPE, BucketFragment.DEFAULT_RECEIVE_TYPE);
                        // The result is set before finish so the caller receives the chosen
                        // address under the EXTRA_* keys declared on BucketFragment, with
                        // RECEIVE_TYPE set to DEFAULT_RECEIVE_TYPE (0).
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        // The default-address POST runs asynchronously, and the activity finishes
                        // below before its reply arrives.
                        setDefaultAddress(bean);
                        // Writes the same addr_* keys that onActivityResult rewrites or clears;
                        // addr_del_id holds the shipping address id.
                        SpUtils.put(getContext(), "addr_neme", bean.getConsignee());
                        SpUtils.put(getContext(), "addr_tel", bean.getPhone_number());
                        SpUtils.put(getContext(), "addr_detail", bean.getDetailed());
                        SpUtils.put(getContext(), "addr_del_id", bean.getUser_shipping_address_id());

                        // HomeEvent(1) and CategoryEvent(0) carry the detailed address text, while
                        // CartEvent(2) and AddressEvent carry no payload.
                        HomeEvent homeEvent = new HomeEvent(1);
                        homeEvent.addressString = bean.getDetailed();
                        EventBus.getDefault().post(homeEvent);

                        CategoryEvent categoryEvent = new CategoryEvent(0);
                        categoryEvent.addressString = bean.getDetailed();
                        EventBus.getDefault().post(categoryEvent);

                        EventBus.getDefault().post(new CartEvent(2));

                        EventBus.getDefault().post(new AddressEvent());

                        getActivity().finish();
                    }
                });

                adapter.setItemEditListener(new AddressAdapter.OnItemEditListener() {
                    @Override
                    public void onItemEdit(int position, AddressBean.ItemsBean itemsBean) {
                        Intent intent = new Intent(getActivity(), AddAddressActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("item", itemsBean);
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        // Request code 1 sends the edit or delete result to the second branch of
                        // onActivityResult, and position lets that branch update or remove the
                        // same row.
                        startActivityForResult(intent, 1);
                    }
                });

                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(String msg, int code) {

            }

            @Override
            public void onFailure(String msg) {

            }
        }, false);
    }

    /**
     * Sends the address id and user id as form parameters; only a success reply is acted on, with
     * a toast.
     */
    private void setDefaultAddress(AddressBean.ItemsBean bean) {
        final Map<String, String> params = new HashMap<>();
        // Appending "" turns the numeric ids into strings, because the params map holds strings.
        params.put("user_shipping_address_id", bean.getUser_shipping_address_id() + "");
        params.put("user_id", bean.getUser_id() + "");
        new HttpTask(getActivity(), null, Request.Method.POST, ApiUrls.SET_DEFAULT_ADDRESS_URL, params, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                ToastUtils2.show(getContext(), "设置成为默认地址");
            }

            @Override
            public void onError(String msg, int code) {

            }

            @Override
            public void onFailure(String msg) {

            }
        }, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so addresses added through AddAddressActivity
        // appear on return.
        loadAddresses();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 expects an item extra holding a new address, which is added to the
        // adapter before the list scrolls to its first row.
        if (resultCode == Activity.RESULT_OK && 0 == requestCode) {
            AddressBean.ItemsBean bean = data.getExtras().getParcelable("item");
            adapter.addAddress(bean);
            recyclerView.scrollToPosition(0);
        } else if (resultCode == Activity.RESULT_OK && 1 == requestCode) {
            //编辑和删除返回结果
            Bundle bundle = data.getExtras();
            int position = bundle.getInt("position");
            // When the delete extra is absent it reads as false, and the result is treated as an
            // edit.
            boolean delete = bundle.getBoolean("delete");
            if (delete) {
                adapter.removeAddress(position);
                AddressBean.ItemsBean bean = data.getExtras().getParcelable("item");
                // Only removing the default address clears the stored addr_* keys, with
                // addr_del_id set to -1, and posts events with a null address string; removing any
                // other address changes only the list.
                if (bean != null && bean.getIs_default() == 1) {
                    SpUtils.put(getContext(), "addr_neme", "");
                    SpUtils.put(getContext(), "addr_tel", "");
                    SpUtils.put(getContext(), "addr_detail", "");
                    SpUtils.put(getContext(), "addr_del_id", -1);

                    EventBus.getDefault().post(new CartEvent(2));
                    EventBus.getDefault().post(new AddressEvent());
                    HomeEvent homeEvent = new HomeEvent(1);
                    homeEvent.addressString =null;
                    EventBus.getDefault().post(homeEvent);

                    CategoryEvent categoryEvent = new CategoryEvent(0);
                    categoryEvent.addressString = null;
                    EventBus.getDefault().post(categoryEvent);
                }
            } else {
                AddressBean.ItemsBean bean = data.getExtras().getParcelable("item");
                adapter.updateAddress(position, bean);
                // An edited default address is stored and broadcast again with its new detail
                // text, while a non-default edit only updates its row.
                if (bean != null && bean.getIs_default() == 1) {
                    SpUtils.put(getContext(), "addr_neme", bean.getConsignee());
                    SpUtils.put(getContext(), "addr_tel", bean.getPhone_number());
                    SpUtils.put(getContext(), "addr_detail", bean.getDetailed());
                    SpUtils.put(getContext(), "addr_del_id", bean.getUser_shipping_address_id());

                    EventBus.getDefault().post(new CartEvent(2));
                    EventBus.getDefault().post(new AddressEvent());
                    HomeEvent homeEvent = new HomeEvent(1);
                    homeEvent.addressString = bean.getDetailed();
                    EventBus.getDefault().post(homeEvent);

                    CategoryEvent categoryEvent = new CategoryEvent(0);
                    categoryEvent.addressString = bean.getDetailed();
                    EventBus.getDefault().post(categoryEvent);
                }
            }
        }
    }
}
