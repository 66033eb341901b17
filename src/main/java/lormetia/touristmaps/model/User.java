/*
 * Holds an account's name, email, phone, image, push token and server access token; data is the
 * same type because the sign-up response wraps the account in a data object, which is read through
 * getData().
 */
package lormetia.touristmaps.model;

/**
 * Gson model of the backend's JSON; field names are the JSON keys.
 */
public class User {

    private User data;
    private String fullName;
    private String email;
    private String phone;
    private String image;
    private String firebase;
    /**
     * Sign-up stores this token under two preference keys.
     */
    private String accessToken;

    public User getData() {
        return data;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public String getFirebase() {
        return firebase;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
