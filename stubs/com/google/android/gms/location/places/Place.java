// Stand-in for com.google.android.gms.location.places.Place (Google Places): a place found by name.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();
}
