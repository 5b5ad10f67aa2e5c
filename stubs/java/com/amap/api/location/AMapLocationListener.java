// Stand-in for the AMap location SDK (not served): the listener that receives a location fix.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
