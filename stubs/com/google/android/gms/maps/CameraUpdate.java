// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps): a new target and/or zoom for the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /** Null keeps the camera's target. */
    final LatLng target;
    /** NaN keeps the camera's zoom. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
