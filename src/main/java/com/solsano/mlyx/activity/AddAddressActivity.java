/*
 * Edits or creates one shipping address. When the launching intent carries a Parcelable "item",
 * the form is filled from it and the save action calls updateAddress; otherwise it calls
 * createAddress. Both send the form and the gender chosen in the radio group as string parameters.
 * Both check the phone number locally first, and on success they return the saved item through
 * setResult before finishing. deleteAddress sends the item's id by GET and returns the item with a
 * delete flag, while creation also caches the new address in SpUtils and posts an AddressEvent.
 */
package com.solsano.mlyx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.TitleBaseActivity;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.domain.AddressBean;
import com.solsano.mlyx.event.AddressEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.JsonUtils;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends TitleBaseActivity {

    private EditText nameEdt;
    private EditText cityEdt;
    private EditText blockEdt;
    private EditText addrDetailEdt;
    private EditText telEdt;
    private RadioButton maleRadio;
    private RadioGroup sexGroup;
    private AppCompatButton deleteBtn;
    /**
     * Kept in step with the radio group by the listener in initListener and seeded from the item
     * in edit mode; it is sent to the server as "0" or "1".
     */
    private int gender = 0; //性别,0 男 1女
    /**
     * Set only when an item was passed in, and checked on every save click to choose between
     * update and create; deleteAddress and updateAddress both read its id, so they need it set.
     */
    private AddressBean.ItemsBean addressItem; //地址实体类

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_addr;
    }

    @Override
    public boolean hasHeaderBar() {
        return false;
    }

    @Override
    protected void initView() {
        nameEdt = (EditText) findView(R.id.name_edt);
        addrDetailEdt = (EditText) findView(R.id.addr_detail_edt);
        telEdt = (EditText) findView(R.id.tel_edt);
        cityEdt = (EditText) findView(R.id.city_edt);
        blockEdt = (EditText) findView(R.id.block_edt);
        sexGroup = (RadioGroup) findView(R.id.sex_rg);
        maleRadio = (RadioButton) findView(R.id.radiobuttonmale);
        RadioButton femaleRadio = (RadioButton)findView(R.id.radiobuttonfemale);
        deleteBtn = (AppCompatButton) findView(R.id.delete_btn);
        // An int extra "type" of 1 hides the delete button; any other value, or no extra at all
        // (default 0), leaves it visible.
        if(getIntent().getIntExtra("type",0) == 1){
            deleteBtn.setVisibility(View.GONE);
        }
        getHeaderLayout().setBackgroundColor(getResources().getColor(R.color.my_bg));
        //设置默认为男
        maleRadio.setChecked(true);
        //如果是修改地址
        if (getIntent().getExtras() != null) {
            // Extras may exist without an "item" entry, in which case addressItem stays null and
            // the form stays empty for creation.
            addressItem = getIntent().getExtras().getParcelable("item");
            if (addressItem != null) {
                nameEdt.setText(addressItem.getConsignee());
                addrDetailEdt.setText(addressItem.getDetailed());
                telEdt.setText(addressItem.getPhone_number());
                // Gender is copied into the field as well as shown on the radios, so a save that
                // never touches the radios still sends the stored value.
                gender = addressItem.getGender();
                if (addressItem.getGender() == 0) {
                    maleRadio.setChecked(true);
                } else {
                    femaleRadio.setChecked(true);
                }
            }
        }
    }

    @Override
    public void initListener() {
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is decided at click time from addressItem, not from the intent's type
                // extra.
                if (addressItem == null) {
                    createAddress();
                } else {
                    updateAddress();
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any checked id other than the male button counts as female, so gender only ever holds 0
        // or 1.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == maleRadio.getId()) {
                    gender = 0;
                } else {
                    gender = 1;
                }
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAddress();
            }
        });
    }

    private void deleteAddress() {
        ProgressDialog progressDialog =new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string._deleting));
        // The address id is built into the GET url, so no parameter map is passed.
        new HttpTask(this, progressDialog, Request.Method.GET, ApiUrls.buildDeleteAddressUrl(addressItem.getUser_shipping_address_id()), null, null, new ResultListener() {
            @Override
            public void onSuccess(String bodyData) {
                try {
                    JSONObject jsonObject = new JSONObject(bodyData);
                    // Success means a "message" field equal to 1; optInt gives 0 when the field is
                    // missing or not a number, and that shows the failure toast.
                    int result = jsonObject.optInt("message");
                    if (result == 1) {
                        ToastUtils2.show(getApplicationContext(),getString(R.string._del_addr_success));
                        Intent intent = new Intent();
                        Bundle data = new Bundle();
                        // Echoes the list position the caller passed in; Bundle.getInt returns 0
                        // if it was never put.
                        data.putInt("position", getIntent().getExtras().getInt("position"));
                        data.putBoolean("delete", true);
                        data.putParcelable("item", addressItem);
                        intent.putExtras(data);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils2.show(getApplicationContext(), getString(R.string._del_addr_fail));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged, so no toast appears and the screen
                    // stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String json, int errorCode) {
                // Error and failure text is shown as HttpTask delivers it, without parsing.
                ToastUtils2.show(getApplicationContext(), json);
            }

            @Override
            public void onFailure(String result) {
                ToastUtils2.show(getApplicationContext(), result);
            }
        }, true);


    }

    /**
     * 更新地址
     */
    private void updateAddress() {
        Map<String, String> params = new HashMap<>();
        // The id comes from the item being edited, so the update targets that existing record.
        params.put("user_shipping_address_id", "" + addressItem.getUser_shipping_address_id());
        params.put("detailed", addrDetailEdt.getText().toString().trim());
        params.put("consignee", nameEdt.getText().toString().trim());
        params.put("gender", "" + gender);
        params.put("phone_number", telEdt.getText().toString().trim());
        // The check runs after the map is built but before any request: the trimmed number must be
        // exactly 11 characters. For example, "138 0000 0000" trims to 13 characters and is
        // rejected, while "13800000000" passes. Only the length is checked, so letters of the
        // right length also pass.
        if (TextUtils.isEmpty(telEdt.getText().toString().trim()) || telEdt.getText().toString().trim().length() != 11) {
            ToastUtils2.show(getApplicationContext(), "请输入正确手机号");
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(this);
        new HttpTask(this, progressDialog, Request.Method.POST, ApiUrls.UPDATE_ADDRESS_URL, params, null, new ResultListener() {
            @Override
            public void onSuccess(String bodyData) {
                try {
                    JSONObject jsonObject = new JSONObject(bodyData);
                    // A non-empty user_id in the reply marks a saved record; any other reply is
                    // read as a list of validation errors.
                    if (!TextUtils.isEmpty(jsonObject.optString("user_id"))) {
                        Intent intent = new Intent();
                        // A missing or empty user_id takes the error branch; a non-numeric value would
                        // make parseInt throw NumberFormatException, which this catch does not handle.
                        addressItem.setUser_id(Integer.parseInt(jsonObject.optString("user_id", "0")));
                        // The reply's values overwrite the same addressItem object that came in,
                        // so the returned item holds what the server sent back rather than the raw
                        // form text.
                        addressItem.setUser_shipping_address_id(jsonObject.optInt("user_shipping_address_id", 0));
                        addressItem.setDetailed(jsonObject.optString("detailed"));
                        addressItem.setGender(jsonObject.optInt("gender"));
                        addressItem.setPhone_number(jsonObject.optString("phone_number"));
                        addressItem.setConsignee(jsonObject.optString("consignee"));
                        Bundle data = new Bundle();
                        data.putParcelable("item", addressItem);
                        // Unlike createAddress, the update result also carries the position
                        // received at launch.
                        data.putInt("position", getIntent().getExtras().getInt("position"));
                        intent.putExtras(data);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Only the first message the error map yields is shown, because the loop
                        // breaks after one toast; a null map shows nothing.
                        Map<String, String> map = JsonUtils.parseErrors(bodyData);
                        if (map != null) {
                            for (String key : map.keySet()) {
                                ToastUtils2.show(getApplicationContext(), map.get(key));
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged, and the form stays open for another
                    // try.
                    LogUtil.e("解析Json失败");
                }
            }

            @Override
            public void onError(String json, int errorCode) {
                // HTTP 422 is parsed as field errors the same way as the success-path errors; any
                // other code shows the raw text.
                if (errorCode == 422) {
                    Map<String, String> map = JsonUtils.parseErrors(json);
                    if (map != null) {
                        for (String key : map.keySet()) {
                            ToastUtils2.show(getApplicationContext(), map.get(key));
                            break;
                        }
                    }
                } else {
                    ToastUtils2.show(getApplicationContext(), json);
                }
            }

            @Override
            public void onFailure(String result) {
                ToastUtils2.show(getApplicationContext(), result);
            }
        }, true);
    }

    private void createAddress() {

        Map<String, String> params = new HashMap<>();
        // user_id is read from SpUtils with an empty-string default and cast to String, so the
        // stored value must be a String.
        params.put("user_id", (String) SpUtils.get(getApplicationContext(), "user_id", ""));
        params.put("detailed", addrDetailEdt.getText().toString().trim());
        params.put("consignee", nameEdt.getText().toString().trim());
        params.put("gender", "" + gender);
        params.put("phone_number", telEdt.getText().toString().trim());
        if (TextUtils.isEmpty(telEdt.getText().toString().trim()) || telEdt.getText().toString().trim().length() != 11) {
            ToastUtils2.show(getApplicationContext(), "请输入正确手机号");
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(this);
        new HttpTask(this, progressDialog, Request.Method.POST, ApiUrls.CREATE_ADDRESS_URL, params, null, new ResultListener() {
            @Override
            public void onSuccess(String bodyData) {
                try {
                    JSONObject jsonObject = new JSONObject(bodyData);

                    if (!TextUtils.isEmpty(jsonObject.optString("user_id"))) {
                        Intent intent = new Intent();
                        // The new item is built from the reply, not from the form, so the caller
                        // receives the values as the server returned them.
                        AddressBean.ItemsBean item = new AddressBean.ItemsBean();

                        item.setUser_id(Integer.parseInt(jsonObject.optString("user_id", "0")));
                        item.setUser_shipping_address_id(jsonObject.optInt("user_shipping_address_id", 0));
                        item.setDetailed(jsonObject.optString("detailed"));
                        item.setGender(jsonObject.optInt("gender"));
                        item.setPhone_number(jsonObject.optString("phone_number"));
                        item.setConsignee(jsonObject.optString("consignee"));
                        Bundle data = new Bundle();
                        data.putParcelable("item", item);
                        // No position is put here, so the caller gets only the new item.
                        intent.putExtras(data);
                        setResult(RESULT_OK, intent);
                        // The new address is also cached under these SpUtils keys, with the id
                        // stored as an int; the key names must match exactly wherever they are
                        // read.
                        SpUtils.put(getApplicationContext(),"addr_neme",item.getConsignee());
                        SpUtils.put(getApplicationContext(),"addr_tel",item.getPhone_number());
                        SpUtils.put(getApplicationContext(),"addr_detail",item.getDetailed());
                        SpUtils.put(getApplicationContext(), "addr_del_id",item.getUser_shipping_address_id());
                        //发送添加完成事件
                        EventBus.getDefault().post(new AddressEvent());
                        finish();
                    } else {
                        Map<String, String> map = JsonUtils.parseErrors(bodyData);
                        if (map != null) {
                            for (String key : map.keySet()) {
                                ToastUtils2.show(getApplicationContext(), map.get(key));
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String json, int errorCode) {
                if (errorCode == 422) {
                    Map<String, String> map = JsonUtils.parseErrors(json);
                    if (map != null) {
                        for (String key : map.keySet()) {
                            ToastUtils2.show(getApplicationContext(), map.get(key));
                            break;
                        }
                    }
                } else {
                    ToastUtils2.show(getApplicationContext(), json);
                }
            }

            @Override
            public void onFailure(String result) {
                ToastUtils2.show(getApplicationContext(), result);
            }
        }, true);
    }

    @Override
    public void initHeader(View headerBar) {
        // The inherited right text view becomes the save action, whose click is wired in
        // initListener; the title stays the same in edit mode.
        titleTv.setText("添加地址");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText("保存");
        rightIv.setVisibility(View.GONE);
    }
}
