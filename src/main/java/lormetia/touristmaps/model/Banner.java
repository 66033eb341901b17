package lormetia.touristmaps.model;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class Banner {

    private String description;
    private String image;

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
