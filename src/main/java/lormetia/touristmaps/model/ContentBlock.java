/*
 * Holds a text value, and payload holds the same type for JSON that nests the text one level down.
 */
package lormetia.touristmaps.model;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class ContentBlock {

    private ContentBlock payload;
    private String text;

    public ContentBlock getPayload() {
        return payload;
    }

    public String getText() {
        return text;
    }
}
