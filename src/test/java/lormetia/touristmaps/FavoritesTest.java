/*
 * Checks the favourites screen reached from the profile. ahmed's stored places are listed, and
 * tapping one opens MapsActivity at that place. A new account made with signUp shows the
 * empty-list text. After the server restarts, the stored token is rejected, which logs the user
 * out and returns to MainActivity. text turns each field into a plain-text part for the signup
 * call.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.activities.MainActivity;
import lormetia.touristmaps.activities.MapsActivity;
import lormetia.touristmaps.api.ApiService;

/** My favourites, from the profile. */
public class FavoritesTest extends TestHost {

    /** A new account on the stand-in, made through the app's signup call; returns its name. */
    static String signUp(String name) throws Exception {
        ApiService api = ApiService.retrofit.create(ApiService.class);
        // Seven text parts in the call's order. Both password parts are name + "1234", so
        // signUp("nour") pairs with the "nour1234" login below.
        assertTrue(api.signUp(text(name), text("+20100"), text(name + "@example.com"), text(name),
                text(name + "1234"), text(name + "1234"), text("x")).execute().isSuccessful());
        // Returning the name lets the call be written inline inside a login.
        return name;
    }

    static RequestBody text(String value) {
        // Every part is sent as text/plain.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    @Test
    public void profileFavouritesListsThePlacesAndOpensTheTappedOneOnTheMap() throws Exception {
        logInAtHome("ahmed", "ahmed123");
        CountryActivity activity = open(CountryActivity.class, "ProfileFragment");
        activity.findViewById(R.id.myFavorite).performClick();
        RecyclerView list = list(activity, R.id.favoriteRecyler);
        assertEquals("مفضلتى", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // Counted from the adapter, not from attached rows, so the whole list is checked.
        assertEquals(2, list.getAdapter().getItemCount());
        View eiffel = list.getChildAt(1);
        assertEquals("برج إيفل", ((TextView) eiffel.findViewById(R.id.favTitle)).getText().toString());
        // The rating is shown in parentheses with one decimal.
        assertEquals("(4.0)", ((TextView) eiffel.findViewById(R.id.ratingText)).getText().toString());

        eiffel.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(9, map.getIntExtra("id", 0));
        // The map gets both the country id and the place id, and the coordinates arrive as
        // strings.
        assertEquals(12, map.getIntExtra("placeId", 0));
        assertEquals("48.8584", map.getStringExtra("latitude"));
        assertEquals("2.2945", map.getStringExtra("longitude"));
        // This extra tells the map which control to open for the place.
        assertEquals("openPlaceDesc", map.getStringExtra("openButtom1"));
    }

    @Test
    public void noFavouritesShowsTheAddTextAndARejectedTokenLogsOut() throws Exception {
        logInAtHome(signUp("nour"), "nour1234");
        // With the signup extra set to 3, CountryActivity opens on the favourites list, as the
        // noData text below shows.
        Intent fromMap = new Intent(MyApplication.getContext(), CountryActivity.class).putExtra("signup", 3);
        CountryActivity activity = Robolectric.buildActivity(CountryActivity.class, fromMap).setup().get();
        // The list loads asynchronously, so the test waits for the empty text instead of checking
        // at once.
        waitFor(() -> noData(activity).getVisibility() == View.VISIBLE);
        assertEquals("اضف اى مكان للمفضلة حتى يظهر هنا  ", noData(activity).getText().toString());

        start(); // a new server: the stored token is unknown to it
        CountryActivity again = Robolectric.buildActivity(CountryActivity.class, fromMap).setup().get();
        // A rejected token makes the screen finish on its own, so the test waits for that.
        waitFor(() -> again.isFinishing());
        assertEquals("يجب عليك تسجيل الدخول من جديد", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());
        // After logout the next started screen must be MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The empty-list text view in the favourites screen.
     */
    static TextView noData(CountryActivity activity) {
        return activity.findViewById(R.id.noData);
    }
}
