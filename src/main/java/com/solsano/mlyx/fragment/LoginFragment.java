/*
 * Runs the login screen and the sign-in chain that follows a successful login. The login button
 * reads the trimmed fields, shows the shared progress dialog and posts the credentials. A response
 * carrying a user id leads to a session check, then a cart merge, then a default-address load,
 * each started from the previous request's success or error callback. The progressDialog field is
 * shared by every step, and the last step, the address request, dismisses it and finishes the host
 * activity whatever its outcome. onCreateView must run before onViewCreated, because the listeners
 * use the dialog and BucketManager built there.
 */
package com.solsano.mlyx.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.LoginActivity;
import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.User;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.domain.AddressBean;
import com.solsano.mlyx.domain.UserCheckInfo;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.event.CategoryEvent;
import com.solsano.mlyx.event.HomeEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.event.UserEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.JsonUtils;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login tab hosted by LoginActivity; the forgot-password and create-account listeners cast the
 * host activity to that type, so another host would fail on those taps.
 */
public class LoginFragment extends YajolBaseFragment{
    private static final String TAG = "LoginFragment";
    private EditText usernameEditText;
    private EditText passwordEditText;
    Button loginButton; //登录按钮
    /**
     * Created in onCreateView and reused across the login, session-check, cart and address
     * requests; the session step changes its message while it is still showing.
     */
    private ProgressDialog progressDialog;
    TextView findPwdTextView;//忘记密码
    private ImageView pwdLockImageView;
    TextView createAccountTextView;
    ImageView showPwdImageView;//显示密码
    /**
     * Local cart store, queried and written by loadCart to merge the server cart with rows already
     * on the device.
     */
    private BucketManager bucketManager;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built here rather than in onViewCreated; the framework calls onCreateView first, so both
        // objects exist before any listener set later can fire.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在登录...");
        bucketManager = new BucketManager(getContext()) ;
        // Inflated with a null parent, so the view is not attached here and layout params on the
        // layout's root are not resolved against the container; the framework attaches the
        // returned view.
        View root = inflater.inflate(R.layout.pager_user_login, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        usernameEditText = (EditText) view.findViewById(R.id.et_login_username);
        passwordEditText = (EditText) view.findViewById(R.id.et_login_password);
        loginButton = (Button) view.findViewById(R.id.bt_login);
        findPwdTextView = (TextView) view.findViewById(R.id.find_pwd_tv);
        pwdLockImageView = (ImageView) view.findViewById(R.id.pwd_lock);
        createAccountTextView = (TextView) view.findViewById(R.id.createTv);
        showPwdImageView = (ImageView) view.findViewById(R.id.show_pwd_iv);

        // Must follow the lookups above, since every listener registration dereferences one of
        // these view fields.
        setListeners();
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInput(){
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
    }

    private void setListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so a field holding only spaces counts as empty and
                // produces the toast instead of a request.
                String username = usernameEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                if (isInputValid(username, password)) {
                    // Shown before the request starts; no callback in login dismisses it on
                    // success, so it stays up into the later steps.
                    progressDialog.show();
                    hideSoftInput();
                    login(username, password);
                } else {
                    ToastUtils2.show(getContext(), "用户名和密码不能为空");
                }
            }
        });

        //找回密码
        findPwdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((LoginActivity) getActivity()).switchTab(2);
            }
        });

        //显示密码
        showPwdImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the whole input type: only the exact visible-password combination
                // switches back to hidden, and any other type becomes visible. For example, a
                // field starting as TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD shows its text
                // on the first tap and hides it on the second.
                if (passwordEditText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)){
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        //设置登录按钮状态
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses raw lengths, not trimmed ones, so "  " in both fields enables the button
                // even though the click handler then rejects the input; either field's edit
                // re-checks both fields.
                setLoginEnabled(usernameEditText.getText().length() > 0 && passwordEditText.getText().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // The same watcher instance is attached to both fields, so its onTextChanged ignores which
        // field changed.
        usernameEditText.addTextChangedListener(watcher);
        passwordEditText.addTextChangedListener(watcher);

        createAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((LoginActivity) getActivity()).switchTab(3);
            }
        });

        pwdLockImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void setLoginEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    private void login(final String username, final String password) {
        // Credentials go as POST form fields in LoginForm[...] bracket style, the username under
        // identity.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("LoginForm[identity]", username);
        parameters.put("LoginForm[password]", password);
        new HttpTask(getActivity(), new ProgressDialog(getActivity()), Request.Method.POST, ApiUrls.LOGIN_URL, parameters, null, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e("user :" + s);
                // A parsed user with a null id counts as a rejected login; its first JSON value is
                // toasted, then the first parsed error, if any.
                final User user = new Gson().fromJson(s, User.class);
                if (user.getId() != null) {
                    persistUser(user);
                } else {
                    ToastUtils2.show(getContext(), JsonUtils.getFirstValue(s));
                    // Here the dialog is dismissed only on this rejection path. The success path
                    // keeps it open through the profile, cart and address loads.
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    // The loop breaks after one pass, so only the first entry the error map yields
                    // is toasted.
                    Map<String, String> errors = JsonUtils.parseErrors(s);
                    if (errors != null) {
                        for (String key : errors.keySet()) {
                            ToastUtils2.show(getContext(), errors.get(key));
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(String s, int errorCode) {
                // Status 422 (unprocessable request) bodies are parsed as field errors and only
                // the first is shown; any other status toasts the raw body.
                if (errorCode == 422) {
                    Map<String, String> errors = JsonUtils.parseErrors(s);
                    if (errors != null) {
                        for (String key : errors.keySet()) {
                            ToastUtils2.show(getContext(), errors.get(key));
                            break;
                        }
                    }
                } else {
                    ToastUtils2.show(getContext(), s);
                }
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }

            @Override
            public void onFailure(String s) {
                // A transport failure shows the message and dismisses the dialog.
                LogUtil.e("s :" + s);
                ToastUtils2.show(getContext(), s);
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }
        }, false);


    }

    private void persistUser(final User user) {
        // Plain GET with no parameters; its reply is compared with the login response to confirm
        // the session belongs to the user just returned.
        new HttpTask(getActivity(), new ProgressDialog(getActivity()), Request.Method.GET, ApiUrls.SIGN_IN_INDEX_URL, null, null, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                UserCheckInfo info = new Gson().fromJson(s, UserCheckInfo.class);
                // The login id is unboxed with longValue and must equal the id returned here; only
                // then is anything stored or the chain continued.
                if (user.getId().longValue() == info.getId()) {
                    // Uses the DAO's insertOrReplace, so logging in again as the same user
                    // replaces that user's row instead of adding one.
                    LuoApplication.getDaoSession(getContext()).getUserDao().insertOrReplace(user);
                    // Stored as a string through "" + id; loadCart and loadAddress read this key
                    // back with a String cast.
                    SpUtils.put(getContext(), "user_id", "" + user.getId());
                    SpUtils.put(getContext(), "user_type", user.getClient_type());
                    // Client type 100 saves the default store through setStoreIdDefault and 200
                    // through setStoreIdDefaultB; any other type saves no default store.
                    if (user.getClient_type() == 100) {
                        SpUtils.setStoreIdDefault(getContext(), user.getStore_id_default());
                    } else if (user.getClient_type() == 200) {
                        SpUtils.setStoreIdDefaultB(getContext(), user.getStore_id_default());
                    }
                    SpUtils.put(getContext(), "balance", user.getBalance());
                    SpUtils.put(getContext(), "usable_point", user.getUsable_point());
                    SpUtils.put(getContext(), "avatar", user.getAvatar());
                    // Reports the sign-in to Umeng analytics with the user id as text, after the
                    // local profile is written.
                    com.umeng.analytics.MobclickAgent.onProfileSignIn(String.valueOf(user.getId()));
                    EventBus.getDefault().post(new UserEvent(2));
                    EventBus.getDefault().post(new UserEvent(3));
                    // Updates the dialog that is already showing, so it reads differently while
                    // the cart and address requests run.
                    progressDialog.setMessage("正在加载用户数据...");
                    loadCart();
                }
            }

            @Override
            public void onError(String s, int errorCode) {
                LogUtil.e("error :" + s);
                ToastUtils2.show(getContext(), s);
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }

            @Override
            public void onFailure(String s) {
                LogUtil.e("s :" + s);
                ToastUtils2.show(getContext(), s);
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }
        }, false);
    }

    private boolean isInputValid(String username, String password) {
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

    /**
     * 登录成功后的购物车
     */
    public void loadCart() {
        // Falls back to "-1" when the key is absent; persistUser writes it just before calling
        // this, so the fallback only matters when loadCart is called from elsewhere.
        String user_id = (String) SpUtils.get(getContext(), "user_id", "-1");
        // Passes no dialog of its own; the field's dialog keeps covering this step.
        new HttpTask(getActivity(), null, Request.Method.GET, ApiUrls.buildCartUrl(user_id), null, null, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    final List<ShoppingCart> cartList = new ArrayList<>();
                    ShoppingCart cart;
                    JSONObject jsonObject = new JSONObject(s);
                    // optJSONArray gives null when "items" is absent; the loop then adds nothing.
                    JSONArray array = jsonObject.optJSONArray("items");
                    JSONObject item, sku;
                    for (int i = 0; array != null && i < array.length(); i++) {
                        item = array.optJSONObject(i);
                        sku = item.optJSONObject("sku");
                        // Looks up a local row by item id text and sku id; on a match the local
                        // row keeps its data, takes the server cart_id and pushes its own quantity
                        // to that cart id.
                        cart = bucketManager.findByGoodsID(String.valueOf(item.optInt("item_id")),sku.optInt("sku_id"));
                        if (cart != null){
                            cart.setCart_id(item.optInt("cart_id"));
                            bucketManager.insertOrReplace(cart);
                            bucketManager.updateCartNumber(cart.getCart_id(),cart.getGoods_number());
                        }else {
                            // With no local row, a new row is built wholly from server fields,
                            // with freight fixed at "0" and the sku id stored through setSuk_id.
                            ShoppingCart bean = new ShoppingCart();
                            bean.setGoods_title(sku.optString("item_sku_title"));
                            bean.setGoods_product_standard(sku.optString("symbol_value"));
                            bean.setGoods_number(item.optInt("count"));
                            bean.setGoods_id(String.valueOf(item.optInt("item_id")));
                            bean.setCart_id(item.optInt("cart_id"));
                            bean.setGoods_store_id(item.optInt("store_id"));
                            bean.setPrice(item.optString("unit_price"));
                            bean.setGoods_imgUrl(sku.optString("image_url"));
                            bean.setPreview_page(sku.optString("target_url"));
                            bean.setGoods_details(sku.optString("item_sku_title"));
                            bean.setGoods_category(String.valueOf(sku.optInt("category_id")));
                            bean.setGoods_store_title(sku.optString("store_title"));
                            bean.setGoods_select(false);
                            bean.setFreight("0");
                            bean.setSuk_id(sku.optInt("sku_id"));
                            bean.setGoods_type(sku.optInt("type"));
                            bean.setStock(sku.optInt("stock"));
                            bean.setStore_business_time(sku.optString("shop_hours"));
                            bean.setMin_consumption(sku.optString("service_minimum_purchase_amount"));
                            final ShoppingCart localCart = bucketManager.findByGoodsID(bean.getGoods_id(), bean.getSuk_id());
                            // Selection follows stock: a count within stock is selected, keeping a
                            // local row's choice if one is found, and a count above stock is
                            // unselected. For example, count 3 with stock 2 leaves it unselected.
                            if (bean.getGoods_number() <= bean.getStock() && localCart != null) {
                                bean.setGoods_select(localCart.getGoods_select());
                            } else if (bean.getGoods_number() <= bean.getStock() && localCart == null) {
                                bean.setGoods_select(true);
                            } else {
                                bean.setGoods_select(false);
                            }
                            // A bean equal to one already collected, by ShoppingCart's equals, is
                            // not added again; its cart id is set to quantity 0 instead.
                            if (!cartList.contains(bean)) {
                                cartList.add(bean);
                            } else {
                                bucketManager.updateCartNumber(bean.getCart_id(), 0);
                            }
                        }
                    }


                    // New rows are written together after the loop; the anonymous Iterable only
                    // adapts the list to insertInTxAll's parameter.
                    bucketManager.insertInTxAll(new Iterable<ShoppingCart>() {
                        @Override
                        public Iterator<ShoppingCart> iterator() {
                            return cartList.iterator();
                        }
                    });
                    // The shared cart count is read back from the store after the merge, so it
                    // includes both the updated and the newly inserted rows, before the main and
                    // cart events are posted.
                    AppConstants.cartCount = bucketManager.getCartCount();
                    EventBus.getDefault().post(new MainEvent(1));
                    bucketManager.postBucketInfoToService();
                    EventBus.getDefault().post(new CartEvent(1));
                    loadAddress();
                } catch (JSONException e) {
                    // On malformed JSON only this log runs; loadAddress is not called from here,
                    // unlike the error and failure callbacks.
                    LogUtil.e("Json 格式错误");
                }
            }

            @Override
            public void onError(String s, int errorCode) {
                // A cart error or failure still continues to the address step, so the login flow
                // can finish.
                loadAddress();
            }

            @Override
            public void onFailure(String s) {
                LogUtil.e(s);
                loadAddress();
            }
        }, false);
    }

    public void loadAddress() {
        // Falls back to an empty id here, unlike the "-1" used by loadCart.
        String userId = (String) SpUtils.get(getActivity(), "user_id", "");
        new HttpTask(getActivity(), null, Request.Method.GET, ApiUrls.buildDefaultAddressUrl(userId, 1), null, null, new ResultListener() {
            @Override
            public void onSuccess(String response) {
                AddressBean addressBean = new Gson().fromJson(response, AddressBean.class);
                // Only the first returned address is used; a null reply, null items or an empty
                // list stores nothing and posts none of the three events.
                if (addressBean != null && addressBean.getItems() != null && addressBean.getItems().size() > 0) {
                    AddressBean.ItemsBean address = addressBean.getItems().get(0);
                    SpUtils.put(getContext(), "addr_neme", address.getConsignee());
                    SpUtils.put(getContext(), "addr_tel", address.getPhone_number());
                    SpUtils.put(getContext(), "addr_detail", address.getDetailed());
                    SpUtils.put(getContext(), "addr_del_id", address.getUser_shipping_address_id());
                    EventBus.getDefault().post(new CartEvent(2));
                    EventBus.getDefault().post(new CategoryEvent(0));
                    // The home event carries the detailed address text along with its code.
                    HomeEvent homeEvent = new HomeEvent(1);
                    homeEvent.addressString = address.getDetailed();
                    EventBus.getDefault().post(homeEvent);
                }

                if (progressDialog.isShowing()) progressDialog.dismiss();
                // The login activity closes once the address request ends; on an error or failure
                // the user is signed in all the same, with no default address stored.
                getActivity().finish();
            }

            @Override
            public void onError(String error, int errorCode) {
                // Error and failure end the same way as success, so the dialog is dismissed and
                // the activity closed even with no address fetched.
                if (progressDialog.isShowing()) progressDialog.dismiss();
                getActivity().finish();
            }

            @Override
            public void onFailure(String msg) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                getActivity().finish();
            }
        }, false);
    }
}
