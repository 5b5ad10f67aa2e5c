/*
 * Runs the password reset in two steps. A tap on the code button sends a GET request for an SMS
 * code to an 11-character phone number; a response whose phone field is non-empty starts a
 * 60-second countdown that keeps that button disabled. Submit then sends a POST with the entered
 * code and new password, and errorno 0 ends with a success toast and a back navigation. A shared
 * text watcher enables submit only while the phone, code and password fields all have text. The
 * countdown is cancelled when the view is destroyed.
 */
package com.solsano.mlyx.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.solsano.mlyx.R;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.ToastUtils2;

import org.xutils.common.util.LogUtil;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 */
public class FindPwdFragment extends YajolBaseFragment {

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private TextView codeButton;
    private Button submitButton;
    private ProgressDialog progressDialog;
    private LinearLayout userProgressLayout;
    private ImageView showPwdIcon;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_user_register, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Created once per view. The submit handler shows it, and resetPassword passes the same
        // dialog to its HttpTask.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("重置密码...");

        userProgressLayout = (LinearLayout) view.findViewById(R.id.user_pro_ll);
        // The layout is pager_user_register; this screen hides its user_pro_ll row and relabels
        // the submit button.
        userProgressLayout.setVisibility(View.GONE);

        phoneEdit = (EditText) view.findViewById(R.id.phone_number_edt);
        codeEdit = (EditText) view.findViewById(R.id.verify_code_edt);
        passwordEdit = (EditText) view.findViewById(R.id.password_edt);
        codeButton = (TextView) view.findViewById(R.id.verify_code_btn);
        submitButton = (Button) view.findViewById(R.id.regist_btn);
        showPwdIcon = (ImageView) view.findViewById(R.id.show_pwd_iv);
        submitButton.setText("重置密码");
        bindListeners();
    }

    private void bindListeners() {
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so leading or trailing spaces do not count toward the 11
                // characters.
                String phoneNum = phoneEdit.getText().toString().trim();
                if (isPhoneValid(phoneNum)) {
                    requestVerifyCode(phoneNum);
                } else {
                    Toast.makeText(getContext(), "请输入正确手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = codeEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // These checks are on trimmed text, but the watcher uses raw length. A password of
                // three spaces therefore enables the button and is still rejected here with a
                // toast.
                if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(password)) {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    resetPassword(verifyCode, password);
                } else {
                    ToastUtils2.showToast(getContext(), "验证码或密码不能为空");
                }
            }
        });
        showPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap swaps between text with visible password and text with hidden
                // password.
                if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every change in any of the three fields recalculates the state from all of them.
                // Example: phone and code filled but password empty gives false.
                setSubmitEnabled(codeEdit.getText().length() > 0 && phoneEdit.getText().length() > 0 && passwordEdit.getText().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        phoneEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
    }

    private void setSubmitEnabled(boolean isEnabled) {
        this.submitButton.setEnabled(isEnabled);
    }

    private void resetPassword(String verifyCode, String password) {
        Map<String, String> params = new HashMap<>();
        // The SMS code is sent under the key token and the new password under newpasswd.
        params.put("token", verifyCode);
        params.put("newpasswd", password);
        new HttpTask(getActivity(), progressDialog, Request.Method.POST, ApiUrls.buildResetPasswdUrl(), params,
                null, new ResultListener() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when errorno is missing, so a JSON reply without that key
                    // is treated as success.
                    if (jsonObject.optInt("errorno") == 0) {
                        ToastUtils2.showToast(getContext(), getString(R.string._reset_pwd_success));
                        // Leaves the screen through the host activity's back handling once the
                        // reset succeeds.
                        getActivity().onBackPressed();
                    } else {
                        ToastUtils2.showToast(getContext(), jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils2.showToast(getContext(), "密码重置失败");
                }
            }

            @Override
            public void onError(String msg, int erroNo) {

            }

            @Override
            public void onFailure(String result) {

            }
        }, true);
    }

    private CountDownTimer countDownTimer;

    private void requestVerifyCode(String phoneNum) {
        // Passes no progress dialog for the code request, unlike resetPassword.
        new HttpTask(getActivity(), null, Request.Method.GET, ApiUrls.buildResetBySmsUrl(phoneNum), null,
                null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                String phone = null;
                // A null result shows nothing: no timer and no toast.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optString gives an empty string when phone is absent, which takes the
                        // else branch and shows the server's message.
                        phone = jsonObject.optString("phone");
                        if (!TextUtils.isEmpty(phone)) {
                            // Counts down 60000 ms in 1000 ms steps. Example: a
                            // millisUntilFinished of 42300 gives 42300 / 1000 = 42 and the label
                            // "42s 重新发送".
                            countDownTimer = new CountDownTimer(60000L, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (codeButton.isEnabled()) {
                                        // Disabled on the first tick and re-enabled in onFinish.
                                        // The disabled button takes no clicks, so no second
                                        // request or timer can start during the countdown.
                                        codeButton.setEnabled(false);
                                    }
                                    codeButton.setText((millisUntilFinished / 1000) + "s 重新发送");
                                }

                                @Override
                                public void onFinish() {
                                    codeButton.setEnabled(true);
                                    codeButton.setText("获取验证码");
                                }
                            };
                            countDownTimer.start();
                            ToastUtils2.showToast(getContext(), "验证码已发送");
                        } else {
                            ToastUtils2.showToast(getContext(), jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged, and the user sees no message.
                        LogUtil.e(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String msg, int erroNo) {

            }

            @Override
            public void onFailure(String result) {

            }
        }, false);
    }

    /**
     * 验证手机号码是否合法
     */
    private boolean isPhoneValid(String number) {
        // Only the length is checked. Any 11-character string passes, including one with letters,
        // and "1380013800" with 10 characters fails.
        if (number.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops pending ticks from updating codeButton after the view is gone. The field is null
        // if no code request ever succeeded.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }
}
