/*
 * Checks the drawer, toolbar and share entries of each activity by turning every click into a
 * string that can be compared. open reports a started activity as "ShortName which_fragment
 * openCountryId". If nothing started, it reports the newest fragment as "SimpleName continent".
 * assertDrawer walks NAV in order against expected strings and checks the home entry last.
 * assertToolbar checks that settings opens the drawer, where the bell and account lead, and what
 * back does.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.activities.MainActivity;
import lormetia.touristmaps.activities.MapsActivity;
import lormetia.touristmaps.activities.ServiceActivity;

/** Sharing the app, and the drawer and toolbar of each activity. */
public class DrawerAndToolbarTest extends TestHost {

    /**
     * The order here must match the usual and given arrays in assertDrawer index by index. The
     * home entry is not in this list; assertDrawer checks it on its own.
     */
    private static final int[] NAV = {R.id.navigationMore, R.id.navigationAfrica, R.id.navigationAsia,
            R.id.navigationOuroba, R.id.navigationAmrica, R.id.navigationKhalig, R.id.navigationCall,
            R.id.navigationAbout, R.id.navigationLogout};
    /**
     * Extras MapsActivity is started with in these tests.
     */
    private static final Intent MAP = new Intent().putExtra("id", 1).putExtra("country_name", "مصر");
    /**
     * Opens CountryActivity on its CountryFragment, so its drawer swaps fragments in place.
     */
    private static final Intent AFRICA = new Intent().putExtra("which_fragment", "CountryFragment")
            .putExtra("openCountryName", "أفريقيا");
    /**
     * Written in open's format. HOME reads "null" because MainActivity is started with no
     * which_fragment extra, and concatenating a null string gives "null".
     */
    private static final String PROFILE = "CountryActivity ProfileFragment 0", HOME = "MainActivity null 0";

    private static <T extends AppCompatActivity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Clearing here keeps open from reading this start-up intent as the result of a later
        // click.
        shadowOf(activity).clearNextStartedActivities(); // the map's permission request
        return activity;
    }

    /** Clicks; tells the started screen and its extras, else the newest fragment. */
    private static String open(AppCompatActivity activity, View view) {
        if (view != null) {
            view.performClick();
        }
        // Running the main looper lets posted clicks and fragment transactions finish before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // For example, ".activities.ServiceActivity" with no extras becomes "ServiceActivity
            // null 0".
            return next.getComponent().getShortClassName().replace(".activities.", "") + " "
                    + next.getStringExtra("which_fragment") + " " + next.getIntExtra("openCountryId", 0);
        }
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // An empty result is what ServiceActivity's own "more" entry must give.
        if (shown.isEmpty()) {
            return "";
        }
        Fragment last = shown.get(shown.size() - 1);
        // A fragment without arguments reports continent 0.
        return last.getClass().getSimpleName() + " " + (last.getArguments() == null ? 0 : last.getArguments().getInt("continent"));
    }

    private static View nav(AppCompatActivity activity, int id) {
        // The entries are views inside the navigation view's header, not menu items.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    private static boolean menu(AppCompatActivity activity, int item) {
        // On MapsActivity the items belong to the options menu. The other activities hold them in
        // the toolbar's menu.
        if (activity instanceof MapsActivity) {
            shadowOf(activity).clickMenuItem(item);
        } else {
            ((Toolbar) activity.findViewById(R.id.my_awesome_toolbar)).getMenu().performIdentifierAction(item, 0);
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // A second of idling runs the slide animation. computeScroll then settles its last frame
        // so the open state is final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the slide
        shadowOf(Looper.getMainLooper()).idle();
        // Reports whether the end-side drawer is open. Passing Menu.NONE performs no item and only
        // reads this state.
        return drawer.isDrawerOpen(Gravity.END);
    }

    /** Drawer entries: the given screens, else the usual ones; home last. */
    private static void assertDrawer(AppCompatActivity activity, String home, String... given) {
        // For example, c + 1 gives "CountryActivity CountryFragment 1".
        String c = "CountryActivity CountryFragment ";
        String[] usual = {"ServiceActivity null 0", c + 1, c + 2, c + 3, c + 4, c + 5, "CountryActivity ContactUs 0",
                "CountryActivity AboutUsFragment 0", PROFILE};
        for (int i = 0; i < NAV.length; i++) {
            // given replaces only as many leading entries as it holds. A one-element given, as for
            // ServiceActivity, changes only NAV[0].
            assertEquals(given.length > i ? given[i] : usual[i], open(activity, nav(activity, NAV[i])));
        }
        assertEquals(home, open(activity, nav(activity, R.id.navigationMain)));
    }

    /**
     * The share icon, the drawer's share entry and the profile's share button must each start a
     * chooser. The wrapped intent's text must end with the store link.
     */
    @Test
    public void shareIconDrawerAndProfileOfferTheStoreLink() {
        MainActivity main = start(MainActivity.class, null);
        CountryActivity profile = open(CountryActivity.class, "ProfileFragment");
        for (View share : new View[]{main.findViewById(R.id.shareIcon), nav(main, R.id.navigationShare),
                profile.findViewById(R.id.shareApp)}) {
            share.performClick();
            // All three choosers are read through main's shadow, including the one from the
            // profile screen.
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                    .endsWith("https://play.google.com/store/apps/details?id=lormetia.touristmaps"));
        }
    }

    private static void assertToolbar(AppCompatActivity activity, String bell, String account) {
        // The settings item must leave the drawer open.
        assertTrue(menu(activity, R.id.menu_main_setting));
        assertEquals(bell, open(activity, activity.findViewById(R.id.notificationIcon)));
        menu(activity, R.id.menu_main_login);
        // Login is chosen from the menu, with no view clicked, so open only reads what that choice
        // started or showed.
        assertEquals(account, open(activity, null));
        View back = activity.findViewById(R.id.backIcon);
        // Only some screens have a back icon. Where there is one, tapping it must finish the
        // activity.
        if (back != null) {
            back.performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void eachActivitysDrawerAndToolbarOpenTheirScreens() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Logging in through the home screen's own menu makes the bell and account targets the
        // logged-in ones checked below.
        menu(main, R.id.menu_main_login);
        logIn("ahmed", "ahmed123");
        waitFor(UserSession::isLoggedIn);
        String bell = "CountryActivity NotificationFragment 0";
        assertToolbar(main, bell, PROFILE);
        assertDrawer(main, "ContinentFragment 0");

        // CountryActivity shows its toolbar targets in place, so the expected strings name
        // fragments, not activities.
        CountryActivity country = start(CountryActivity.class, AFRICA);
        assertToolbar(country, "NotificationFragment 0", "ProfileFragment 0");
        MapsActivity maps = start(MapsActivity.class, MAP);
        String c = "CountryFragment ";
        // Every drawer entry but home swaps a fragment here. ServiceActivity is still started as
        // an activity.
        assertDrawer(country, HOME, "ServiceActivity null 0", c + 1, c + 2, c + 3, c + 4, c + 5,
                "ContactUsFragment 0", "AboutUsFragment 0", "ProfileFragment 0");

        ServiceActivity service = start(ServiceActivity.class, null);
        assertToolbar(service, bell, PROFILE);
        // Only the first entry is overridden, because "more" opens the screen already shown.
        assertDrawer(service, HOME, ""); // "more" is this screen

        // On MapsActivity the up arrow finishes the screen. Its drawer entries are then walked
        // against the usual targets.
        assertTrue(menu(maps, R.id.menu_main_setting));
        menu(maps, android.R.id.home); // the up arrow
        assertTrue(maps.isFinishing());
        assertDrawer(maps, HOME);
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        for (AppCompatActivity activity : new AppCompatActivity[]{start(MainActivity.class, null),
                start(ServiceActivity.class, null)}) {
            // The first back press must close the drawer without finishing. Only the second press
            // may leave.
            assertTrue(menu(activity, R.id.menu_main_setting));
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            assertFalse(menu(activity, Menu.NONE)); // the drawer has closed
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void offlineEntriesToastForData() throws Exception {
        // With no active network, every entry that needs data must toast and start nothing.
        shadowOf((ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class, null);
        // The three entries are the first continent row, the home drawer's About entry and the map
        // screen's About entry.
        for (View entry : new View[]{list(main, R.id.contRecyler).getChildAt(0), nav(main, R.id.navigationAbout),
                nav(start(MapsActivity.class, MAP), R.id.navigationAbout)}) {
            // Resetting makes the latest toast the one this click produced.
            ShadowToast.reset();
            entry.performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals("من فضلك فعل خدمة البيانات اولا ", ShadowToast.getTextOfLatestToast());
        }
    }
}
