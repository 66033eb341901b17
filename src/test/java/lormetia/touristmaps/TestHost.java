/*
 * Base for all the Robolectric tests here. Before each test it restarts a freshly seeded
 * BackendServer and points the app at it through the touristmaps.api system property. After each
 * test it cancels outstanding OkHttp calls and drains the main looper. Because Retrofit delivers
 * answers on the main looper, waitFor alternates idling that looper with short sleeps until a
 * condition holds. leave uses the server object's monitor to hold answers back while a screen is
 * started and destroyed. The other helpers build activities the way the app starts them and read
 * SharedPreferences.
 */
package lormetia.touristmaps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.Callable;

import backend.BackendServer;
import lormetia.touristmaps.activities.MainActivity;
import lormetia.touristmaps.api.ApiService;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The tests' base class doing the host's part: the backend stand-in, seeded anew for each test, the permissions
 * an installer grants, Picasso's content provider (Robolectric installs none), waiting for answers, and the few
 * steps many tests share (logging in, opening a screen, reading a list). The device's geocoder is the test's
 * (GeocoderShadow): the real one waits for a service that isn't there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public abstract class TestHost {

    /**
     * Shared by all tests, which synchronize on it or change its data by reflection; start
     * discards any such change by seeding a new one.
     */
    static BackendServer server;
    /**
     * Zero until the first start, then the port parsed from the server's base URL, which every
     * later start reuses.
     */
    private static int port;

    @Before
    public final void startHost() throws IOException {
        start();
    }

    @After
    public final void stopHost() throws Exception {
        stop();
    }

    /** Starts a freshly seeded stand-in on this JVM's port, points the app's setting at it, sets up the host. */
    public static void start() throws IOException {
        // The previous server is stopped before a new one is started on the same port.
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start(port);
        String url = server.baseUrl();
        // The URL must end in :<port>/api/; a URL ending in :8123/api/ gives 8123, and any other
        // shape leaves the whole URL in place so parseInt throws.
        port = Integer.parseInt(url.replaceAll(".*:(\\d+)/api/", "$1"));
        // The property is set before any activity is built, so the app picks up the current
        // server's address.
        System.setProperty("touristmaps.api", url);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.setupContentProvider(PicassoProvider.class, "lormetia.touristmaps.com.squareup.picasso");
    }

    /**
     * Ends the test's requests: cancels those still in flight and runs their callbacks while the test's
     * host is there, so none lands while Robolectric sets up the next test.
     */
    public static void stop() throws Exception {
        ((OkHttpClient) ApiService.retrofit.callFactory()).dispatcher().cancelAll();
        // settle waits for the cancelled calls to end and then runs their failure callbacks.
        settle();
    }

    /** Waits until no request is out, then runs their answers. */
    public static void settle() throws Exception {
        Dispatcher dispatcher = ((OkHttpClient) ApiService.retrofit.callFactory()).dispatcher();
        // runningCallsCount counts only calls executing on OkHttp's threads, not queued ones.
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        // Idling after the count reaches zero runs the callbacks the finished calls posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Retrofit answers on it), for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked after the condition, so the looper is always idled at least once
        // and a condition met at the last moment still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // Sleeping gives OkHttp's threads time to make progress between checks.
            Thread.sleep(20);
        }
    }

    public static SharedPreferences prefs(String name) {
        return MyApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Types into the open login dialog and presses its login button; returns the dialog. */
    public static Dialog logIn(String name, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEmail)).setText(name);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        return dialog;
    }

    /** Logs in through the app's login dialog on the home screen; returns that screen. */
    public static MainActivity logInAtHome(String name, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showLoginDialog();
        logIn(name, password);
        // Login counts as finished when the token is stored; a missing or empty token keeps the
        // loop waiting, up to the 10 s limit.
        waitFor(() -> !prefs("User_Data").getString("user_server_token", "").isEmpty());
        return main;
    }

    /** The screen as the app starts it for one of its fragments ("which_fragment"). */
    public static <T extends Activity> T open(Class<T> screen, String fragment) {
        return started(screen, fragment).get();
    }

    public static <T extends Activity> ActivityController<T> started(Class<T> screen, String fragment) {
        // setup() brings the activity to resumed, so the fragment chosen by which_fragment is
        // shown when this returns.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("which_fragment", fragment)).setup();
    }

    /**
     * Runs the steps while the stand-in answers nothing, then the user leaves (destroys) the screen they
     * return, and the requests still out fail (cancelled) and end.
     */
    public static void leave(Callable<ActivityController<?>> steps) throws Exception {
        synchronized (server) { // the stand-in answers within this lock
            ActivityController<?> screen = steps.call();
            // Destroying the screen before any answer makes the app's callbacks run with the
            // screen gone.
            screen.pause().stop().destroy();
            ((OkHttpClient) ApiService.retrofit.callFactory()).dispatcher().cancelAll();
        }
        // stop runs outside the lock, so the server can answer again, the cancelled calls finish,
        // and their callbacks run on the looper.
        stop();
    }

    /** The list once its adapter has come, laid out so that its rows exist. */
    public static RecyclerView list(Activity activity, int id) throws Exception {
        // Both checks are needed: the view may not exist until the fragment is added, and the
        // adapter is set only once the data arrives.
        waitFor(() -> activity.findViewById(id) != null && ((RecyclerView) activity.findViewById(id)).getAdapter() != null);
        RecyclerView list = activity.findViewById(id);
        // The explicit measure and layout give the RecyclerView a size, so it binds rows that
        // getChildAt can reach.
        list.measure(0, 0);
        list.layout(0, 0, 4000, 8000);
        return list;
    }
}
