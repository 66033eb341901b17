// Stand-in for com.google.android.gms.maps.MapView (Google Maps): a view that draws its GoogleMap plainly (a
// background by map type, the markers placed by Web Mercator around the camera target at the camera zoom) and
// routes a tap on a marker to the OnMarkerClickListener, a tap elsewhere to the OnMapClickListener with the
// tapped point. There are no tiles to load, so the lifecycle calls have nothing to start or stop.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Hands the map to the callback from the main looper. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_SATELLITE ? Color.rgb(40, 70, 50) : Color.rgb(235, 230, 215));
        for (Marker marker : map.markers) {
            marker.draw(canvas, screenX(marker.getPosition()), screenY(marker.getPosition()), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Marker marker = markerAt(event.getX(), event.getY());
            if (marker != null) {
                if (map.markerClickListener != null) {
                    // The returned flag is ignored. Given false, the real map centres on the
                    // marker and opens its info window; here nothing more happens either way.
                    map.markerClickListener.onMarkerClick(marker);
                }
            } else if (map.mapClickListener != null) {
                map.mapClickListener.onMapClick(pointAt(event.getX(), event.getY()));
            }
        }
        // Only a finished tap is acted on. Unlike the real map, dragging and pinching neither pan
        // nor zoom here.
        return true;
    }

    /** The topmost marker within 24dp of the point, or null. */
    private Marker markerAt(float x, float y) {
        float radius = 24 * getResources().getDisplayMetrics().density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (Math.hypot(screenX(marker.getPosition()) - x, screenY(marker.getPosition()) - y) <= radius) {
                return marker;
            }
        }
        return null;
    }

    /** Width of the whole world in pixels at the camera zoom (256dp at zoom 0). */
    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
    }

    /** Web Mercator y of a latitude: 0 at the top of the world, 1 at the bottom. */
    private static double mercatorY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private float screenX(LatLng p) {
        return (float) ((p.longitude - map.target.longitude) / 360 * worldSize() + getWidth() / 2.0);
    }

    private float screenY(LatLng p) {
        return (float) ((mercatorY(p.latitude) - mercatorY(map.target.latitude)) * worldSize() + getHeight() / 2.0);
    }

    private LatLng pointAt(float x, float y) {
        double size = worldSize();
        double mercator = mercatorY(map.target.latitude) + (y - getHeight() / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercator)))),
                map.target.longitude + (x - getWidth() / 2.0) / size * 360);
    }
}
