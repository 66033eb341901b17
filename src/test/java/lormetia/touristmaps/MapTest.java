/*
 * Exercises the country map screen under Robolectric, reading the markers the map holds through a
 * private markers field by reflection. The helpers build the map screen with the extras the
 * country list sends, fetch the GoogleMap from its MapView by idling the main looper until the
 * async callback has run, and type into the place search box. The other test classes reuse these
 * helpers. Place data comes from the server the tests run against, and geocoding from
 * GeocoderShadow, which each test seeds with the names it will search.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.activities.MapsActivity;

/** The country map, the place search on it, the country's places as a list. */
public class MapTest extends TestHost {

    /** Starts the map as CountryAdapter does. */
    static MapsActivity open(int id, String name) {
        // id selects which country's places are loaded; country_name is what the map geocodes when
        // that country has no places, as the Kenya test shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("id", id).putExtra("country_name", name).putExtra("country_desc", "desc");
        return Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    }

    /** The GoogleMap the map view (R.id.map, or the add-place form's R.id.mapView) hands out. */
    static GoogleMap map(View view) {
        // A one-element array lets the lambda store the map, since a captured local must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) view).getMapAsync(m -> map[0] = m);
        // The map callback is delivered through the main looper, so idling it here is what makes
        // map[0] non-null; without it callers would get null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static List<?> markers(GoogleMap map) {
        // The field is read as a raw list of whatever marker objects the map keeps, and callers
        // only ever use its size.
        return ReflectionHelpers.getField(map, "markers");
    }

    /** Types into the place search fragment's box and presses search. */
    static void search(Activity activity, int fragment, String text) {
        // The fragment's root view is cast straight to EditText, so that fragment's view must be
        // the box itself; anything else throws ClassCastException.
        EditText box = (EditText) activity.getFragmentManager().findFragmentById(fragment).getView();
        box.setText(text);
        // Sending the search editor action, as the keyboard would, is what starts the lookup of
        // the typed text.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void countryMapShowsOneMarkerPerPlaceAndTogglesMapType() throws Exception {
        MapsActivity activity = open(1, "مصر");
        GoogleMap map = map(activity.findViewById(R.id.map));
        // The count is taken as soon as any marker exists, so it relies on all four of the
        // country's places being added in one pass.
        waitFor(() -> markers(map).size() > 0);
        assertEquals(4, markers(map).size());
        // The camera starts on the place at these coordinates, the same point PlaceActionsTest
        // later opens as its first place.
        assertEquals(new LatLng(29.9792, 31.1342), map.getCameraPosition().target);
        // Each tap flips between satellite and normal, so two taps return the map to its starting
        // type.
        activity.findViewById(R.id.changeMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        activity.findViewById(R.id.changeMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void countryWithoutPlacesToastsAndCentresOnTheGeocodedCountry() throws Exception {
        // The geocoder shadow answers for this name only, so the camera target asserted below can
        // only have come from geocoding the country name.
        GeocoderShadow.put("كينيا", -0.02, 37.9);
        MapsActivity activity = open(4, "كينيا");
        GoogleMap map = map(activity.findViewById(R.id.map));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("لا توجد اماكن مضافة لهذه الدولة حاليا من فضلك جرب فى وقت لاحق", ShadowToast.getTextOfLatestToast());
        assertEquals(0, markers(map).size());
        assertEquals(new LatLng(-0.02, 37.9), map.getCameraPosition().target);
        // Zoom 7 is the country-wide view, against 15 when a single place is focused.
        assertEquals(7f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void searchedPlaceGetsAMarkerAndTheCamera() throws Exception {
        GeocoderShadow.put("الأقصر", 25.6872, 32.6396);
        MapsActivity activity = open(1, "مصر");
        GoogleMap map = map(activity.findViewById(R.id.map));
        waitFor(() -> markers(map).size() > 0);
        search(activity, R.id.place_autocomplete, "الأقصر");
        // The found place adds exactly one marker to the country's four.
        assertEquals(5, markers(map).size());
        assertEquals(new LatLng(25.6872, 32.6396), map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0);
        // A name the shadow was never given finds nothing, so no marker is added and the count
        // stays at five.
        search(activity, R.id.place_autocomplete, "لا مكان");
        assertEquals(5, markers(map).size());
    }

    @Test
    public void listButtonListsTheCountrysPlacesAndATapOpensTheMapOnIt() throws Exception {
        MapsActivity map = open(1, "مصر");
        map.findViewById(R.id.openPlacesList).performClick();
        Intent list = shadowOf(map).getNextStartedActivity();
        CountryActivity country = Robolectric.buildActivity(CountryActivity.class, list).setup().get();
        RecyclerView places = list(country, R.id.placesRecycler);
        // Building another country's list after the first checks that the first list still holds
        // its own four places afterwards.
        Robolectric.buildActivity(CountryActivity.class, new Intent(list).putExtra("id", 2)).setup(); // another country's list
        assertEquals(4, places.getAdapter().getItemCount());
        TextView second = places.getChildAt(1).findViewById(R.id.favTitle);
        assertEquals("مقهى الفيشاوي", second.getText().toString());
        // Tapping the second row starts the map for that place; the id extra asserted below is
        // still 1, the country's id.
        places.getChildAt(1).performClick();

        Intent placeIntent = shadowOf(country).getNextStartedActivity();
        assertEquals(1, placeIntent.getIntExtra("id", 0));
        MapsActivity place = Robolectric.buildActivity(MapsActivity.class, placeIntent).setup().get();
        GoogleMap googleMap = map(place.findViewById(R.id.map));
        // Both conditions are waited on, then the camera must sit on that place at street zoom 15.
        waitFor(() -> markers(googleMap).size() > 0
                && "مقهى الفيشاوي".equals(((TextView) place.findViewById(R.id.textView)).getText().toString()));
        assertEquals(new LatLng(30.0477, 31.2623), googleMap.getCameraPosition().target);
        assertEquals(15f, googleMap.getCameraPosition().zoom, 0);
    }
}
