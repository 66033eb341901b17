/*
 * Parses a countries response into two lists, firstCountries and otherCountries, with a nested
 * body of the same type through which a wrapped response's lists are reached.
 */
package lormetia.touristmaps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class CountriesEnvelope {

    private CountriesEnvelope body;
    private List<Country> firstCountries = new ArrayList<>();
    private List<Country> otherCountries = new ArrayList<>();

    public CountriesEnvelope getBody() {
        return body;
    }

    public List<Country> getFirstCountries() {
        return firstCountries;
    }

    public List<Country> getOtherCountries() {
        return otherCountries;
    }
}
