/*
 * Runs the settings screen. It shows the app version and the size of the image loader's disk
 * cache, and opens the about, feedback and service-agreement screens. Clearing the cache and
 * logging out each go through a confirmation dialog. Logging out clears the local cart, the stored
 * user data, WebView cookies and the preferences, keeping only the "main" and "version_code"
 * entries. It then resets the cart badge count, notifies the other screens through EventBus and
 * closes.
 */
package com.solsano.mlyx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.TitleBaseActivity;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.db.impl.UserManager;
import com.solsano.mlyx.event.CartEvent;
import com.solsano.mlyx.event.CategoryEvent;
import com.solsano.mlyx.event.HomeEvent;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.event.UserEvent;
import com.solsano.mlyx.util.DeviceUtils;
import com.solsano.mlyx.util.SpUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends TitleBaseActivity implements View.OnClickListener {
    /**
     * Updated by updateCacheSize both when the screen is built and after the cache is cleared.
     */
    TextView cacheTv;
    Button exitBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public boolean hasHeaderBar() {
        return false;
    }

    @Override
    protected void initView() {
        RelativeLayout aboutmeLayout = (RelativeLayout) findView(R.id.about_us_layout);
        RelativeLayout clearCacheLayout = (RelativeLayout) findView(R.id.clear_cache_layout);
        RelativeLayout feedbackLayout = (RelativeLayout) findView(R.id.back_layout);
        cacheTv = (TextView) findView(R.id.cache_tv);
        TextView versionTv = (TextView) findView(R.id.version_tv);
        // 显示版本号
        versionTv.setText(DeviceUtils.getVersionName(getApplicationContext()));
        clearCacheLayout.setOnClickListener(this);
        aboutmeLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        // 退出登录
        exitBtn = (Button) findView(R.id.exit_btn);
        exitBtn.setOnClickListener(this);
        if (SpUtils.get(this, "user_id", "") == "") {
            exitBtn.setVisibility(View.GONE);
        } else {
            exitBtn.setVisibility(View.VISIBLE);
        }
        // Reads the cache size when the screen is built, so the number reflects disk state at that
        // moment.
        updateCacheSize();
    }

    /**
     * 更新缓存大小
     */
    private void updateCacheSize() {
        // Adds up the bytes under the cache directory and shows them in megabytes with two
        // decimals; for example, 2,621,440 bytes gives 2621440 / 1024 / 1024 = 2.5, shown as
        // "2.50M".
        long folderSize = getFolderSize(ImageLoader.getInstance().getDiskCache()
                .getDirectory());
        DecimalFormat format = new DecimalFormat("0.00");
        String cache = format.format(folderSize / 1024d / 1024d);
        cacheTv.setText(cache + "M");
    }

    @Override
    public void initListener() {
        RelativeLayout licenseLayout = (RelativeLayout) findView(R.id.version_info_layout);
        licenseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the service agreement in WebViewActivity, passing the URL and a TYPE extra
                // of 3.
                startActivity(new Intent(SettingActivity.this, WebViewActivity.class)
                        .putExtra("URL",
                                ApiUrls.SERVICE_AGREEMENT_URL)
                        .putExtra("TYPE", 3));
            }
        });
    }

    @Override
    public void initHeader(View view) {
        super.initHeader(view);
        // The header's back button just finishes this screen.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv.setText("设置");
        rightTv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Clearing happens only after the user confirms; the size is then read again so the label
        // matches the emptied directory.
        if (v.getId() == R.id.clear_cache_layout) {// 清除缓存
            new AlertDialog.Builder(this)
                    .setMessage("确认清除缓存？")
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ImageLoader.getInstance().clearDiskCache();
                                    updateCacheSize();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        } else if (v.getId() == R.id.about_us_layout) {// 关于我们
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (v.getId() == R.id.exit_btn) {// 退出
            // Logout also asks for confirmation; cancel only closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage("确定退出？")
                    .setCancelable(true)
                    .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    logout();// 退出登录
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        } else if (v.getId() == R.id.back_layout) {// 反馈信息
            startActivity(new Intent(this, FeedBackActivity.class));
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        BucketManager bucketManager = new BucketManager(this);
        bucketManager.cleanCart();
        UserManager userManager = new UserManager(this);
        userManager.clearUserInfo();
        // Reads the version code before SpUtils.clear wipes it, so it can be written back
        // afterwards.
        int apkVersion = (int) SpUtils.get(this, "version_code", 0);
        // createInstance has to run before CookieSyncManager.getInstance(); removeAllCookie,
        // followed by sync, logs WebView pages out too.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        SpUtils.clear(this);
        // 清空后保留主页类型和版本号
        SpUtils.put(this, "main", 1);
        SpUtils.put(this, "version_code", apkVersion);
        // Resets the badge count held in AppConstants, because the cart table was just emptied.
        AppConstants.cartCount = 0;
        MobclickAgent.onProfileSignOff();
        // Broadcasts a fixed series of events so that each subscribed screen can reset itself; the
        // activity finishes only after all of them are posted.
        EventBus.getDefault().post(new MainEvent(1));
        EventBus.getDefault().post(new MainEvent(2));
        EventBus.getDefault().post(new UserEvent(1));
        EventBus.getDefault().post(new CategoryEvent(1));
        EventBus.getDefault().post(new CategoryEvent(0));
        EventBus.getDefault().post(new HomeEvent(1));
        EventBus.getDefault().post(new UserEvent(3));
        EventBus.getDefault().post(new CartEvent(2));
        finish();
    }

    /**
     * Walks the tree recursively: a file adds its length, and a directory adds its children's
     * sizes. When listFiles returns null, as for a path that does not exist or cannot be read,
     * that branch counts as 0.
     */
    private long getFolderSize(File file) {
        long size = 0;
        if (file.isFile()) {
            size = file.length();
        } else {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File childFile : fileList) {
                    // 递归调用继续统计
                    size = size + getFolderSize(childFile);
                }
            }
        }
        return size;
    }

}
