package com.amap.api.maps.model;

/**
 * A stand-in for the AMap map SDK, a renderer: a map position.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
