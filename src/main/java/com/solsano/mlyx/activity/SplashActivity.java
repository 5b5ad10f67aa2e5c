/*
 * Shows a splash screen for 2000 ms, then routes to the main screen or the intro screen depending
 * on a stored version code. On creation it starts a sign-in refresh when a login is stored, hides
 * the system bars, registers with the WeChat SDK and configures Umeng analytics. A successful
 * sign-in response is parsed into a User, saved to the local database, mirrored into shared
 * preferences and announced over EventBus. The message handler turns error codes into a toast
 * followed by finish, or turns MSG_GO_MAIN into the navigation step. The delayed jump itself is
 * posted directly as a Runnable, not as a message.
 */
package com.solsano.mlyx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.solsano.mlyx.R;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.db.User;
import com.solsano.mlyx.db.impl.BucketManager;
import com.solsano.mlyx.event.UserEvent;
import com.solsano.mlyx.util.DeviceUtils;
import com.solsano.mlyx.util.SpUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.EventBus;

public class SplashActivity extends Activity {
	private String sessionToken;
	private BucketManager bucketManager;
	private String pendingUrl;
	private String pendingTitle;
	private int retryCount;

	/**
	 * Message codes read by messageHandler; MSG_DEFAULT has no case, so a message with that code
	 * does nothing.
	 */
	private final static int MSG_DEFAULT = 0;
	private final static int MSG_URL_ERROR = 1;
	private final static int MSG_NETWORK_ERROR = 2;
	private final static int MSG_PARSE_ERROR = 3;
	private final static int MSG_GO_MAIN = 4;

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it. It is built during
	 * activity construction on the main thread, so its toasts and navigation run on the UI thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_URL_ERROR:
					// Every error case closes the splash without opening another screen.
					Toast.makeText(SplashActivity.this, "url错误", Toast.LENGTH_SHORT).show();
					SplashActivity.this.finish();
					break;
				case MSG_NETWORK_ERROR:
					Toast.makeText(SplashActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
					SplashActivity.this.finish();
					break;
				case MSG_PARSE_ERROR:
					Toast.makeText(SplashActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
					SplashActivity.this.finish();
					break;
				case MSG_GO_MAIN:
					SplashActivity.this.goToMain();
					break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		// The sign-in refresh is started before the timer. Navigation below does not wait for its
		// result.
		requestSignIn();

		hideSystemUi();
		// The same app id is passed to createWXAPI and to registerApp.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Sets the Umeng normal scenario, and turns Umeng's automatic activity-duration tracking
		// on or off according to ANALYTICS_SETTING.
		MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.openActivityDurationTrack(AppConstants.ANALYTICS_SETTING);
		bucketManager = new BucketManager(SplashActivity.this);
		
		// Navigation is driven by this 2000 ms timer, whatever the sign-in request returns.
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				goToMain();
			}
		}, 2000);
	}

	/**
	 * 登录
	 */
	private void requestSignIn() {
		// A request is sent only when a login is stored. Otherwise the preferences keep whatever
		// values they held before.
		if(SpUtils.isLoggedIn(this)){
			new HttpTask(this, null, Request.Method.GET, ApiUrls.SIGN_IN_INDEX_URL, null,
				null, new ResultListener() {
						@Override
						public void onSuccess(String result) {
							User user = new Gson().fromJson(result, User.class);
							// insertOrReplace overwrites an existing row with the same key instead
							// of adding a duplicate.
							LuoApplication.getDaoSession(getApplicationContext()).getUserDao().insertOrReplace(user);
							// The id is stored as text, so an id of 42 is saved as "42".
							SpUtils.put(getApplicationContext(), "user_id", user.getId() + "");
							SpUtils.put(getApplicationContext(), "user_type", user.getClient_type());

							// Client types 100 and 200 each keep their default store id in a
							// separate preference slot. Any other type updates neither slot.
							if (user.getClient_type().intValue() == 100) {
								SpUtils.setStoreIdDefault(getApplicationContext(), user.getStore_id_default().intValue());
							} else if (user.getClient_type().intValue() == 200) {
								SpUtils.setStoreIdDefaultB(getApplicationContext(), user.getStore_id_default().intValue());
							}

							SpUtils.put(getApplicationContext(), "balance", user.getBalance());
							SpUtils.put(getApplicationContext(), "usable_point", user.getUsable_point());
							SpUtils.put(getApplicationContext(), "avatar", user.getAvatar());

							//友盟自定义账号
							MobclickAgent.onProfileSignIn(String.valueOf(user.getId()));
							// Both events are posted after every preference write above, so
							// subscribers that read the preferences see the new values. Code 2 is
							// posted before code 3.
							EventBus.getDefault().post(new UserEvent(2));
							EventBus.getDefault().post(new UserEvent(3));
						}

						@Override
						public void onError(String error, int code) {

						}

						@Override
						public void onFailure(String s) {
							// A network failure is only logged.
							LogUtil.e("s :" + s);
						}
					}

					, false);
		}
	}

	/**
	 * 隐藏底部导航栏
	 */
	public void hideSystemUi() {
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		// Immersive mode counts as on when OR-ing in the sticky flag leaves the value unchanged,
		// meaning the flag is already set. This only chooses the log line.
		boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		if (isImmersiveModeEnabled) {
			Log.i("aaa", "Turning immersive mode mode off. ");
		} else {
			Log.i("aaa", "Turning immersive mode mode on.");
		}

		// Navigation bar hiding:  Backwards compatible to ICS.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Each flag is toggled with XOR rather than set, so flags that are already on get
			// switched off. For example, starting from 0 on API 19, the result is HIDE_NAVIGATION
			// | FULLSCREEN | IMMERSIVE_STICKY.
			uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		// Status bar hiding: Backwards compatible to Jellybean
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	private void goToMain() {
		// MainActivity2 opens only when the stored version_code equals the installed version code.
		// A missing entry reads as 0, so a mismatch or an unset value opens AppIntroActivity.
		Intent intent = new Intent(this, (int) SpUtils.get(this, "version_code", 0) == DeviceUtils.getVersionCode(this) ? MainActivity2.class : AppIntroActivity.class);
		// The no-animation flag removes the opening animation, and overridePendingTransition(0, 0)
		// after finish removes the closing one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		this.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session timing needs the onResume/onPause pair to be reported in every tracked
		// activity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
