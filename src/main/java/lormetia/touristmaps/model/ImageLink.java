/*
 * Holds an image with its file name and link, and may carry further images in subImages.
 */
package lormetia.touristmaps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class ImageLink {

    private List<ImageLink> subImages = new ArrayList<>();
    private String image;
    private String fileName;
    private String link;

    public List<ImageLink> getSubImages() {
        return subImages;
    }

    public String getImage() {
        return image;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLink() {
        return link;
    }
}
