/*
 * Finds the device location for the community market screen. Once the view exists, it checks
 * coarse-location permission and either starts a location client at once or requests the
 * permission. onRequestPermissionsResult starts the client on a grant and shows a toast on a
 * refusal. The client asks for high-accuracy fixes with addresses every 2 seconds. The first
 * successful fix is logged field by field and stops the client, while failed fixes are only logged
 * and polling goes on. locationClient is shared by startLocation, its listener and onDestroyView,
 * which stops it when the view goes away.
 */
package com.solsano.mlyx.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.solsano.mlyx.R;
import com.solsano.mlyx.adapter2.MarketLocationAdapter;
import com.solsano.mlyx.util.ToastUtils2;
import com.solsano.mlyx.widget.MySimpleListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.util.LogUtil;

/**
 * 社区市场
 */
public class CommunityMarketFragment extends YajolBaseFragment {
    MySimpleListView marketList;
    TextView titleView;
    MarketLocationAdapter marketAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied. The
        // views are looked up in onViewCreated instead.
        View view = inflater.inflate(R.layout.fragment_com_market, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        marketList = (MySimpleListView) view.findViewById(R.id.market_list);
        // titleView is needed later by onResume. That method runs after onViewCreated, so the
        // field is already set there.
        titleView = (TextView) view.findViewById(R.id.textView);

        RelativeLayout locationLay = (RelativeLayout) view.findViewById(R.id.location_layout);
        locationLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Runs on every view creation, so a recreated view checks permission again and may start a
        // new client.
        requestLocationPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        titleView.requestFocus();
    }

    /**
     * Calls the fragment's own requestPermissions, so the answer comes back to this fragment's
     * onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION.
     */
    private void requestLocationPermission() {
        // 检查定位权限是否已被授予
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        } else {
            startLocation();
        }
    }

    /**
     * Null until startLocation first runs. Each startLocation call replaces it with a new client.
     */
    AMapLocationClient locationClient;

    @Override
    public void onDestroyView() {

        // The null check covers the case where permission was never granted, so no client was ever
        // created.
        if (null != locationClient) {
            locationClient.stopLocation();
        }
        super.onDestroyView();
    }

    private void startLocation() {
        // The listener below reads this field, not a captured local. It therefore stops whichever
        // client is current when a fix arrives.
        locationClient = new AMapLocationClient(getContext());

        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Error code 0 from getErrorCode() marks a successful fix; any other value is logged as a
                // failure with the text from getErrorInfo().
                if (aMapLocation != null) {
                    LogUtil.e("errorCOde \uFF1A" + aMapLocation.getErrorCode());
                    if (aMapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        LogUtil.e("latitude :" + aMapLocation.getLatitude());
                        LogUtil.e("longitude :" + aMapLocation.getLongitude());
                        LogUtil.e("getAccuracy :" + aMapLocation.getAccuracy());

                        //获取定位时间
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(aMapLocation.getTime());
                        LogUtil.e("date :" + df.format(date));

                        LogUtil.e("address :" + aMapLocation.getAddress());
                        LogUtil.e("getCountry :" + aMapLocation.getCountry());
                        LogUtil.e("getProvince :" + aMapLocation.getProvince());
                        LogUtil.e("getCity :" + aMapLocation.getCity());
                        LogUtil.e("getDistrict :" + aMapLocation.getDistrict());
                        LogUtil.e("getStreet :" + aMapLocation.getStreet());
                        LogUtil.e("getStreetNum :" + aMapLocation.getStreetNum());
                        LogUtil.e("getCityCode :" + aMapLocation.getCityCode());
                        LogUtil.e("getAdCode :" + aMapLocation.getAdCode());
                        LogUtil.e("getAoiName :" + aMapLocation.getAoiName());

                        aMapLocation.getLatitude();
                        aMapLocation.getLongitude();
                        // This stop makes the continuous mode set below end at the first good fix.
                        // Example: two failed fixes are logged at 2-second intervals, and a
                        // success on the third stops polling.
                        if (locationClient != null) {
                            locationClient.stopLocation();
                        }
                    } else {
                        //定位失败
                        LogUtil.e("location Error, 错误码:"
                                + aMapLocation.getErrorCode() + ", 错误信息:"
                                + aMapLocation.getErrorInfo());
                    }
                }

            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        // High-accuracy mode may use both satellite and network sources for a fix.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Address lookup must be on for the address, city, street and other fields logged above to
        // be filled.
        option.setNeedAddress(true);

        // Continuous mode keeps fixes coming until the listener stops the client after a success.
        option.setOnceLocation(false);
        option.setWifiActiveScan(true);

        // With mock locations disabled, fixes from a mock location provider are not accepted.
        option.setMockEnable(false);

        // Milliseconds between fixes in continuous mode.
        option.setInterval(2000L);

        locationClient.setLocationOption(option);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * The code that links the permission request to its result callback.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0;

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // 定位权限请求结果
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocation();
            } else {
                ToastUtils2.showToast(getContext(), "获取地理位置权限失败");
            }
        }
    }

    /**
     * The cancel button finishes the host activity, and setCancelable(false) stops the dialog from being
     * dismissed any other way.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.notifyTitle);
        dialogBuilder.setMessage(R.string.notifyMsg);
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        dialogBuilder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * 打开系统应用设置界面
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data URI must be package:<this app's package> for the details screen to open on this
        // app.
        Uri uri = Uri.parse("package:" + getContext().getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }
}
