/*
 * Collects free-text feedback and posts it to ApiUrls.FEEDBACK_URL. onCreate sets up the layout,
 * the toolbar and the back button, and routes the submit button to submitFeedback, which checks
 * the text and sends the request through HttpTask.
 */
package com.solsano.mlyx.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.volley.Request;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.BaseActivity;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {

    EditText feedbackContentEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard hidden when the screen opens, even though an input field is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_feed_back);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        feedbackContentEdt = (EditText) findViewById(R.id.feedback_content_edt);

        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback(v);
            }
        });
    }

    /**
     * The clicked view is passed in so the empty-input Snackbar can anchor to it.
     */
    private void submitFeedback(View v) {
        String content = feedbackContentEdt.getText().toString().trim();
        // The text is trimmed before this check, so input of only whitespace counts as empty and
        // sends nothing.
        if (TextUtils.isEmpty(content)) {
            Snackbar.make(v, "请输入内容", Snackbar.LENGTH_SHORT).show();
        } else {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在提交...");
            Map<String, String> params = new HashMap<>();
            params.put("content", content);
            // client_source_type goes out as the fixed string "20" with every submission.
            params.put("client_source_type", "20");
            new HttpTask(this, progressDialog, Request.Method.POST, ApiUrls.FEEDBACK_URL, params, null, new ResultListener() {
                @Override
                public void onSuccess(String result) {
                    // Any success reply, whatever its body, shows the same confirmation and closes
                    // the screen.
                    ToastUtils2.show(getApplicationContext(), "您的反馈已提交");
                    finish();
                }

                @Override
                public void onError(String json, int errorCode) {

                }

                @Override
                public void onFailure(String result) {

                }
            }, true);
        }
    }
}
