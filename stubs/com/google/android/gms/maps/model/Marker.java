// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps): a marker on a map, drawn by its MapView.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class Marker {

    /**
     * Fixed once the marker is made: this stub has no setPosition or remove, which the real Marker
     * offers for moving or taking a marker off the map.
     */
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private final View view;

    /** Made by GoogleMap.addMarker; view is the map view to redraw when the icon changes. */
    public Marker(MarkerOptions options, View view) {
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        view.invalidate();
    }

    /**
     * Draws the marker with its point at (x, y): the icon's bitmap standing on the point, or else a
     * circle in the icon's hue (red without an icon).
     */
    public void draw(Canvas canvas, float x, float y, Paint paint) {
        if (icon != null && icon.bitmap != null) {
            canvas.drawBitmap(icon.bitmap, x - icon.bitmap.getWidth() / 2f, y - icon.bitmap.getHeight(), paint);
        } else {
            paint.setColor(Color.HSVToColor(new float[]{icon != null ? icon.hue : 0, 1, 1}));
            canvas.drawCircle(x, y, 10 * view.getResources().getDisplayMetrics().density, paint);
        }
    }
}
