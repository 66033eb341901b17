/*
 * Robolectric tests that drive the add-place flow end to end. Each test logs in, opens the
 * profile, picks a continent and a country in the dialog, sets a point on the map, fills the form,
 * chooses images and uploads, then reads the stored place back from the server. The static helpers
 * must run in that order: chooseEgyptAndOpenTheMap needs the dialog raised by the addPlace button
 * or the open_my_map extra, openPicker needs the form, and uploadAndReadBack waits for the profile
 * screen before it queries. Along the way the tests also cover an upload that fails after the user
 * leaves, a failed country load, an upload with no point, and too few images.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.WindowManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.fragments.ProfileFragment;
import lormetia.touristmaps.model.Place;

/** Add a place, from the profile. */
public class AddPlaceTest extends TestHost {

    /** Picks the item at the position in the popup list shown last (a popup menu or a list popup). */
    static void pickFromPopup(int position) {
        // The most recent popup window registered with the application shadow is the one the
        // caller just opened.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Depending on the popup kind, the list is either the content view itself or its first
        // child.
        AdapterView<?> list = content instanceof AdapterView ? (AdapterView<?>) content
                : (AdapterView<?>) ((ViewGroup) content).getChildAt(0);
        // A null view with the position as id fires the list's item listener as if that row were
        // tapped.
        list.performItemClick(null, position, position);
    }

    /** In the dialog shown last: continent Africa, country Egypt, then "open the map". */
    static void chooseEgyptAndOpenTheMap() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking before a listener is attached would do nothing, so the helper polls until the
        // button has one.
        waitFor(() -> dialog.findViewById(R.id.countentSelect).hasOnClickListeners());
        dialog.findViewById(R.id.countentSelect).performClick();
        pickFromPopup(0); // Africa
        waitFor(() -> dialog.findViewById(R.id.countrySelect).hasOnClickListeners());
        dialog.findViewById(R.id.countrySelect).performClick();
        pickFromPopup(0); // Egypt
        // Checks that the country choice reached the button before the map is opened.
        assertEquals("مصر", ((TextView) dialog.findViewById(R.id.countrySelect)).getText().toString());
        dialog.findViewById(R.id.openMap).performClick();
        // Running the main looper's queued tasks lets the screen opened by the openMap click come
        // up before the caller looks for its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ViewGroup openPicker(CountryActivity activity) throws Exception {
        // Reuses the picker helper from SignUpTest, opened from the form's addImage button.
        return SignUpTest.openPicker(activity.findViewById(R.id.addImage), activity.getSupportFragmentManager());
    }

    static Place uploadAndReadBack(CountryActivity activity) throws Exception {
        activity.findViewById(R.id.upload).performClick();
        // The profile fragment replacing the form marks a finished upload; only after that is the
        // toast checked.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.countryContainer) instanceof ProfileFragment);
        assertEquals("تم رفع المكان بنجاح وفى انتظار الموافقة عليه للاضافة ", ShadowToast.getTextOfLatestToast());
        // Reads place 24 back with a blocking execute(), so the assertions see what the server
        // stored rather than what the form showed.
        return ApiService.retrofit.create(ApiService.class).findPlace(24).execute().body().getData();
    }

    @Test
    public void profileAddPlaceUploadsTheTappedPointFormAndImages() throws Exception {
        logInAtHome("ahmed", "ahmed123");
        // The controller is kept so the later leave call can take the activity away mid-upload.
        ActivityController<CountryActivity> screen = started(CountryActivity.class, "ProfileFragment");
        CountryActivity activity = screen.get();
        activity.findViewById(R.id.addPlace).performClick();
        chooseEgyptAndOpenTheMap();

        // Choosing the country centres the camera on fixed coordinates at zoom 7 before any tap.
        CameraPosition camera = MapTest.map(activity.findViewById(R.id.mapView)).getCameraPosition();
        assertEquals(29.9792, camera.target.latitude, 1e-9);
        assertEquals(7, camera.zoom, 0);
        MapView mapView = activity.findViewById(R.id.mapView);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP event 40 pixels right of the view's centre serves as the tap, with y
        // kept at the centre.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                mapView.getWidth() / 2f + 40, mapView.getHeight() / 2f, 0));
        String point = ((TextView) activity.findViewById(R.id.setLocation)).getText().toString();
        String[] tapped = point.split(" "); // 40 pixels east of the camera at zoom 7
        // The tap lies on the camera's row, so latitude matches to 1e-6 while only longitude
        // moves, checked with the looser 1e-3 tolerance.
        assertEquals(29.9792, Double.parseDouble(tapped[0]), 1e-6);
        assertEquals(31.5737, Double.parseDouble(tapped[1]), 1e-3);

        ((EditText) activity.findViewById(R.id.locName)).setText("متحف الفن");
        ((EditText) activity.findViewById(R.id.locTitle)).setText("وسط البلد");
        ((EditText) activity.findViewById(R.id.description)).setText("متحف جديد");
        // Position 4 in the type popup is the category whose id 4 is checked after upload, and
        // choosing it must reveal the booking link field.
        activity.findViewById(R.id.locType).performClick();
        pickFromPopup(4); // فنادق
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loclink).getVisibility());
        ((EditText) activity.findViewById(R.id.loclink)).setText("https://booking.example/art");

        ViewGroup picker = openPicker(activity);
        AdapterView<?> grid = (AdapterView<?>) picker.getChildAt(0);
        // Two grid taps select two images, and the picker's second child confirms the choice; the
        // label then reports the count.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.getChildAt(1).performClick();
        assertEquals(" تم أختيار عدد : 2 صور", ((TextView) activity.findViewById(R.id.addImage)).getText().toString());

        // Every form field, the chosen category, both images and the exact point text must come
        // back from the server unchanged.
        Place place = uploadAndReadBack(activity);
        assertEquals("متحف الفن", place.getName());
        assertEquals("وسط البلد", place.getAddress());
        assertEquals(4, place.getCategory().getId());
        assertEquals("https://booking.example/art", place.getBookingUrl());
        assertEquals(2, place.getImages().size());
        assertEquals(point, place.getLat() + " " + place.getLon());

        // A second upload starts and the activity is left while it runs; the error toast is still
        // expected once the upload fails.
        activity.findViewById(R.id.addPlace).performClick();
        chooseEgyptAndOpenTheMap();
        leave(() -> { // the upload fails after the user has left
            activity.findViewById(R.id.upload).performClick();
            return screen;
        });
        assertEquals("حدث خطا بالسيرفر", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myMapSearchSetsThePointAndOneImageGetsTheMinCountText() throws Exception {
        // The stubbed geocoder returns these coordinates for the search text used below.
        GeocoderShadow.put("الأقصر", 25.6872, 32.6396);
        logInAtHome("sara", "sara1234");
        // The extras start the activity on the profile screen in the my-map flow, whose dialog the
        // test then drives without the addPlace button.
        Intent myMap = new Intent(MyApplication.getContext(), CountryActivity.class)
                .putExtra("which_fragment", "ProfileFragment").putExtra("open_my_map", "OpenMap");
        CountryActivity activity = Robolectric.buildActivity(CountryActivity.class, myMap).setup().get();
        // Reflection reaches the fake server's country data; nulling it makes the next country
        // request fail, and it is restored once the failure has been checked.
        Object data = ReflectionHelpers.getField(server, "data");
        Object countries = ReflectionHelpers.getField(data, "countries");
        ReflectionHelpers.setField(data, "countries", null); // the server fails on the continent's countries
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.countentSelect).hasOnClickListeners());
        ShadowDialog.getLatestDialog().findViewById(R.id.countentSelect).performClick();
        pickFromPopup(0);
        waitFor(() -> "حدث خطا فى تحميل البيانات من فضلك حاول مرة ثانية ".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed load the window must not keep FLAG_NOT_TOUCHABLE, otherwise the user
        // could not retry.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ReflectionHelpers.setField(data, "countries", countries);
        chooseEgyptAndOpenTheMap();
        ((EditText) activity.findViewById(R.id.locName)).setText("معبد الكرنك");
        // Waiting for the exact toast proves the upload was refused before any point was set.
        activity.findViewById(R.id.upload).performClick(); // no point yet: refused, nothing stored
        waitFor(() -> "حدد موقع المكان على الخريطة".equals(ShadowToast.getTextOfLatestToast()));
        // The search alone moves the camera to the geocoded point at zoom 15 and fills the point
        // label, with no tap needed.
        MapTest.search(activity, R.id.search_place_fragment, "الأقصر");
        CameraPosition camera = MapTest.map(activity.findViewById(R.id.mapView)).getCameraPosition();
        assertEquals(32.6396, camera.target.longitude, 1e-9);
        assertEquals(15, camera.zoom, 0);
        assertEquals("25.6872 32.6396", ((TextView) activity.findViewById(R.id.setLocation)).getText().toString());

        // Only one image is picked, so confirming shows a refusal toast and the label keeps its
        // default text; the picker needs at least two.
        ViewGroup picker = openPicker(activity);
        ((AdapterView<?>) picker.getChildAt(0)).performItemClick(null, 0, 0);
        picker.getChildAt(1).performClick();
        assertEquals("اختار صورتين على الاقل", ShadowToast.getTextOfLatestToast());
        assertEquals("اضافة صور", ((TextView) activity.findViewById(R.id.addImage)).getText().toString());

        // No type was chosen in this test, and the stored category id comes back as 1.
        Place place = uploadAndReadBack(activity);
        assertEquals("25.6872", place.getLat());
        assertEquals("32.6396", place.getLon());
        assertEquals(1, place.getCategory().getId());
        GoogleMap map = MapTest.map(MapTest.open(1, "مصر").findViewById(R.id.map));
        // Markers arrive asynchronously, so the test waits for the first one before expecting
        // exactly five.
        waitFor(() -> MapTest.markers(map).size() > 0);
        assertEquals(5, MapTest.markers(map).size());
    }
}
