/*
 * Holds a country's name, numeric id, description, image, flag and places; data is the same type,
 * for responses that nest the country one level down.
 */
package lormetia.touristmaps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class Country {

    private Country data;
    private List<Place> places = new ArrayList<>();
    private String name;
    /**
     * A primitive, so a missing key reads as 0 rather than null.
     */
    private int countryId;
    private String description;
    private String image;
    private String flag;

    public Country getData() {
        return data;
    }

    public List<Place> getPlaces() {
        return places;
    }

    public String getName() {
        return name;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getFlag() {
        return flag;
    }
}
