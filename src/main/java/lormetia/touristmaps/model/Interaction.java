/*
 * Holds one comment on a place: its text, creation time, the author as a nested User, and the
 * author's id.
 */
package lormetia.touristmaps.model;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class Interaction {

    private User user;
    private String createdAt;
    private String content;
    /**
     * Boxed, so it is null when the key is missing, and unboxing it to int would then throw.
     */
    private Integer userId;

    public User getUser() {
        return user;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getContent() {
        return content;
    }

    public Integer getUserId() {
        return userId;
    }
}
