/*
 * Holds one banner's description and image, and is Serializable so it can travel in a Bundle or
 * Intent extra.
 */
package lormetia.touristmaps.model;

import java.io.Serializable;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class Banner implements Serializable {

    private String description;
    private String image;

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
