/*
 * Checks MainActivity's home screen with its ContinentFragment. Online, it lists the server's
 * continents and shows a slider with one dot per page. The slider's timer thread must end once the
 * activity is destroyed. With no slides the screen shows no dots, and offline it falls back to
 * five built-in continents with bundled images.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import lormetia.touristmaps.activities.MainActivity;
import lormetia.touristmaps.fragments.ContinentFragment;

/** The app's start, MainActivity with its toolbar and home fragment. */
public class HomeScreenTest extends TestHost {

    static int drawableRes(ImageView view) {
        // Gives the resource id the drawable was made from, so images compare by R.drawable id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsSlidersWithDotsAndTheServersContinents() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContinentFragment);
        assertEquals("الرئيسية", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString().trim());
        RecyclerView continents = list(activity, R.id.contRecyler);
        ViewPager slider = activity.findViewById(R.id.viewPager);
        LinearLayout dots = activity.findViewById(R.id.SliderDots);
        waitFor(() -> slider.getAdapter() != null);
        // The adapter count is checked, not attached rows, so continents off-screen count too.
        assertEquals(5, continents.getAdapter().getItemCount());
        TextView first = continents.getChildAt(0).findViewById(R.id.conName);
        assertEquals("أفريقيا", first.getText().toString().trim());

        int pages = slider.getAdapter().getCount();
        assertTrue(pages > 1);
        // There must be one dot per page, and the dot of the current page is the active one.
        assertEquals(pages, dots.getChildCount());
        slider.setCurrentItem(1);
        assertEquals(R.drawable.nonactive_dot, drawableRes((ImageView) dots.getChildAt(0)));
        assertEquals(R.drawable.active_dot, drawableRes((ImageView) dots.getChildAt(1)));
        slider.setCurrentItem(0);
        assertEquals(R.drawable.active_dot, drawableRes((ImageView) dots.getChildAt(0)));
        assertEquals(R.drawable.nonactive_dot, drawableRes((ImageView) dots.getChildAt(1)));

        // Timer threads are counted before teardown, and the count must drop after the activity is
        // destroyed.
        long timers = timers();
        screen.pause().stop().destroy();
        waitFor(() -> timers() < timers); // the slides' timer ends with their view

        ReflectionHelpers.setField(ReflectionHelpers.getField(server, "data"), "sliders", new JsonArray());
        MainActivity noSlides = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // With no slides, no dots are added.
        assertEquals(0, ((LinearLayout) noSlides.findViewById(R.id.SliderDots)).getChildCount());
    }

    private static long timers() {
        // Counts live threads named like java.util.Timer's default threads, "Timer-" followed by a
        // number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void offlineShowsTheFiveBuiltInContinentsWithBundledImages() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the home screen use its built-in list.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView continents = list(activity, R.id.contRecyler);
        assertEquals(5, continents.getAdapter().getItemCount());
        ImageView image = continents.getChildAt(0).findViewById(R.id.conImage);
        // The first built-in row uses the bundled africa drawable rather than a downloaded image.
        assertEquals(R.drawable.africa, drawableRes(image));
    }
}
