package com.amap.api.maps.model;

import android.content.Context;

/**
 * A stand-in for the AMap map SDK, a renderer: only holds the context the (last) MapView was made with.
 */
public final class BitmapDescriptorFactory {
    /** MapView 创建时设置 */
    public static Context context;

    private BitmapDescriptorFactory() {
    }

    public static Context getContext() {
        return context;
    }
}
