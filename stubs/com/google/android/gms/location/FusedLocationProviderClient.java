// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location): the last
// location is the newest last known location of Android's enabled providers (LocationManager), or null.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** Needs the location permission, like the real call (LocationManager throws SecurityException). */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        // The task is already complete when returned; the real one completes later, once Google
        // Play services answers.
        return Tasks.forResult(newest);
    }
}
