/*
 * Tests what a tapped marker shows on Egypt's map: the short and long detail sheets, the comments,
 * which buttons each place category gets, and the intents those buttons start. tapMarker is how
 * every test picks a place: it centres the camera on the place and touches the middle of the map
 * view, so the marker at that point is the one hit. It then waits for the sheet title and drops
 * the intents started so far. propose adds places through the HTTP API as another user, so
 * categories with no link can be tested.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import lormetia.touristmaps.activities.MapsActivity;
import lormetia.touristmaps.api.ApiService;

/** A place's details from a marker tap, and its directions and links. */
public class PlaceDetailsTest extends TestHost {

    static String text(MapsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View withText(MapsActivity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The first view whose text matches is taken; when none matches, found.get(0) throws
        // IndexOutOfBoundsException and the test fails at once.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The user zooms in on the point and taps the marker drawn there, then waits for the details. */
    static void tapMarker(MapsActivity a, double lat, double lng, String name) throws Exception {
        View view = a.findViewById(R.id.map);
        GoogleMap map = MapTest.map(view);
        waitFor(() -> MapTest.markers(map).size() > 0);
        // Zoom 17 keeps close places apart at the centre; the hotel and the pyramids, for example,
        // are less than a kilometre apart, 0.0074 degrees of latitude.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17));
        // A single ACTION_UP at the view's centre is the tap on the marker now drawn there.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        waitFor(() -> text(a, R.id.textView).equals(name));
        // Clearing started intents leaves getNextStartedActivity with only what the buttons start
        // afterwards.
        shadowOf(a).clearNextStartedActivities();
    }

    @Test
    public void markerTapShowsThePlacesDetailsSheets() throws Exception {
        MapsActivity a = MapTest.open(1, "مصر");
        // fabbuttom opens the login dialog here, another entry point besides the toolbar and the
        // drawer.
        a.findViewById(R.id.fabbuttom).performClick();
        logIn("ahmed", "ahmed123");
        waitFor(UserSession::isLoggedIn);

        tapMarker(a, 29.9866, 31.1317, "فندق مينا هاوس");
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_sheet1).getVisibility());
        // The short sheet shows the average as 3.5 in brackets, while its bar shows 3; the
        // category label keeps a leading space.
        assertEquals("(3.5)", text(a, R.id.ratingText));
        assertEquals(3f, ((RatingBar) a.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals(" الفئة/ فنادق", text(a, R.id.type));

        withText(a, "المزيد من التفاصيل").performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_sheet2).getVisibility());
        assertEquals("فندق مينا هاوس", text(a, R.id.textView1));
        assertEquals("الجيزة , مصر", text(a, R.id.placeLocations));
        assertEquals("فندق عريق بإطلالة على الأهرامات", text(a, R.id.placeDesc));
        assertEquals("شارع الأهرام، الجيزة", text(a, R.id.placeLoc));
        // The linear layout holds one child per image of the place, two here.
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.linear)).getChildCount());
        // The long sheet's bar holds the logged-in user's own rating, 4, not the 3.5 average.
        assertEquals(4f, ((RatingBar) a.findViewById(R.id.ratingPlace)).getRating(), 0);
        RecyclerView comments = list(a, R.id.commentRecycler);
        View first = comments.getChildAt(0);
        assertEquals(1, comments.getAdapter().getItemCount());
        assertEquals("سارة محمد", ((TextView) first.findViewById(R.id.commentUserName)).getText().toString());
        assertEquals("الخدمة ممتازة والإطلالة مذهلة", ((TextView) first.findViewById(R.id.comment)).getText().toString());
        assertEquals(3f, ((RatingBar) first.findViewById(R.id.commentRate)).getRating(), 0);
        // A hotel gets the booking and directions buttons; the offers button is gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.fabBooking).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fabDirection).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.openOffers).getVisibility());
    }

    @Test
    public void directionsBookingAndShareStartIntentsWithThePlacesData() throws Exception {
        // Registering an activity that accepts google.navigation VIEW intents lets the directions
        // dialog find a maps app; no other navigation app is registered, which is how the
        // missing-app toast is reached.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, filter);
        MapsActivity a = MapTest.open(1, "مصر");
        tapMarker(a, 29.9866, 31.1317, "فندق مينا هاوس");

        a.findViewById(R.id.fabDirection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.googleMaps).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // The navigation URI is built from the place's coordinates as q=lat,lng.
        assertEquals("google.navigation:q=29.9866,31.1317", started.getDataString());
        assertEquals("com.google.android.apps.maps", started.getPackage());
        a.findViewById(R.id.fabDirection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wazeMaps).performClick();
        // When the other app cannot be found, nothing is started and a toast says so.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("تطبيق  Waze ويز غير موجود على جهازك من فضلك حمل التطبيق اولا", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.fabBooking).performClick();
        assertEquals("https://www.booking.com/hotel/eg/mena-house.html", shadowOf(a).getNextStartedActivity().getDataString());
        withText(a, "المزيد من التفاصيل").performClick();
        withText(a, "مشاركة الموقع").performClick();
        // Share wraps its ACTION_SEND intent in a chooser, so the real intent is read from
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is LatLng's own toString format.
        assertEquals("lat/lng: (29.9866,31.1317)", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Another user proposes a place of this type in Egypt, with no link. */
    static void propose(String token, int type, int lat) throws Exception {
        // The POST body is empty: every field goes in the query string, against the base URL from
        // the touristmaps.api system property, with the other user's bearer token.
        new OkHttpClient().newCall(new Request.Builder().header("Authorization", "Bearer " + token)
                .url(System.getProperty("touristmaps.api") + "addplace?name=P" + type + "&country_id=1&place_type_id=" + type + "&lat=" + lat + "&lon=33")
                .post(RequestBody.create(null, new byte[0])).build()).execute().close();
    }

    @Test
    public void buttonsFollowTheCategoryAndMissingLinksToast() throws Exception {
        // Logs in as the other user through the Retrofit API only to get a token for propose.
        String token = ApiService.retrofit.create(ApiService.class).login("sara", "sara1234", "x").execute()
                .body().getData().getAccessToken();
        // Types 4 and 5 go to latitudes 24 and 23, far from the Cairo places, so each is hit
        // alone; neither gets a link.
        propose(token, 4, 24);
        propose(token, 5, 23);
        MapsActivity a = MapTest.open(1, "مصر");

        tapMarker(a, 29.9792, 31.1342, "أهرامات الجيزة");
        // The pyramids are not a hotel: booking is hidden but keeps its space, and directions stay
        // shown.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fabBooking).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fabDirection).getVisibility());
        // Type 4 shows the booking button; with no link, a tap only toasts.
        tapMarker(a, 24, 33, "P4");
        a.findViewById(R.id.fabBooking).performClick();
        assertEquals("لا يوجد رابط للحجز لهذا الفندق حاليا", ShadowToast.getTextOfLatestToast());

        tapMarker(a, 30.0731, 31.3459, "عروض سيتي ستارز");
        // An offers place has no directions and no rating bar.
        assertEquals(View.GONE, a.findViewById(R.id.fabDirection).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.invisible2).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ratingBar1).getVisibility());
        a.findViewById(R.id.openOffers).performClick();
        assertEquals("https://citystars.example/offers", shadowOf(a).getNextStartedActivity().getDataString());
        // Type 5 has the offers button but no link, and its image row is hidden.
        tapMarker(a, 23, 33, "P5");
        a.findViewById(R.id.openOffers).performClick();
        assertEquals("لا يوجد رابط للعروض لهذا المكان حاليا", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.linear).getVisibility()); // P5 has no images

        // Going back to the hotel must show again the rating and images hidden for the previous
        // places, so each tap resets these views.
        tapMarker(a, 29.9866, 31.1317, "فندق مينا هاوس");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ratingBar1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ratingText1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear).getVisibility());
    }
}
