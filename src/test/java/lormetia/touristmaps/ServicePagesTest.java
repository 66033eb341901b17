/*
 * Opens each service page in ServicePages or CountryActivity through TestHost.open with a
 * which_fragment extra. It waits for the server's data to fill the views, then checks titles, list
 * rows and the links that rows and icons open. Links are read from the ACTION_VIEW intent that
 * Robolectric records for the activity, via tap. Some tests steer the server: holding its lock
 * delays answers, leave destroys the screen before any answer, and one test empties the seeded
 * embassies through reflection.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.activities.ServicePages;

/** About us, tour guide, offers and embassies, as more services and the drawer open them. */
public class ServicePagesTest extends TestHost {

    /**
     * Each test sets this before calling tap or title, since both read from it.
     */
    private AppCompatActivity activity;

    private static String text(RecyclerView list, int row, int id) {
        // getChildAt indexes laid-out children, which TestHost.list makes exist, so row is a child
        // index among the bound views.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Taps a view and returns the link of the intent it started. */
    private String tap(View view) {
        view.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // If the tap started nothing, started is null and this line throws NullPointerException.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString().trim();
    }

    @Test
    public void aboutUsShowsTheTextAndEachIconOpensItsLink() throws Exception {
        synchronized (server) { // the links have not come yet
            activity = open(ServicePages.class, "AboutUsFragment");
            // A tap before the links arrive must start nothing; this is checked after the lock is
            // released.
            activity.findViewById(R.id.image1).performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView about = activity.findViewById(R.id.aboutUsText);
        View fifth = activity.findViewById(R.id.image5);
        // image5 becomes visible only once the links are applied, so its visibility marks the page
        // as loaded.
        waitFor(() -> about.length() > 0 && fifth.getVisibility() == View.VISIBLE);
        assertEquals("حول التطبيق", title());
        assertTrue(about.getText().toString().startsWith("تطبيق الخرائط السياحية دليلك في السفر"));
        assertEquals("https://touristmaps.example", tap(activity.findViewById(R.id.image1)));
        assertEquals("https://www.facebook.com/touristmaps", tap(activity.findViewById(R.id.image2)));
        assertEquals("https://www.youtube.com/touristmaps", tap(fifth));
    }

    @Test
    public void theFacebookLinkIsRewrittenForTheInstalledFacebookApp() throws Exception {
        activity = open(CountryActivity.class, "AboutUsFragment");
        View facebook = activity.findViewById(R.id.image2);
        // The wait is on image5 because the Facebook link is set only once the data has loaded.
        waitFor(() -> activity.findViewById(R.id.image5).getVisibility() == View.VISIBLE);
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        // The link is rewritten according to the installed Facebook app's versionCode at tap time:
        // reinstalling with a versionCode one lower gives a different form on the same view.
        app.versionCode = 3002850;
        shadowOf(MyApplication.getContext().getPackageManager()).installPackage(app);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/touristmaps", tap(facebook));
        app.versionCode = 3002849;
        shadowOf(MyApplication.getContext().getPackageManager()).installPackage(app);
        assertEquals("fb://page/touristmaps", tap(facebook));
    }

    @Test
    public void tourGuideListsTheBooksAndARowOpensItsLink() throws Exception {
        activity = open(ServicePages.class, "TourGuideFragment");
        RecyclerView books = list(activity, R.id.ambassadorRecycler);
        assertEquals("الدليل السياحى", title());
        // The seed has three books; the checks below use the second, at row 1.
        assertEquals(3, books.getAdapter().getItemCount());
        assertEquals("دليل إسطنبول", text(books, 1, R.id.serviceName));
        assertEquals("جولة في أحياء إسطنبول التاريخية", text(books, 1, R.id.serviceDesc));
        assertEquals("http://www.guides.example/istanbul/", tap(books.getChildAt(1)));
    }

    @Test
    public void anOfferOpensItsBannersAndABannerOpensTheOffersLink() throws Exception {
        activity = open(ServicePages.class, "OfferFragment");
        RecyclerView offers = list(activity, R.id.offerRecycler);
        assertEquals("العروض السياحية", title());
        assertEquals(2, offers.getAdapter().getItemCount());
        assertEquals("رحلات التزلج في جبال الألب", text(offers, 1, R.id.serviceDesc));
        // Tapping an offer replaces the page with its banners, retitled with the offer's name;
        // idling commits that transaction.
        offers.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("عروض الصيف", title());
        RecyclerView banners = list(activity, R.id.bannerRecycler);
        offers.getChildAt(1).performClick(); // a second offer's banners, then back to the first's
        shadowOf(Looper.getMainLooper()).idle();
        // Popping returns to the first offer's banner page, which the banners list read earlier
        // must now show again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(2, banners.getAdapter().getItemCount());
        assertEquals("رحلات نيلية بأسعار خاصة", text(banners, 1, R.id.bannerName));
        assertEquals("http://offers.example/summer/", tap(banners.getChildAt(1)));
    }

    @Test
    public void embassiesOpenTheirLinksWithHttpAddedWhenMissing() throws Exception {
        activity = open(ServicePages.class, "AmbassadorFragment");
        RecyclerView embassies = list(activity, R.id.ambassadorRecycler);
        assertEquals("سفارات الخليج", title());
        assertEquals(3, embassies.getAdapter().getItemCount());
        assertEquals("سفارة مصر في الرياض", text(embassies, 0, R.id.serviceName));
        assertEquals(View.GONE, activity.findViewById(R.id.noData).getVisibility());
        assertEquals("http://www.egyptembassy.example/", tap(embassies.getChildAt(0)));
        assertEquals("https://www.saudiembassy.example", tap(embassies.getChildAt(1)));
    }

    @Test
    public void aFailureAfterTheUserLeftOnlyToasts() throws Exception {
        for (String page : new String[]{"AmbassadorFragment", "TourGuideFragment"}) {
            // leave holds the server's lock while the page starts and destroys it before any
            // answer; the cancelled call still shows the error toast.
            leave(() -> started(ServicePages.class, page));
            assertEquals("حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void noEmbassiesShowTheNoDataText() throws Exception {
        // the stand-in's seed always has embassies: empty its list for this test
        ReflectionHelpers.setField(ReflectionHelpers.getField(server, "data"), "embassies", new JsonArray());

        // With an empty list the page shows noData and never sets an adapter on the list.
        activity = open(ServicePages.class, "AmbassadorFragment");
        View noData = activity.findViewById(R.id.noData);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertNull(((RecyclerView) activity.findViewById(R.id.ambassadorRecycler)).getAdapter());
    }
}
