package com.amap.api.maps;

/**
 * A stand-in for the AMap map SDK, a renderer: the map's control settings.
 */
public class UiSettings {
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
