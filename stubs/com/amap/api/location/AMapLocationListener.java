package com.amap.api.location;

/**
 * A stand-in for the AMap location SDK, a device: receives each location result.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
