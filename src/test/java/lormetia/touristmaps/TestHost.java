package lormetia.touristmaps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

import backend.BackendServer;
import lormetia.touristmaps.api.ApiService;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Test helper doing the host's part: the backend stand-in, seeded anew for each test, the permissions an
 * installer grants, Picasso's content provider (Robolectric installs none), and waiting for answers.
 */
public final class TestHost {

    private static BackendServer server;
    private static int port;

    /** Starts a freshly seeded stand-in on this JVM's port, points the app's setting at it, sets up the host. */
    public static void start() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start(port);
        String url = server.baseUrl();
        port = Integer.parseInt(url.replaceAll(".*:(\\d+)/api/", "$1"));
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
        Dispatcher dispatcher = ((OkHttpClient) ApiService.retrofit.callFactory()).dispatcher();
        dispatcher.cancelAll();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Retrofit answers on it), for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(20);
        }
    }
}
