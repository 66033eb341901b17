// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps): a marker's image, either a
// bitmap or the default round marker in a hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
