/*
 * Holds one map point with its coordinates, id and category; places lets the same class parse the
 * response that lists markers.
 */
package lormetia.touristmaps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class MapMarker {

    private List<MapMarker> places = new ArrayList<>();
    /**
     * Coordinates here are doubles and read as 0.0 when missing, unlike Place, which keeps them as
     * strings.
     */
    private double latitude;
    private double longitude;
    private int id;
    private Category category;

    public List<MapMarker> getPlaces() {
        return places;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getId() {
        return id;
    }

    public Category getCategory() {
        return category;
    }
}
