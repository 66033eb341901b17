/*
 * Wraps a list of places that stays empty, not null, when the key is missing.
 */
package lormetia.touristmaps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class PlacesEnvelope {

    private List<Place> places = new ArrayList<>();

    public List<Place> getPlaces() {
        return places;
    }
}
