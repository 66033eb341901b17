// Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location): what a
// successful SettingsClient.checkLocationSettings answers; Response is the real one from the basement.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Response;

public class LocationSettingsResponse extends Response<LocationSettingsResult> {

    public LocationSettingsResponse(LocationSettingsResult result) {
        super(result);
    }
}
