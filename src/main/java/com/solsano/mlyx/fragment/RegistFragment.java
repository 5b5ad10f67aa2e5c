/*
 * Registers a user by phone number and then signs that user in on the device. The verify-code
 * button requests an SMS code and starts a 60-second resend countdown. The register button runs a
 * chain of callbacks: activateByPhone, then login, then saveUser and syncCart, then loadAddress,
 * which finishes the host activity. The fragment's progressDialog is shown when the register
 * button is clicked and stays up through the whole chain, and whichever callback ends the chain
 * dismisses it. syncCart and loadAddress read the user id from SpUtils, so saveUser must run
 * before them.
 */
package com.solsano.mlyx.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.WebViewActivity;
import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.User;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.domain.AddressBean;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.event.UserEvent;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.util.JsonUtils;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistFragment extends YajolBaseFragment {
    private EditText phoneEdt;
    private EditText pwdEdt;
    private EditText codeEdt;
    private TextView verifyCodeBtn;
    private TextView protocolTv;
    private Button registBtn;
    private AppCompatCheckBox protocolCb;
    /**
     * One dialog spans the whole registration chain. Every terminal callback checks isShowing
     * before dismissing, because earlier steps may already have closed it.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until a code request succeeds; each successful request replaces it with a new timer.
     */
    private CountDownTimer countDownTimer;
    private ImageView showPwdIv;
    /**
     * Local cart store that syncCart merges server cart rows into.
     */
    private BucketManager bucketManager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在注册...");
        bucketManager = new BucketManager(getContext());
        View view = inflater.inflate(R.layout.pager_user_register, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops pending onTick/onFinish calls, which would otherwise write to verifyCodeBtn after
        // its view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        phoneEdt = (EditText) view.findViewById(R.id.phone_number_edt);
        codeEdt = (EditText) view.findViewById(R.id.verify_code_edt);
        verifyCodeBtn = (TextView) view.findViewById(R.id.verify_code_btn);
        protocolTv = (TextView) view.findViewById(R.id.user_protocol_tv);
        registBtn = (Button) view.findViewById(R.id.regist_btn);
        protocolCb = (AppCompatCheckBox) view.findViewById(R.id.user_pro_cb);
        pwdEdt = (EditText) view.findViewById(R.id.password_edt);
        showPwdIv = (ImageView) view.findViewById(R.id.show_pwd_iv);
        // Called after every field is looked up, because the listeners read all of them.
        bindListeners();
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindListeners() {
        verifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneEdt.getText().toString().trim();
                // isPhoneValid only checks that the trimmed text is 11 characters long.
                boolean success = isPhoneValid(phoneNumber);
                if (success) {
                    sendVerifyCode(phoneNumber);
                } else {
                    Toast.makeText(getContext(), "手机号输入有误", Toast.LENGTH_SHORT).show();
                }
            }
        });

        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("URL", ApiUrls.SERVICE_AGREEMENT_URL);
                intent.putExtra("TYPE", 3);
                startActivity(intent);
            }
        });

        registBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed. Whitespace-only input such as a password of "  "
                // enables the button (length 2) but is rejected here as empty.
                String code = codeEdt.getText().toString().trim();
                String pwd = pwdEdt.getText().toString().trim();
                if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd)) {
                    if (progressDialog != null) progressDialog.show();
                    // The phone number is not sent with activation; login reads it from phoneEdt
                    // again once activation succeeds.
                    activateByPhone(code, pwd);
                } else {
                    ToastUtils2.show(getContext(), "验证码和密码不能为空");
                }
            }
        });

        protocolCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same enable rule as the text watcher: the agreement must be checked and all
                // three fields must be non-empty.
                boolean can = isChecked && codeEdt.getText().length() > 0 && phoneEdt.getText().length() > 0 && pwdEdt.getText().length() > 0;
                registBtn.setEnabled(can);
            }
        });
        // The fields are still empty at this point, so the button stays disabled. Only the text
        // watcher can enable it later.
        protocolCb.setChecked(true);

        showPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by exact comparison with the visible-password type. Any other input
                // type, including whatever the layout sets at first, switches the field to
                // visible.
                if (pwdEdt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        // One watcher is shared by the three fields. It re-evaluates all of them, not just the one
        // that changed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean canRegister = protocolCb.isChecked() && codeEdt.getText().length() > 0 && phoneEdt.getText().length() > 0 && pwdEdt.getText().length() > 0;
                setRegisterEnabled(canRegister);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        phoneEdt.addTextChangedListener(textWatcher);
        pwdEdt.addTextChangedListener(textWatcher);
        codeEdt.addTextChangedListener(textWatcher);
    }

    private void setRegisterEnabled(boolean enabled) {
        registBtn.setEnabled(enabled);
    }

    private void activateByPhone(String code, final String pwd) {
        Map<String, String> params = new HashMap<>();
        // The verification code is sent under the key "token".
        params.put("token", code);
        params.put("password", pwd);
        // HttpTask is given its own new ProgressDialog. The fragment's progressDialog stays
        // showing until the chain ends.
        new HttpTask(getActivity(), new ProgressDialog(getActivity()), Request.Method.POST
                , ApiUrls.ACTIVATE_BY_PHONE_URL, params, null, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                User user = gson.fromJson(s, User.class);
                org.xutils.common.util.LogUtil.e("activateUser :" + user);
                // Activation counts as successful only if the response parses to a User with a
                // non-null id. Otherwise the response's "message" field is shown and the chain
                // stops.
                if (user.getId() != null) {
                    login(phoneEdt.getText().toString().trim(), pwd);
                } else {
                    ToastUtils2.show(getContext(), JsonUtils.optStringField(s, "message"));
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(String s, int errorCode) {
                // Errors and failures end the chain: a toast with the response text is shown and
                // the dialog is dismissed.
                ToastUtils2.show(getContext(),s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String s) {
                ToastUtils2.show(getContext(),s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, false);
    }

    /**
     * Writes the user to the DAO with insertOrReplace, then caches profile fields in shared
     * preferences for other screens.
     */
    private void saveUser(User user) {
        LuoApplication.getDaoSession(getContext()).getUserDao().insertOrReplace(user);
        // Stored as a String (id + ""), which is why syncCart and loadAddress cast it back with
        // (String).
        SpUtils.put(getContext(), "user_id", user.getId() + "");

        SpUtils.put(getContext(), "user_type", user.getClient_type());
        // Client type 100 and 200 store the default store id through different setters. Any other
        // type stores neither.
        if (user.getClient_type() == 100) {
            SpUtils.setStoreIdDefault(getContext(), user.getStore_id_default());
        } else if (user.getClient_type() == 200) {
            SpUtils.setStoreIdDefaultB(getContext(), user.getStore_id_default());
        }
        SpUtils.put(getContext(), "balance", user.getBalance());
        SpUtils.put(getContext(), "usable_point", user.getUsable_point());
        SpUtils.put(getContext(), "avatar", user.getAvatar());
        com.umeng.analytics.MobclickAgent.onProfileSignIn(String.valueOf(user.getId()));
        EventBus.getDefault().post(new UserEvent(2));
        EventBus.getDefault().post(new UserEvent(3));
    }

    private void sendVerifyCode(String phoneNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("SignupSmsForm[phone_number]", phoneNumber);
        params.put("SignupSmsForm[client_type]", "app");
        new HttpTask(getActivity(), new ProgressDialog(getActivity()), Request.Method.POST
                , ApiUrls.SIGNUP_URL, params, null, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                // 60-second countdown with a 1-second tick. The label shows whole seconds left,
                // for example 45500 ms gives 45500 / 1000 = 45 and the text "45s 重新发送".
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The button is disabled on a tick rather than before start, so it stays
                        // enabled until the first onTick runs.
                        if (verifyCodeBtn.isEnabled()) {
                            verifyCodeBtn.setEnabled(false);
                        }
                        verifyCodeBtn.setText(millisUntilFinished / 1000 + "s" + " 重新发送");
                    }

                    @Override
                    public void onFinish() {
                        verifyCodeBtn.setEnabled(true);
                        verifyCodeBtn.setText("获取验证码");
                    }
                };
                countDownTimer.start();
                ToastUtils2.show(getContext(), "验证码已发送");
            }

            @Override
            public void onError(String s, int errorCode) {
                // For errors, only the first value extracted from the response body is shown.
                ToastUtils2.show(getContext(),JsonUtils.getFirstValue(s));
            }

            @Override
            public void onFailure(String s) {
                ToastUtils2.show(getContext(),s);
            }
        }, false);
    }

    /**
     * 手机号验证规则
     */
    private boolean isPhoneValid(String phoneNumber) {
        // Any 11-character string passes; digits and format are not checked.
        if (phoneNumber.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 登录
     */
    private void login(String identity, String pwd) {
        Map<String, String> params = new HashMap<>();
        // Signs in with the trimmed phone number as the identity.
        params.put("LoginForm[identity]", identity);
        params.put("LoginForm[password]", pwd);
        new HttpTask(getActivity(), new ProgressDialog(getActivity()), Request.Method.POST
                , ApiUrls.LOGIN_URL, params, null, new ResultListener() {

            @Override
            public void onSuccess(String s) {
                org.xutils.common.util.LogUtil.e("user :" + s);
                Gson gson = new Gson();
                User user = gson.fromJson(s, User.class);
                // Saving first puts user_id into preferences before syncCart reads it. The dialog
                // is left open here; loadAddress closes it.
                saveUser(user);
                syncCart();

            }

            @Override
            public void onError(String s, int errorCode) {
                // Login errors are only logged, not shown to the user; the dialog is dismissed and
                // the activity stays open.
                org.xutils.common.util.LogUtil.e("error :" + s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(String s) {
                org.xutils.common.util.LogUtil.e("s :" + s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        }, false);
    }

    public void syncCart() {
        // Falls back to "-1" when no user id is stored.
        String userId = (String) SpUtils.get(getContext(), "user_id", "-1");
        String url = ApiUrls.buildCartUrl(userId);
        new HttpTask(getActivity(), null, Request.Method.GET, url, null, null, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    final ArrayList<ShoppingCart> carts = new ArrayList<ShoppingCart>();
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray array = jsonObject.optJSONArray("items");
                    // A missing "items" array gives zero iterations. An empty batch is still
                    // inserted, and the events and address load still run.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        JSONObject sku = item.optJSONObject("sku");
                        // Local rows are matched by item_id, as a String, plus sku_id. A match
                        // only takes the server cart_id and keeps its local goods count, which is
                        // then pushed with updateCartNumber.
                        ShoppingCart cart = bucketManager.findByGoodsID(String.valueOf(item.optInt("item_id")), sku.optInt("sku_id"));
                        if (cart != null) {
                            cart.setCart_id(item.optInt("cart_id"));
                            bucketManager.insertOrReplace(cart);
                            bucketManager.updateCartNumber(cart.getCart_id(), cart.getGoods_number());
                        } else {

                            // Server items with no local match become new rows. They start
                            // unselected with freight "0" and are collected for a single batch
                            // insert.
                            ShoppingCart newShoppingCart = new ShoppingCart();
                            newShoppingCart.setGoods_title(sku.optString("item_sku_title"));
                            newShoppingCart.setGoods_product_standard(sku.optString("symbol_value"));
                            newShoppingCart.setGoods_number(item.optInt("count"));
                            newShoppingCart.setGoods_id(String.valueOf(item.optInt("item_id")));
                            newShoppingCart.setCart_id(item.optInt("cart_id"));
                            newShoppingCart.setGoods_store_id(item.optInt("store_id"));
                            newShoppingCart.setPrice(item.optString("unit_price"));
                            newShoppingCart.setGoods_imgUrl(sku.optString("image_url"));
                            newShoppingCart.setPreview_page(sku.optString("target_url"));
                            newShoppingCart.setGoods_store_title(sku.optString("store_title"));
                            newShoppingCart.setGoods_details(sku.optString("item_sku_title"));
                            newShoppingCart.setGoods_category(String.valueOf(sku.optInt("category_id")));
                            newShoppingCart.setGoods_select(false);
                            newShoppingCart.setFreight("0");
                            newShoppingCart.setSuk_id(sku.optInt("sku_id"));
                            newShoppingCart.setGoods_type(sku.optInt("type"));
                            newShoppingCart.setStore_business_time(sku.optString("shop_hours"));
                            newShoppingCart.setMin_consumption(sku.optString("service_minimum_purchase_amount"));
                            newShoppingCart.setStock(sku.optInt("stock"));
                            carts.add(newShoppingCart);
                        }
                    }
                    // The list is wrapped in an anonymous Iterable to match insertInTxAll's
                    // parameter type.
                    bucketManager.insertInTxAll(new Iterable<ShoppingCart>() {
                        @Override
                        public Iterator<ShoppingCart> iterator() {
                            return carts.iterator();
                        }
                    });
                    // The global cart count is refreshed only after the batch insert, so MainEvent
                    // listeners see the merged total.
                    AppConstants.cartCount = bucketManager.getCartCount();
                    EventBus.getDefault().post(new MainEvent(1));
                    // 同步购物车到服务器
                    bucketManager.postBucketInfoToService();
                    EventBus.getDefault().post(new CartEvent(1));
                    // The address load follows the cart sync on success, and also on error and
                    // failure, so a cart problem does not block finishing the activity.
                    loadAddress();
                } catch (JSONException e) {
                    org.xutils.common.util.LogUtil.e("Json 格式错误");
                }
            }

            @Override
            public void onError(String s, int errorCode) {
                loadAddress();
            }

            @Override
            public void onFailure(String s) {
                org.xutils.common.util.LogUtil.e(s);
                loadAddress();
            }
        }, false);
    }

    public void loadAddress() {
        // Falls back to an empty string here, whereas syncCart falls back to "-1".
        String userId = (String) SpUtils.get(getActivity(), "user_id", "");
        String url = ApiUrls.buildDefaultAddressUrl(userId, 1);
        new HttpTask(getActivity(), null, Request.Method.GET, url, null, null, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                AddressBean addressBean = new Gson().fromJson(s, AddressBean.class);
                // Only the first returned address is cached. A null or empty list leaves earlier
                // cached address values unchanged.
                if (addressBean != null && addressBean.getItems() != null && addressBean.getItems().size() > 0) {
                    AddressBean.ItemsBean itemsBean = addressBean.getItems().get(0);
                    SpUtils.put(getContext(), "addr_neme", itemsBean.getConsignee());
                    SpUtils.put(getContext(), "addr_tel", itemsBean.getPhone_number());
                    SpUtils.put(getContext(), "addr_detail", itemsBean.getDetailed());
                    SpUtils.put(getContext(), "addr_del_id", itemsBean.getUser_shipping_address_id());
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Every outcome of the address request closes the dialog and finishes the host
                // activity, which ends registration.
                getActivity().finish();
            }

            @Override
            public void onError(String s, int errorCode) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                getActivity().finish();
            }

            @Override
            public void onFailure(String s) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                getActivity().finish();
            }
        }, false);
    }
}
