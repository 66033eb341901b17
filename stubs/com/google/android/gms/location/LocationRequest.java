// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location): how exactly locations
// are wanted, which SettingsClient checks. Nothing here sends location updates, so the intervals are not kept.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Defaults to 0 here, where the real request defaults to balanced power accuracy.
     */
    int priority;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
