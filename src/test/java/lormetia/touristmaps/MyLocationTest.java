/*
 * Tests the map's location button from the permission request through to the camera move, using
 * Robolectric's location manager and activity shadows. setUp opens Egypt's map and waits for its
 * markers, so every test starts from a loaded map. grantAndClick grants both location permissions,
 * reports the grant to the activity, presses the button and idles the main looper so the location
 * work finishes. The first test feeds a last known GPS fix; the second turns the provider off,
 * then on again with no fix.
 */
package lormetia.touristmaps;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import lormetia.touristmaps.activities.MapsActivity;

/** The map's location button. */
public class MyLocationTest extends TestHost {

    /**
     * The order matters: the requested permissions are compared element by element against this
     * array.
     */
    private static final String[] LOCATION = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    private MapsActivity activity;
    private ShadowActivity shadow;
    private ShadowLocationManager locations;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        activity = MapTest.open(1, "مصر");
        shadow = shadowOf(activity);
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        map = MapTest.map(activity.findViewById(R.id.map));
        waitFor(() -> MapTest.markers(map).size() > 0);
    }

    private void grantAndClick() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        // The grant in the shadow does not notify the activity by itself, so the callback is
        // called by hand with the request code the button asked with, 1.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        activity.findViewById(R.id.fabLoc).performClick();
        // Idling runs the posted location and camera work before callers read the map.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedLocationIsShownAsTheCurrentLocationMarker() throws Exception {
        // Without permission, the first press only asks for it with request code 1.
        activity.findViewById(R.id.fabLoc).performClick();
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(LOCATION, shadow.getLastRequestedPermission().requestedPermissions);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.0444);
        here.setLongitude(31.2357);
        // The activity reads this last known fix; the camera must land on it to within 1e-9
        // degrees at zoom 15.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        grantAndClick();
        CameraPosition camera = map.getCameraPosition();
        assertEquals(30.0444, camera.target.latitude, 1e-9);
        assertEquals(31.2357, camera.target.longitude, 1e-9);
        assertEquals(15, camera.zoom, 0);

        // the marker there is "Current Location": tapping it zooms in instead of opening a place
        View mapView = activity.findViewById(R.id.map);
        // An ACTION_UP at the centre hits the marker the camera is now centred on; this marker
        // zooms one level, 15 to 16, and the place sheet stays hidden.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_sheet1).getVisibility());
    }

    @Test
    public void locationOffOpensTheSettingsAndNoLastLocationAsksToEnableIt() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        grantAndClick();
        // With GPS off the activity asks to resolve location settings; sending that request must
        // open the system location settings screen.
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        assertEquals(123, request.requestCode);
        request.send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadow.getNextStartedActivity().getAction());

        // Provider on but no last fix ever set: another press gives the enable-location toast
        // instead of moving the camera.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.findViewById(R.id.fabLoc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("من فضلك فعل خدمة تحديد المكان", ShadowToast.getTextOfLatestToast());
    }
}
