/*
 * Static helpers for connectivity: a check for whether the device has an active network, and a
 * fixed toast asking the user to turn on data.
 */
package lormetia.touristmaps.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import lormetia.touristmaps.MyApplication;

public class NetworkUtils {

    public static void showDataRequiredMessage() {
        Toast.makeText(MyApplication.getContext(), "من فضلك فعل خدمة البيانات اولا ", Toast.LENGTH_LONG).show();
    }

    /**
     * A network that is still connecting counts as available. A missing ConnectivityManager, or
     * any exception from the lookup, yields false rather than an error.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else
            return false;
    }
}
