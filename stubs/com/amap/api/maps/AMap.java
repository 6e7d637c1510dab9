package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;

/**
 * A stand-in for the AMap map SDK, a renderer: it keeps the camera, style and location layer
 * settings. Turning the location layer on activates the location source, turning it off
 * deactivates it, as a map does.
 */
public class AMap {
    private final UiSettings uiSettings = new UiSettings();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;
    private LatLng target;
    private float zoom;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource != null) {
            if (enabled) {
                // 定位层显示的位置记为 myLocation（小蓝点）
                locationSource.activate(new LocationSource.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        myLocation = location;
                    }
                });
            } else if (myLocationEnabled) {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    /** 定位层最后显示的位置，没有时为 null */
    public Location getMyLocation() {
        return myLocation;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
    }
}
