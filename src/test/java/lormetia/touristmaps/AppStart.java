/*
 * Starts the test host, finds the launcher activity through the package manager instead of naming
 * it, and runs it through setup and visible. Once the slider has an adapter, it prints the toolbar
 * title, what each slide's click opens, and both names of each shown continent row. It asserts
 * nothing; all output goes to standard output.
 */
package lormetia.touristmaps;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The README's start: Robolectric as the host, the backend stand-in on 127.0.0.1. Launches the manifest's
 * launcher activity and prints what the home screen shows. Run it with
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Called before the activity is built, so anything the activity loads while it is created
        // already finds the host running.
        TestHost.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("lormetia.touristmaps");
        // If the launcher class is not an Activity, asSubclass throws ClassCastException and the
        // run stops here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        RecyclerView continents = TestHost.list(activity, R.id.contRecyler);
        ViewPager slider = activity.findViewById(R.id.viewPager);
        // The adapter is null until the slides arrive, so reading it before this wait would fail.
        TestHost.waitFor(() -> slider.getAdapter() != null);

        System.out.println("title: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        System.out.println("slides: " + slider.getAdapter().getCount());
        for (int i = 0; i < slider.getAdapter().getCount(); i++) {
            View page = (View) slider.getAdapter().instantiateItem(slider, i);
            page.performClick();
            // Each click's started intent is popped here, so null means that slide's click opened
            // nothing.
            Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
            System.out.println("slide " + (i + 1) + ": " + (opened == null ? "no link" : "opens " + opened.getData()));
            // Every page made by instantiateItem is handed back before the next index is built.
            slider.getAdapter().destroyItem(slider, i, page);
        }
        // getChildCount counts only attached rows, so continents outside the laid-out area are not
        // printed.
        for (int i = 0; i < continents.getChildCount(); i++) {
            View item = continents.getChildAt(i);
            System.out.println("continent: " + ((TextView) item.findViewById(R.id.conName)).getText()
                    + " / " + ((TextView) item.findViewById(R.id.name_en)).getText());
        }
    }
}
