/*
 * Describes a place category with a name, an English name, an icon and a map marker image; items
 * lets the same class parse the wrapper that lists categories.
 */
package lormetia.touristmaps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class Category {

    private List<Category> items = new ArrayList<>();
    private int id;
    private String name;
    private String nameEn;
    private String icon;
    private String markerImage;

    /**
     * Gson uses this constructor, so items starts as an empty list when the JSON omits it.
     */
    public Category() {
    }

    /**
     * Builds a category in code; markerImage stays null and items stays empty.
     */
    public Category(int id, String name, String nameEn, String icon) {
        this.id = id;
        this.name = name;
        this.nameEn = nameEn;
        this.icon = icon;
    }

    public List<Category> getItems() {
        return items;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getIcon() {
        return icon;
    }

    public String getMarkerImage() {
        return markerImage;
    }
}
