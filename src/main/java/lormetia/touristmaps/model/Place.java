/*
 * Holds a place with its category, images, ratings, comments, booking and offer links, address,
 * location and country; data is the same type, for responses that wrap the place one level down.
 */
package lormetia.touristmaps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class Place {

    private Place data;
    private int id;
    private String name;
    private Category category;
    private List<ImageLink> images = new ArrayList<>();
    /**
     * All three rating values are boxed Floats, so each is null when its key is missing; unboxing
     * one before a null check throws.
     */
    private Float rating;
    private Float avgRate;
    private Float rate;
    private List<Rating> ratings = new ArrayList<>();
    /**
     * Comments on a place use the Interaction model, not Comment.
     */
    private List<Interaction> comments = new ArrayList<>();
    private String bookingUrl;
    private String offersUrl;
    private String city;
    private String description;
    private String address;
    private Country country;
    /**
     * A string here, while Country keeps its countryId as an int.
     */
    private String countryId;
    /**
     * Coordinates are kept as text with no parsing, which is why the add-place test can compare
     * lat + " " + lon with the point label exactly.
     */
    private String lat;
    private String lon;

    public Place getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public List<ImageLink> getImages() {
        return images;
    }

    public Float getRating() {
        return rating;
    }

    public Float getAvgRate() {
        return avgRate;
    }

    public Float getRate() {
        return rate;
    }

    public List<Rating> getRatings() {
        return ratings;
    }

    public List<Interaction> getComments() {
        return comments;
    }

    public String getBookingUrl() {
        return bookingUrl;
    }

    public String getOffersUrl() {
        return offersUrl;
    }

    public String getCity() {
        return city;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public Country getCountry() {
        return country;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
