// Stand-in for the AMap location SDK (not served): a location device whose fix comes from system
// properties (amap.latitude, amap.longitude, amap.address, amap.poiName, ... amap.errorCode),
// delivered to the listener on the main thread like the real client.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(readLocation());
            }
        }
    };

    /**
     * The context is ignored in this stub, unlike the AMap client, which uses it to reach the
     * device's location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static String prop(String name, String def) {
        return System.getProperty("amap." + name, def);
    }

    private AMapLocation readLocation() {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(Integer.parseInt(prop("errorCode", "0")));
        location.setErrorInfo(prop("errorInfo", location.getErrorCode() == 0 ? "success" : "location failed"));
        if (location.getErrorCode() != 0) {
            return location;
        }
        location.setLatitude(Double.parseDouble(prop("latitude", "31.230416")));
        location.setLongitude(Double.parseDouble(prop("longitude", "121.473701")));
        location.setAccuracy(Float.parseFloat(prop("accuracy", "30")));
        location.setTime(System.currentTimeMillis());
        location.setCountry(prop("country", "中国"));
        location.setProvince(prop("province", "上海市"));
        location.setCity(prop("city", "上海市"));
        location.setDistrict(prop("district", "黄浦区"));
        location.setCityCode(prop("cityCode", "021"));
        location.setAdCode(prop("adCode", "310101"));
        location.setStreet(prop("street", "人民大道"));
        location.setStreetNum(prop("streetNum", "200号"));
        if (option.isNeedAddress()) {
            location.setAddress(prop("address", "上海市黄浦区人民大道200号"));
            location.setPoiName(prop("poiName", "人民广场"));
            location.setAoiName(prop("aoiName", "人民广场"));
        }
        return location;
    }
}
