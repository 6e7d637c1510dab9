package com.amap.api.maps;

import android.location.Location;

/**
 * A stand-in for the AMap map SDK, a renderer: the source of the positions the location layer shows.
 */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
