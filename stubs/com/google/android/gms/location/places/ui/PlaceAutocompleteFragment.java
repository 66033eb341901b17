// Stand-in for com.google.android.gms.location.places.ui.PlaceAutocompleteFragment (Google Places): a framework
// Fragment whose view is a search box. On the search action the text is looked up with Android's Geocoder:
// the first match goes to onPlaceSelected with its coordinates, no match to onError with
// CommonStatusCodes.ERROR, a failed lookup to onError with NETWORK_ERROR.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class PlaceAutocompleteFragment extends Fragment {

    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText searchBox = new EditText(inflater.getContext());
        searchBox.setHint("Search");
        searchBox.setSingleLine(true);
        // The real fragment opens Google's autocomplete screen, suggesting places as the user
        // types; here nothing is looked up until the search key is pressed.
        searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBox.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search(view.getText().toString());
            return true;
        });
        return searchBox;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search(String query) {
        if (listener == null) {
            return;
        }
        List<Address> addresses;
        try {
            addresses = new Geocoder(getActivity()).getFromLocationName(query, 1);
        } catch (IOException e) {
            listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
            return;
        }
        if (addresses == null || addresses.isEmpty()) {
            listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for \"" + query + "\""));
            return;
        }
        LatLng latLng = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
        listener.onPlaceSelected(() -> latLng);
    }
}
