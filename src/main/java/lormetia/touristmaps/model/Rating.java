/*
 * Holds one rating of a place: the rate as a string, the rating user, and that user's boxed id,
 * which is null when absent.
 */
package lormetia.touristmaps.model;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class Rating {

    private User user;
    private String rate;
    private Integer userId;

    public User getUser() {
        return user;
    }

    public String getRate() {
        return rate;
    }

    public Integer getUserId() {
        return userId;
    }
}
