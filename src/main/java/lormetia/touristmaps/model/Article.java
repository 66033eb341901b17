/*
 * Holds an article's title, description, content, image and banners; the data list lets the same
 * class parse a response that wraps a list of articles.
 */
package lormetia.touristmaps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class Article {

    /**
     * Gson fills these through the no-argument constructor, so a list key missing from the JSON
     * stays an empty list instead of null.
     */
    private List<Article> data = new ArrayList<>();
    private String title;
    private String description;
    private String content;
    private String image;
    private List<Banner> banners = new ArrayList<>();

    public List<Article> getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public List<Banner> getBanners() {
        return banners;
    }
}
