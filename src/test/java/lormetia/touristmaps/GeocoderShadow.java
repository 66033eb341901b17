/*
 * Replaces Geocoder.getFromLocationName in tests with a lookup in a static name-to-address map
 * that put fills. Only an exact name match returns a single address; any other name returns an
 * empty list. maxResults is never used.
 */
package lormetia.touristmaps;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test helper: the device's geocoder, answering the names a test gives it (@Config(shadows = ...)). */
@Implements(Geocoder.class)
public class GeocoderShadow {

    /**
     * Static, so entries stay in place across geocoder instances. Putting the same name twice
     * keeps only the later address.
     */
    private static final Map<String, Address> PLACES = new HashMap<>();

    public static void put(String name, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        PLACES.put(name, address);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        // The lookup is exact and case-sensitive, as with any HashMap key.
        if (PLACES.containsKey(name)) {
            found.add(PLACES.get(name));
        }
        return found;
    }
}
