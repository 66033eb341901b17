// Stand-in for com.google.android.gms.location.places.ui.PlaceAutocompleteFragment (Google Places): a framework
// Fragment whose view is a search box. On the search action (or Enter) the text is looked up with Android's
// Geocoder: the first match goes to onPlaceSelected (its coordinates, and its feature name or else the text),
// no match to onError with CommonStatusCodes.ERROR, a failed lookup to onError with NETWORK_ERROR.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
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
        searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    // Enter comes as a key down and a key up: search once, on the down.
                    if (!enter || event.getAction() == KeyEvent.ACTION_DOWN) {
                        search(view.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        return searchBox;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search(final String query) {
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
        final Address address = addresses.get(0);
        listener.onPlaceSelected(new Place() {
            @Override
            public LatLng getLatLng() {
                return new LatLng(address.getLatitude(), address.getLongitude());
            }

            @Override
            public CharSequence getName() {
                return address.getFeatureName() != null ? address.getFeatureName() : query;
            }
        });
    }
}
