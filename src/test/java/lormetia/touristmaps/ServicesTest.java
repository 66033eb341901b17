/*
 * Checks the more-services screen, ServiceActivity, as the home screen's moreService button starts
 * it. setUp builds MainActivity, follows the intent it started, and waits until serviceRecyler has
 * its adapter and laid-out rows. tap clicks a row and returns the next started intent, or null
 * when the row started nothing. Rows 0, 1, 2 and 4 open ServicePages with a fragment, row 5 opens
 * a link, row 6 has no link, and row 3, the user's map, needs a session.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.activities.MainActivity;
import lormetia.touristmaps.activities.ServiceActivity;
import lormetia.touristmaps.activities.ServicePages;
import lormetia.touristmaps.fragments.ProfileFragment;

/** More services, the externalLinks list and what each row opens. */
public class ServicesTest extends TestHost {

    private ServiceActivity activity;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.moreService).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        // list waits for the server's rows, so every test starts with all seven rows present.
        rows = list(activity, R.id.serviceRecyler);
    }

    private Intent tap(int row) {
        rows.getChildAt(row).performClick();
        // getNextStartedActivity consumes the intent, so each tap returns only what that tap
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreServicesListsTheLinksAndEachSectionOpensItsScreen() {
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals("أحدث عروض السفر", ((TextView) rows.getChildAt(1).findViewById(R.id.serviceDesc)).getText());
        // at and screens pair by index: row 0 opens TourGuideFragment and row 4 opens
        // AboutUsFragment.
        int[] at = {0, 1, 2, 4};
        String[] screens = {"TourGuideFragment", "OfferFragment", "AmbassadorFragment", "AboutUsFragment"};
        for (int i = 0; i < at.length; i++) {
            Intent intent = tap(at[i]);
            assertEquals(ServicePages.class.getName(), intent.getComponent().getClassName());
            // Building the page shows which fragment the intent's extra selects.
            ServicePages page = Robolectric.buildActivity(ServicePages.class, intent).setup().get();
            assertEquals(screens[i], page.getSupportFragmentManager().findFragmentById(R.id.servicePagesContainer)
                    .getClass().getSimpleName());
        }
    }

    @Test
    public void plainRowsOpenTheirLinkOrToastAndMyMapNeedsALogin() {
        Intent link = tap(5);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.skyscanner.com", link.getDataString());
        // Row 6 has no link, so nothing starts and a toast says so.
        assertNull(tap(6));
        assertEquals("لا يوجد رابط ليتم فتحه الان", ShadowToast.getTextOfLatestToast());

        // Without a session, row 3 shows the login dialog instead of starting a screen.
        assertNull(tap(3));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnLogin).isShown());
        // Writing the user name and token directly is enough for the app to treat the user as
        // logged in, with no server round trip.
        prefs("User_Login").edit().putString("user_name", "ahmed").commit();
        prefs("User_Data").edit().putString("user_server_token", "token-ahmed").commit();
        Intent myMap = tap(3);
        // Row 3 finishes the services screen and starts CountryActivity with open_my_map, which
        // shows ProfileFragment and then the openMap dialog.
        assertTrue(activity.isFinishing());
        assertEquals("OpenMap", myMap.getStringExtra("open_my_map"));
        CountryActivity profile = Robolectric.buildActivity(CountryActivity.class, myMap).setup().get();
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.countryContainer) instanceof ProfileFragment);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.openMap).isShown());
    }
}
