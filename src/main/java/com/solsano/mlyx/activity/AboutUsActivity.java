/*
 * Shows the about screen with the app's version name and a tappable line that opens
 * WebViewActivity on ApiUrls.TECH_URL, using the backBtn, titleTv, rightIv and rightTv fields
 * inherited from TitleBaseActivity.
 */
package com.solsano.mlyx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.TitleBaseActivity;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.util.DeviceUtils;

public class AboutUsActivity extends TitleBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public boolean hasHeaderBar() {
        return false;
    }

    @Override
    public void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        titleTv.setText("关于我们");
        // Both header actions are hidden, which leaves only the back button and the title.
        rightIv.setVisibility(View.GONE);
        rightTv.setVisibility(View.GONE);
        TextView addUsTv=(TextView)findViewById(R.id.add_us_tv);
        TextView versionTv=(TextView)findViewById(R.id.version_tv);
        assert versionTv != null;
        versionTv.setText("版本号"+ DeviceUtils.getVersionName(this));
        assert addUsTv != null;
        addUsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开详情页面
                Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                // WebViewActivity gets the page address and a TYPE of 3 under these exact keys, so
                // renaming a key here needs the same change where it is read.
                intent.putExtra("URL", ApiUrls.TECH_URL);
                intent.putExtra("TYPE", 3);
                startActivity(intent);
            }
        });
    }
}
