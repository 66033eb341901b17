package lormetia.touristmaps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * is a User Login or not function
 */
public class UserSession {

    /**
     * Check if user logged in already or no
     * @return is loggedIn or no
     */
    public static boolean isLoggedIn(){
        // Needs MyApplication.onCreate to have run, or getContext is null.
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences(
                "User_Login", Context.MODE_PRIVATE);
        String username = pref.getString("user_name", "");
        String token = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE)
                .getString("user_server_token", "");

        // Both stored values must be non-empty. clearUserData blanks them, so this then returns
        // false.
        return (!username.isEmpty() && !token.isEmpty());
    }
}
