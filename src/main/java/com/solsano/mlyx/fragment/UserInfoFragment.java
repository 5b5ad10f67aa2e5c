/*
 * Shows the account page: when a user id is stored in preferences it fills in the avatar,
 * nickname, phone and points, and otherwise it shows a login button. Tapping a row opens orders,
 * the address screen, password reset, a web page or a dial prompt, and logged-out users are sent
 * to login instead. Login, logout and point refresh arrive as UserEvent posts handled on the main
 * thread, and onResume posts the refresh event that this same fragment receives. Changing the
 * avatar runs in a fixed order: permission check, then camera or gallery into the shared
 * headerFile/imageUri, crop into that same file, token fetch, upload, and profile submit. One
 * progress dialog is shared by the last three steps.
 */
package com.solsano.mlyx.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.LoginActivity;
import com.solsano.mlyx.activity.ModifyAddressActivity;
import com.solsano.mlyx.activity.OrderListActitity;
import com.solsano.mlyx.activity.SettingActivity;
import com.solsano.mlyx.activity.WebViewActivity;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.db.User;
import com.solsano.mlyx.db.impl.UserManager;
import com.solsano.mlyx.event.UserEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.StreamUtils;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.util.QiniuUploader;
import com.solsano.mlyx.util.ImageOptions;
import com.qiniu.android.http.ResponseInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass that sets userType to "user" and registers itself with EventBus between onCreateView
 * and onDestroyView.
 */
public class UserInfoFragment extends YajolBaseFragment implements View.OnClickListener {
    /**
     * openCamera starts its activity with RESULT_CAMERA, but onActivityResult tests
     * REQUEST_CAMERA, so each REQUEST_/RESULT_ pair must keep the same value (camera 2, gallery
     * 1). The REQUEST_ values are also reused as permission request codes.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_GALLERY = 1;
    private static final int RESULT_CAMERA = 2;
    private static final int RESULT_GALLERY = 1;
    /**
     * Must differ from 1 and 2, or onActivityResult would take a crop result for a camera or
     * gallery result.
     */
    private static final int REQUEST_CROP = 3;
    /**
     * The order matters: showAvatarPicker treats index 0 as the gallery and any other index as the
     * camera.
     */
    private String[] pickOptions = {"相册", "相机"};
    private CircleImageView userProIv;
    private ImageView settingIv;
    private TextView titleTv;
    private TextView nickTv;
    private TextView telTv;
    private RelativeLayout allOrderRl;
    private LinearLayout payingLl;
    private LinearLayout transportingLl;
    private LinearLayout finishedLl;
    private LinearLayout addressLl;
    private LinearLayout resetPwdLl;
    private LinearLayout moneyLl;
    private LinearLayout customServiceLl;
    private RelativeLayout needOffsetView;
    private ImageLoader imageLoader = ImageLoader
            .getInstance();
    private DisplayImageOptions imageOptions;

    private ImageView loginIv;
    private TextView pointTv;
    /**
     * File URI of headerFile, set by openGallery/openCamera. It is the camera output, the crop
     * input and the crop output, so it must be set before any of those steps run.
     */
    Uri imageUri;

    UserManager userManager;
    /**
     * Created in uploadAvatar and dismissed later by submitAvatarInfo, so submitAvatarInfo relies
     * on uploadAvatar having run first.
     */
    ProgressDialog progressDialog;
    /**
     * Always header.jpg under the cache directory "Yajol/img", so each new pick overwrites the
     * previous image; the upload reads this file.
     */
    File headerFile;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the field declared in YajolBaseFragment.
        this.userType = "user";
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.pager_user, null);
        imageOptions = ImageOptions.buildLauncherOptions();

        userManager = new UserManager(getContext());
        // Only registers if not already registered, so recreating the view does not add a second
        // subscription; registration is undone in onDestroyView().
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        userProIv = (CircleImageView) view.findViewById(R.id.user_pro_iv);
        settingIv = (ImageView) view.findViewById(R.id.setting_iv);
        titleTv = (TextView) view.findViewById(R.id.title_tv);

        nickTv = (TextView) view.findViewById(R.id.nick_tv);
        telTv = (TextView) view.findViewById(R.id.tel_tv);
        loginIv = (ImageView) view.findViewById(R.id.login_iv);

        pointTv = (TextView) view.findViewById(R.id.point_tv);

        allOrderRl = (RelativeLayout) view.findViewById(R.id.all_order_rl);
        needOffsetView = (RelativeLayout) view.findViewById(R.id.needOffsetView);


        payingLl = (LinearLayout) view.findViewById(R.id.paying_ll);
        transportingLl = (LinearLayout) view.findViewById(R.id.transporting_ll);
        finishedLl = (LinearLayout) view.findViewById(R.id.finished_ll);
        addressLl = (LinearLayout) view.findViewById(R.id.address_ll);
        resetPwdLl = (LinearLayout) view.findViewById(R.id.reset_pwd_ll);
        moneyLl = (LinearLayout) view.findViewById(R.id.money_ll);
        customServiceLl = (LinearLayout) view.findViewById(R.id.customservice_ll);

        // The same login check is made on every build of the view; later changes come through
        // onUserInfoEvent.
        if (isLoggedIn()) {
            // A border width of 2 marks a real avatar, and 0 is used with the launcher icon
            // placeholder.
            userProIv.setBorderWidth(2);
            String avatar = (String) SpUtils.get(getContext(), "avatar", "");
            imageLoader.displayImage(avatar, userProIv, imageOptions);
            nickTv.setText(userManager.getUserName());
            telTv.setText(userManager.getUser().getPhone_number());
            nickTv.setVisibility(View.VISIBLE);
            telTv.setVisibility(View.VISIBLE);
            loginIv.setVisibility(View.GONE);
            // Asynchronous; pointTv keeps its layout text until the response arrives.
            loadPoints();
        } else {
            userProIv.setBorderWidth(0);
            userProIv.setImageResource(R.mipmap.ic_launcher);
            nickTv.setVisibility(View.GONE);
            telTv.setVisibility(View.GONE);
            loginIv.setVisibility(View.VISIBLE);
        }

        // Listeners are bound in both login states; onClick checks the login state again at tap
        // time.
        bindClickListeners();
        return view;
    }

    private void bindClickListeners() {
        userProIv.setOnClickListener(this);
        settingIv.setOnClickListener(this);
        allOrderRl.setOnClickListener(this);
        payingLl.setOnClickListener(this);
        transportingLl.setOnClickListener(this);
        finishedLl.setOnClickListener(this);
        addressLl.setOnClickListener(this);
        resetPwdLl.setOnClickListener(this);
        moneyLl.setOnClickListener(this);
        customServiceLl.setOnClickListener(this);
        loginIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.user_pro_iv:
                // An avatar tap while logged out does nothing, unlike the other rows, which
                // redirect to login.
                if (isLoggedIn()) {
                    showAvatarPicker();
                }
                break;
            case R.id.setting_iv:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.login_iv:
                gotoLogin();
                break;
            case R.id.all_order_rl:
                if (isLoggedIn()) {
                    // Order-list tab index: 0 all, 1 paying, 2 transporting, 3 finished.
                    openOrderList(0);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.paying_ll:
                if (isLoggedIn()) {
                    openOrderList(1);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.transporting_ll:
                if (isLoggedIn()) {
                    openOrderList(2);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.finished_ll:
                if (isLoggedIn()) {
                    openOrderList(3);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.address_ll:
                if (isLoggedIn()) {
                    intent = new Intent(getActivity(), ModifyAddressActivity.class);
                    // ModifyAddressActivity is opened with "flag" set to true.
                    intent.putExtra("flag", true);
                    startActivity(intent);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.reset_pwd_ll:
                if (isLoggedIn()) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    // The password reset reuses LoginActivity, selected by the "reset_pwd" extra
                    // set to 1.
                    intent.putExtra("reset_pwd", 1);
                    startActivity(intent);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.money_ll:
                if (isLoggedIn()) {
                    User user = userManager.getUser();
                    // If no user record is found, the tap is ignored and there is no login
                    // redirect.
                    if (user != null) {
                        intent = new Intent();
                        intent.putExtra("URL", user.getPersonal_url());
                        // WebViewActivity receives the user's personal URL, TYPE 4 and the title
                        // shown.
                        intent.putExtra("TYPE", 4);
                        intent.putExtra("TITLE", "个人信息");
                        intent.setClass(getContext(), WebViewActivity.class);
                        startActivity(intent);
                    }
                } else {
                    gotoLogin();
                }
                break;
            // Available without login. The number is read from preferences only when the confirm
            // button is pressed, so the latest stored value is dialled.
            case R.id.customservice_ll:
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String phone = (String) SpUtils.get(getContext(), "key_init_400", "");
                        dialPhone(phone);
                        dialog.dismiss();
                    }
                };
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                };
                new AlertDialog.Builder(getContext())
                        .setCancelable(true)
                        .setPositiveButton("确定", okListener)
                        .setNegativeButton("取消", cancelListener)
                        .setMessage("确认拨打？")
                        .create()
                        .show();
                break;
            default:
                break;
        }
    }

    private void showAvatarPicker() {
        new AlertDialog.Builder(getActivity())
                .setTitle("选择图片")
                .setItems(pickOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each branch checks one permission. When it is missing, it is requested
                        // with REQUEST_GALLERY or REQUEST_CAMERA, and onRequestPermissionsResult
                        // resumes the same action once it is granted.
                        if (which == 0) {
                            int storagePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        REQUEST_GALLERY);
                            } else {
                                openGallery();
                            }
                        } else {
                            int cameraPermission = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CAMERA);
                            } else {
                                openCamera();
                            }
                        }
                    }
                })
                .setCancelable(true)
                .show();
    }

    private void gotoLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Any non-empty stored user_id counts as logged in; nothing is checked against the server.
     */
    private boolean isLoggedIn() {
        String user_id = (String) SpUtils.get(getContext(), "user_id", "");
        return !"".equals(user_id);
    }

    private void openOrderList(int index) {
        Intent intent = new Intent(getActivity(), OrderListActitity.class);
        intent.putExtra("INDEX", index);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(UserEvent event) {
        // Type 2 fills the profile views but does not reload points; points refresh through type
        // 3.
        if (event.type == 2) {//登陆后
            userProIv.setBorderWidth(2);
            String avatar = (String) SpUtils.get(getContext(), "avatar", "");
            imageLoader.displayImage(avatar, userProIv, imageOptions);
            nickTv.setText(userManager.getUserName());
            telTv.setText(userManager.getUser().getPhone_number());
            nickTv.setVisibility(View.VISIBLE);
            telTv.setVisibility(View.VISIBLE);
            loginIv.setVisibility(View.GONE);
        } else if (event.type == 1) {
            userProIv.setBorderWidth(0);
            userProIv.setImageResource(R.mipmap.ic_launcher);
            nickTv.setVisibility(View.GONE);
            telTv.setVisibility(View.GONE);
            loginIv.setVisibility(View.VISIBLE);
        }else if(event.type == 3){
            if (isLoggedIn()) {
                loadPoints();
            }else{
                pointTv.setText("我的积分");
            }
        }
    }


    /**
     * Fetches the points for the stored user id and shows the first array element's "point" value.
     */
    private void loadPoints() {
        String userId = (String) SpUtils.get(getContext(), "user_id", "");
        String url = ApiUrls.buildPointUrl(userId);
        new HttpTask(getContext(), null, Request.Method.GET, url, null, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // For example, [{"point":120}] shows "可用积分：120"; an element without "point"
                    // shows 0, and an empty array leaves the label unchanged.
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.optJSONObject(0);
                        if (jsonObject != null) {
                            int point = jsonObject.optInt("point", 0);
                            pointTv.setText("可用积分："+point);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors, HTTP errors and failures are only logged, so the label keeps
                    // its previous text.
                    LogUtil.d("point errpr :" + e.getMessage());
                }
            }

            @Override
            public void onError(String errorMsg, int errorNo) {
                LogUtil.d("point errpr :" + errorMsg);
            }

            @Override
            public void onFailure(String exception) {
                LogUtil.d("point errpr :" + exception);
            }
        }, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The fragment has been registered since onCreateView, so it receives this event itself
        // and reloads the points each time it resumes.
        EventBus.getDefault().post(new UserEvent(3));
    }

    @Override
    public void onDestroyView() {
        //移除事件监听
        if (EventBus.getDefault().isRegistered(this)) {
            // Unregisters before super.onDestroyView() so no event reaches the fragment while it is being torn
            // down.
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked because each request asks for exactly one permission;
        // other request codes are ignored.
        switch (requestCode) {
            case REQUEST_GALLERY:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    // Permission request was denied.
                    ToastUtils2.show(getContext(), "请授予读取相册权限");
                }
                break;
            case REQUEST_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ToastUtils2.show(getContext(), "请授予使用相机权限");
                }
                break;
        }
    }

    public void openGallery() {
        // StorageUtils.getOwnCacheDirectory comes from Universal Image Loader. The gallery and
        // camera paths build the same file, so crop and upload never need to know which source was
        // used.
        File file = StorageUtils.getOwnCacheDirectory(getActivity(), "Yajol/img");
        headerFile = new File(file.getPath() + "/" + "header.jpg");
        imageUri = Uri.fromFile(headerFile);
        // The picker is not given imageUri; the chosen image comes back as a content Uri in
        // data.getData() and is copied into headerFile in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        startActivityForResult(intent, RESULT_GALLERY);
    }

    private void openCamera() {
        File file = StorageUtils.getOwnCacheDirectory(getActivity(), "Yajol/img");
        headerFile = new File(file.getPath() + "/" + "header.jpg");
        imageUri = Uri.fromFile(headerFile);

//打开相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image straight to headerFile, so the result Intent's data is
        // not used for this request.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, RESULT_CAMERA);
    }

    /**
     * Requests a square 1:1 crop scaled to 1000×1000 JPEG. It writes to imageUri, so the crop
     * overwrites its own input file, which is the one uploadAvatar reads.
     */
    private void cropImage(Uri uri, boolean usedCamera) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
//aspectX aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
//outputX,outputY是剪裁图片的宽高
        intent.putExtra("outputX", 1000);
        intent.putExtra("outputY", 1000);
        intent.putExtra("scale", true);
        // "return-data" carries usedCamera; both callers pass false, so the cropped image is taken
        // from the file rather than the Intent.
        intent.putExtra("return-data", usedCamera);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("requestCOde :" + requestCode);
        LogUtil.e("resultCode :" + resultCode);
        // Cancelled or failed results are ignored, and headerFile keeps whatever it last held.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The camera has already written to imageUri, so cropping can start at once.
                cropImage(imageUri, false);
            } else if (requestCode == REQUEST_GALLERY) {
                Bitmap photo = (Bitmap) data.getParcelableExtra("data");
                Uri imageSrc = data.getData();//这里是Uri类型的图片的引用地址
                InputStream inputStream = null;
                try {
                    // The picked content is copied into headerFile first, so that the crop works
                    // on a file URI in the app's cache directory.
                    inputStream = getActivity().getContentResolver().openInputStream(imageSrc);
                    StreamUtils.writeStreamToFile(inputStream, headerFile);
                    cropImage(imageUri, false);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils2.show(getContext(), getContext().getString(R.string._upload_fail));
                }
            } else if (requestCode == REQUEST_CROP) {
                // The crop has written into headerFile, so the upload can start.
                uploadAvatar();
            }
        }
    }

    /**
     * Shows the progress dialog, fetches an upload token, uploads headerFile, and on success hands
     * the response to submitAvatarInfo. Every failure branch here dismisses the dialog and shows
     * the upload-failed message.
     */
    public void uploadAvatar() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getString(R.string._uploading));
        progressDialog.show();

        new HttpTask(getActivity(), null, Request.Method.GET, ApiUrls.QINIU_TOKEN_URL, null, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString gives an empty string when "uptoken" is absent, and the upload
                    // still goes ahead with that value.
                    String token = jsonObject.optString("uptoken");
                    QiniuUploader.getInstance().upload(headerFile, token, new QiniuUploader.UploadCallback() {
                        @Override
                        public void onComplete(String key, ResponseInfo info, JSONObject response) {
                            // When info.isOK() is false, the progress dialog is dismissed and the
                            // failure is shown.
                            if (info.isOK()) {
                                //图片上传成功后直接显示
                                Bitmap bitmap = BitmapFactory.decodeFile(headerFile.getAbsolutePath());
                                userProIv.setBorderWidth(2);
                                userProIv.setImageBitmap(bitmap);
                                // The whole upload response JSON, as text, becomes the json_data
                                // parameter.
                                String avatarUrl = response.toString();
                                submitAvatarInfo(avatarUrl);
                            } else {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                ToastUtils2.show(getContext(), getContext().getString(R.string._upload_fail));
                            }
                        }
                    });
                } catch (JSONException e) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils2.show(getContext(), getContext().getString(R.string._upload_fail));
                }
            }

            @Override
            public void onError(String errorMsg, int errorNo) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ToastUtils2.show(getContext(), getContext().getString(R.string._upload_fail));
            }

            @Override
            public void onFailure(String exception) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ToastUtils2.show(getContext(), getContext().getString(R.string._upload_fail));
            }
        }, false);
    }

    /**
     * POSTs user_id and json_data to the profile endpoint and ends the dialog started in
     * uploadAvatar on every outcome.
     */
    public void submitAvatarInfo(String avatarUrl) {
        Map<String, String> params = new HashMap<>();
        String userID = (String) SpUtils.get(getContext(), "user_id", "");
        params.put("user_id", userID);
        params.put("json_data", avatarUrl);
        new HttpTask(getActivity(), null, Request.Method.POST, ApiUrls.UPDATE_PROFILE_URL, params, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                // The dialog is closed in each callback so it does not stay on screen after the
                // request ends.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtils2.show(getContext(), getContext().getString(R.string._upload_success));
            }

            @Override
            public void onError(String errorMsg, int errorNo) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtils2.show(getContext(), getContext().getString(R.string._upload_fail));
            }

            @Override
            public void onFailure(String exception) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtils2.show(getContext(), getContext().getString(R.string._upload_fail));
            }
        }, false);
    }

    private void dialPhone(String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the CALL_PHONE
        // permission is not requested.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
