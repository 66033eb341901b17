/*
 * Holds a menu entry's icon and link, with nested entries in children forming a tree of any depth.
 */
package lormetia.touristmaps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class MenuItem2 {

    private List<MenuItem2> children = new ArrayList<>();
    private String icon;
    private String link;

    public List<MenuItem2> getChildren() {
        return children;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
