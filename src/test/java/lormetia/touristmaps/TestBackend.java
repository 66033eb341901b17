package lormetia.touristmaps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Test helper: the backend stand-in, seeded anew for each test, and waiting for its answers. */
public final class TestBackend {

    private static BackendServer server;
    private static int port;

    /** Starts a freshly seeded stand-in on this JVM's port and points the app's setting at it. */
    public static void restart() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start(port);
        String url = server.baseUrl();
        port = Integer.parseInt(url.replaceAll(".*:(\\d+)/api/", "$1"));
        System.setProperty("touristmaps.api", url);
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
