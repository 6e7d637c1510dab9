package com.amap.api.maps.model;

/**
 * A stand-in for the AMap map SDK, a renderer: the style of the location dot.
 */
public class MyLocationStyle {
    private int myLocationType;
    private float strokeWidth;
    private long interval;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }
}
