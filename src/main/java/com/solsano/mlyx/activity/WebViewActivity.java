/*
 * Hosts a web page in a WebView under a title bar. The back button closes the screen, and the
 * share button asks the page to start sharing. The page URL and the default share fields come from
 * intent extras, and stored session cookies are injected before loading when a login exists. The
 * page calls JsShareBridge, exposed to JavaScript as "android"; it stores the share fields and
 * opens the Umeng share panel on the UI thread. File inputs open a chooser that offers picking an
 * image or taking a photo, and onActivityResult passes the resulting URIs back to the pending
 * WebView callback.
 */
package com.solsano.mlyx.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.base.BaseActivity;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult. Only CODE_FILE_CHOOSER is sent and checked here.
	 */
	public interface WebViewCodes {
		int CODE_PRIMARY = 1;
		int CODE_SECONDARY = 2;
		int CODE_FILE_CHOOSER = 3;
		int CODE_FOURTH = 4;

	}

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * onCreate replaces this default with the EXTRA_URL extra. sharePage also uses this field as
	 * the target URL.
	 */
	private String url = "https://www.mall.example/index.php?r=site%2Findex";
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Pending callback stored by onShowFileChooser. It is answered once in onActivityResult and
	 * then set to null.
	 */
	private ValueCallback<Uri[]> uploadMessageArray;
	/**
	 * File the camera app is told to write to. It is returned when a capture comes back without
	 * its own data.
	 */
	private Uri cameraImageUri;
	private String imageUrl;
	private String shareText;
	private String shareTitle;
	/**
	 * The share panel offers only WeChat chat and WeChat Moments.
	 */
	final SHARE_MEDIA[] shareTargets = new SHARE_MEDIA[]{
		SHARE_MEDIA.WEIXIN,
		SHARE_MEDIA.WEIXIN_CIRCLE
	};
	public final static String EXTRA_URL = "URL";
	public final static String EXTRA_IMG_URL = "IMG_URL";
	public final static String EXTRA_TEXT = "TEXT";
	public final static String EXTRA_TITLE = "TITLE";
	public final static String EXTRA_TYPE = "TYPE";

	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		progressBar = (ProgressBar) findViewById(R.id.pb_web);
		webView = (WebView) findViewById(R.id.webview);
		// initTitleBar and the reads below call getExtras() directly, so the starting intent must
		// carry extras.
		initTitleBar();

		url = getIntent().getExtras().getString(EXTRA_URL);
		imageUrl = getIntent().getExtras().getString(EXTRA_IMG_URL);
		shareText = getIntent().getExtras().getString(EXTRA_TEXT);
		shareTitle = getIntent().getExtras().getString(EXTRA_TITLE);

		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// The bridge appears in page scripts as window.android. On API 17 and above, only methods
		// annotated with @JavascriptInterface, here share, can be called from the page.
		webView.addJavascriptInterface(new JsShareBridge(this),
			"android");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// A cached copy is used even when it is stale; the network is used only when nothing
			// is cached.
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// With a WebViewClient set, links open inside this WebView rather than in an external
		// browser. The overrides only delegate to super.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and reappears the next time a load reports less than 100.
				if (newProgress == 100) {
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				// Returning true tells the WebView the request is being handled. The stored
				// callback is answered later in onActivityResult.
				uploadMessageArray = filePathCallback;

				openImageChooser();
				return true;
			}

		});

		// Cookies are set before loadUrl so that the first request already carries the session.
		if (SpUtils.isLoggedIn(getApplicationContext())) {
			injectCookies(getApplicationContext(), url);
		}
		webView.loadUrl(url);

	}

	/**
	 * 修改cookie
	 */
	public void injectCookies(Context ctx, String url) {

		// Each stored value is passed to setCookie exactly as stored, so it must already be a full
		// cookie string such as name=value. PHPSESSID is read as an Object and converted to text
		// by concatenation.
		Object phpSessId = SpUtils.get(ctx, "PHPSESSID", "");
		String _identity = (String) SpUtils.get(ctx, "_identity", "");
		CookieSyncManager.createInstance(ctx);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Clears existing session cookies before the stored ones are written.
		cookieManager.removeSessionCookie();
		// one cookie per call: setCookie reads a single Set-Cookie value
		cookieManager.setCookie(url, "" + phpSessId);
		cookieManager.setCookie(url, _identity);
		// Pushes the cookie changes to storage through the legacy sync manager.
		CookieSyncManager.getInstance().sync();
	}

	private void initTitleBar() {
		ImageView leftBtn = (ImageView) findViewById(R.id.webview_LeftBtn);
		ImageView rightBtn = (ImageView) findViewById(R.id.share_iv);
		assert rightBtn != null;
		rightBtn.setVisibility(View.VISIBLE);
		// The share button is hidden for types 3 and 4. A missing type reads as -1 and keeps the
		// button visible.
		if (getIntent().getExtras().getInt(EXTRA_TYPE, -1) == 3 ||
				getIntent().getExtras().getInt(EXTRA_TYPE, -1) == 4) {
			rightBtn.setVisibility(View.INVISIBLE);
		}
		assert leftBtn != null;
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WebViewActivity.this.finish();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs info('3') in the page. Sharing starts only if the page then calls
				// android.share.
				webView.loadUrl("javascript:info('3')");
			}
		});
	}

	class JsShareBridge {

		Context context;

		public JsShareBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void share(String json) {
			LogUtil.v("share 数据 ：" + json);
			try {
				JSONObject jsJson = new JSONObject(json);
				imageUrl = jsJson.optString("imgurl");
				shareTitle = jsJson.optString("title");
				// optString returns "" for a missing key, so the description falls back to the
				// title. For example, {"title":"A"} gives shareText "A" and imageUrl "".
				shareText = !TextUtils.isEmpty(jsJson.optString("description")) ?
					jsJson.optString("description") : shareTitle;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sharePage();
					}
				});
			} catch (JSONException e) {
				// Malformed JSON is only logged, and no share panel opens.
				LogUtil.d(e.getMessage());
			}

		}
	}

	public void sharePage() {
		try {
			LogUtil.e("imgUrl:" + imageUrl);
			LogUtil.e("text:" + shareText);
			LogUtil.e("url:" + url);
			LogUtil.e("title:" + shareTitle);

			new ShareAction(WebViewActivity.this).setDisplayList(shareTargets)
				.withText(shareText)
				.withTitle(shareTitle)
				.withTargetUrl(url)
				.withMedia(new com.umeng.socialize.media.UMImage(getApplicationContext(), imageUrl))
				.setListenerList(new UMShareListener() {

					@Override
					public void onResult(SHARE_MEDIA share_media) {
						ToastUtils2.show(getApplicationContext(), getString(R.string._share_success));
					}

					@Override
					public void onError(SHARE_MEDIA share_media, Throwable throwable) {
						ToastUtils2.show(getApplicationContext(), "分享失败");
					}

					@Override
					public void onCancel(SHARE_MEDIA share_media) {
						ToastUtils2.show(getApplicationContext(), "取消分享");
					}
				}).open();
		} catch (Exception e) {
			// Any exception while building or opening the panel is logged, and nothing is shown.
			LogUtil.e("分享出错");
		}

	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and closes the screen only when no history is
		// left.
		if (webView.canGoBack())
			webView.goBack();
		else
			WebViewActivity.this.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == WebViewCodes.CODE_FILE_CHOOSER) {
			// The method returns early when no callback is waiting, so a stale result is dropped.
			if (uploadMessage == null && uploadMessageArray == null) {
				return;
			}
			// The result is null when the chooser was cancelled or returned no intent.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			if (uploadMessageArray != null) {
				handleFileChooserResult(requestCode, resultCode, intent);
			} else if (uploadMessage != null) {
				if (result == null) {
					// In the single-URI path, a successful result without data is taken as a
					// camera capture and answered with cameraImageUri.
					uploadMessage.onReceiveValue(resultCode == RESULT_OK ? cameraImageUri : null);
					uploadMessage = null;
				} else {
					uploadMessage.onReceiveValue(result);
					uploadMessage = null;
				}
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != WebViewCodes.CODE_FILE_CHOOSER || uploadMessageArray == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == RESULT_OK) {
			// A successful result with no intent is taken as a camera capture.
			if (intent == null) {
				results = new Uri[]{cameraImageUri};
			} else {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				// A multi-selection arrives as ClipData, with one URI per item.
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}

				// A data string, when present, replaces the clip results with one URI. For
				// example, a pick of three items that also sets the data string yields only that
				// one URI.
				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
		}

		// Both branches clear the callback, so the page gets exactly one answer per chooser.
		if (results != null) {
			uploadMessageArray.onReceiveValue(results);
			uploadMessageArray = null;
		} else {
			// a cancelled chooser hands the page null; only a taken picture is the camera file
			results = resultCode == RESULT_OK ? new Uri[]{cameraImageUri} : null;
			uploadMessageArray.onReceiveValue(results);
			uploadMessageArray = null;
		}
	}

	private void openImageChooser() {
		// Photos go to a MyApp folder under the public Pictures directory, which is created if it
		// does not exist.
		File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
		if (!imageStorageDir.exists()) {
			imageStorageDir.mkdirs();
		}

		// The name uses the current time in milliseconds, for example IMG_123456.jpg, so each
		// chooser opening gets a new file.
		File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		cameraImageUri = Uri.fromFile(file);

		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		// Builds one capture intent per installed camera app. Each one targets that app explicitly
		// and tells it to write to cameraImageUri.
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent i = new Intent(captureIntent);
			i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			i.setPackage(packageName);
			i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
			cameraIntents.add(i);

		}

		// The main chooser entry picks any openable image. The camera intents are added alongside
		// it through EXTRA_INITIAL_INTENTS.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
		// The outcome arrives in onActivityResult under CODE_FILE_CHOOSER.
		this.startActivityForResult(chooserIntent, WebViewCodes.CODE_FILE_CHOOSER);


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this activity's session start and end to Umeng, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
