package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lormetia.touristmaps.api.NetworkUtils;

/** The login state (jobs 12, 15) and the network check every screen asks before a request. */
@RunWith(RobolectricTestRunner.class)
public class CoreLayerTest {

    @Test
    public void loginStateIsReadFromStoredCredentialsAndClearedOnLogout() {
        Context context = MyApplication.getContext();
        assertFalse(UserSession.isLoggedIn());
        SharedPreferences login = context.getSharedPreferences("User_Login", 0);
        login.edit().putString("user_name", "sara").putString("user_password", "").apply();
        assertFalse(UserSession.isLoggedIn());
        login.edit().putString("user_password", "secret1").apply();
        context.getSharedPreferences("User_Data", 0).edit().putString("user_server_token", "t1").apply();
        assertTrue(UserSession.isLoggedIn());

        MyApplication.clearUserData();

        assertFalse(UserSession.isLoggedIn());
        assertEquals("", context.getSharedPreferences("User_Data", 0).getString("user_server_token", null));
    }

    @Test
    public void networkIsAvailableOnlyWithAnActiveNetwork() {
        Context context = MyApplication.getContext();
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
    }
}
