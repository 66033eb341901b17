// Stand-in for com.google.android.gms.location.SettingsClient (play-services-location): the settings suit the
// requests when Android has a fitting location provider enabled: GPS for PRIORITY_HIGH_ACCURACY, GPS or
// network otherwise. If not, the task fails with a ResolvableApiException (RESOLUTION_REQUIRED) whose
// resolution opens Android's location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        for (LocationRequest locationRequest : request.requests) {
            boolean satisfied = locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? gps : gps || network;
            if (!satisfied) {
                // The resolution here opens Android's location settings screen, where the real one
                // shows Google Play services' dialog for turning location on.
                PendingIntent settings = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED,
                        "No location provider enabled for priority " + locationRequest.priority, settings)));
            }
        }
        // Succeeds in an already completed task, while the real check completes later.
        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS)));
    }
}
