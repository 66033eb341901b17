package lormetia.touristmaps;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Application Main Class to Maintain Global Variables and application Important aspects
 */
public class MyApplication extends Application {

    // Application Instance (Singleton)
    private static MyApplication instance;

    // Application Context
    private static Context context;

    // OKHTTP Client Builder with Accept and Content-Type Headers Added
    private static OkHttpClient.Builder httpClient;

    // Notifications Unread Counter
    public static int unreadCount;

    /**
     * Returns the one shared builder, not a copy, so interceptors or timeouts a caller adds carry
     * into every later build by any caller. It is null until onCreate runs.
     */
    public static OkHttpClient.Builder getHttpClient() {
        return httpClient;
    }

    // Method to get Application Instance (Singleton)
    public static MyApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    // Method to Get Application Context
    public static Context getContext() {
        // Null until onCreate has called setContext. clearUserData and
        // UserSession depend on this.
        return context;
    }


    // Method to clear User Data After Logout
    public static void clearUserData(){


        // clear User Login Details From SharePrefernces
        SharedPreferences pref = getContext().getSharedPreferences(
                "User_Login", Context.MODE_PRIVATE);
        // Blanking the keys instead of removing them is enough for UserSession.isLoggedIn, which
        // treats an empty name or server token as logged out.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("user_name","");
        editor.putString("user_password","");
        editor.apply();


        // clear User Data From SharePrefernces
        SharedPreferences prefUser = getContext().getSharedPreferences(
                "User_Data", Context.MODE_PRIVATE);
        // apply writes to disk in the background, but later reads in this process already see the
        // empty token.
        SharedPreferences.Editor editorUser = prefUser.edit();
        editorUser.putString("user_server_token","");
        editorUser.apply();
    }

    // Method to Set Application Context
    public void setContext(Context context) {
        // Writes the static field, so every caller of getContext shares this value.
        this.context = context;
    }

    // Method to Share Application
    public void shareApp(Context context){

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "الخرائط السياحية");
        String shareMessage = "\nتطبيق الخرائط السياحية سيكون صديقك  فى السفر\n\n";
        shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=lormetia.touristmaps";
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        // Starting a chooser from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so pass an
        // Activity here.
        context.startActivity(Intent.createChooser(shareIntent, "تطبيق الخرائط السياحية"));
        
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // set Application Instance Equal to this
        this.instance = this;
        // Define New OKHttpClient Builder
        httpClient = new OkHttpClient.Builder();
        // Define New HttpLoggingInterceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Log request and response bodies in debuggable builds, request lines otherwise
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        loggingInterceptor.setLevel(debuggable
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.BASIC);
        // TimeOuts of httpClient => 10S, 20S and 30S
        httpClient.connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS);
        // Add HttpLoggingInterceptor to Logging Network Connections Data
        httpClient.addInterceptor(loggingInterceptor);
        // Add Accept and Content-Type Headers to httpClient Connections
        httpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Request customization: add request headers
                return chain.proceed(chain.request().newBuilder()
                        .header("Accept", "application/json")
                        .header("Content-Type", "application/json; charset=utf-8").build());
            }
        });
        // set Application Context
        setContext(getApplicationContext());
        // A login without "remember me" lasts until the app's process ends
        if (!getSharedPreferences("User_Login", Context.MODE_PRIVATE).getBoolean("remember", true))
            clearUserData();


    }
}
