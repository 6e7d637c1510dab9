package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * A stand-in for the AMap map SDK, a renderer: a camera move (a new centre or a new zoom level).
 */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
