package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.fragments.ProfileFragment;
import lormetia.touristmaps.model.Place;

/** Job 20: add a place, from the profile. */
@RunWith(RobolectricTestRunner.class)
public class AddPlaceTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    /** Picks the item at the position in the popup list shown last (a popup menu or a list popup). */
    static void pickFromPopup(int position) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AdapterView<?> list = content instanceof AdapterView ? (AdapterView<?>) content
                : (AdapterView<?>) ((ViewGroup) content).getChildAt(0);
        list.performItemClick(null, position, position);
    }

    static GoogleMap map(CountryActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** In the dialog shown last: continent Africa, country Egypt, then "open the map". */
    static void chooseEgyptAndOpenTheMap() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestHost.waitFor(() -> dialog.findViewById(R.id.countentSelect).hasOnClickListeners());
        dialog.findViewById(R.id.countentSelect).performClick();
        pickFromPopup(0); // Africa
        TestHost.waitFor(() -> dialog.findViewById(R.id.countrySelect).hasOnClickListeners());
        dialog.findViewById(R.id.countrySelect).performClick();
        pickFromPopup(0); // Egypt
        assertEquals("مصر", ((TextView) dialog.findViewById(R.id.countrySelect)).getText().toString());
        dialog.findViewById(R.id.openMap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ViewGroup openPicker(CountryActivity activity) {
        activity.findViewById(R.id.addImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TedBottomPicker")).getView();
    }

    static Place uploadAndReadBack(CountryActivity activity) throws Exception {
        activity.findViewById(R.id.upload).performClick();
        TestHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.countryContainer) instanceof ProfileFragment);
        assertEquals("تم رفع المكان بنجاح وفى انتظار الموافقة عليه للاضافة ", ShadowToast.getTextOfLatestToast());
        return ApiService.retrofit.create(ApiService.class).findPlace(24).execute().body().getData();
    }

    @Test
    public void profileAddPlaceUploadsTheTappedPointFormAndImages() throws Exception {
        FavoritesTest.logIn("ahmed", "ahmed123");
        CountryActivity activity = FavoritesTest.open("ProfileFragment");
        activity.findViewById(R.id.addPlace).performClick();
        chooseEgyptAndOpenTheMap();

        GoogleMap map = map(activity);
        CameraPosition camera = map.getCameraPosition();
        assertEquals(29.9792, camera.target.latitude, 1e-9);
        assertEquals(7, camera.zoom, 0);
        MapView mapView = activity.findViewById(R.id.mapView);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                mapView.getWidth() / 2f + 40, mapView.getHeight() / 2f, 0));
        String point = ((TextView) activity.findViewById(R.id.setLocation)).getText().toString();
        String[] tapped = point.split(" "); // 40 pixels east of the camera at zoom 7
        assertEquals(29.9792, Double.parseDouble(tapped[0]), 1e-6);
        assertEquals(31.5737, Double.parseDouble(tapped[1]), 1e-3);

        ((EditText) activity.findViewById(R.id.locName)).setText("متحف الفن");
        ((EditText) activity.findViewById(R.id.locTitle)).setText("وسط البلد");
        ((EditText) activity.findViewById(R.id.description)).setText("متحف جديد");
        activity.findViewById(R.id.locType).performClick();
        pickFromPopup(4); // فنادق
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loclink).getVisibility());
        ((EditText) activity.findViewById(R.id.loclink)).setText("https://booking.example/art");

        ViewGroup picker = openPicker(activity);
        AdapterView<?> grid = (AdapterView<?>) picker.getChildAt(0);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.getChildAt(1).performClick();
        assertEquals(" تم أختيار عدد : 2 صور", ((TextView) activity.findViewById(R.id.addImage)).getText().toString());

        Place place = uploadAndReadBack(activity);
        assertEquals("متحف الفن", place.getName());
        assertEquals("وسط البلد", place.getAddress());
        assertEquals(4, place.getCategory().getId());
        assertEquals("https://booking.example/art", place.getBookingUrl());
        assertEquals(2, place.getImages().size());
        assertEquals(point, place.getLat() + " " + place.getLon());
    }

    @Test
    @Config(shadows = GeocoderShadow.class)
    public void myMapSearchSetsThePointAndOneImageGetsTheMinCountText() throws Exception {
        GeocoderShadow.put("الأقصر", 25.6872, 32.6396);
        FavoritesTest.logIn("sara", "sara1234");
        Intent myMap = new Intent(MyApplication.getContext(), CountryActivity.class)
                .putExtra("which_fragment", "ProfileFragment").putExtra("open_my_map", "OpenMap");
        CountryActivity activity = Robolectric.buildActivity(CountryActivity.class, myMap).setup().get();
        chooseEgyptAndOpenTheMap();
        EditText search = (EditText) activity.getFragmentManager().findFragmentById(R.id.search_place_fragment).getView();
        search.setText("الأقصر");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(32.6396, camera.target.longitude, 1e-9);
        assertEquals(15, camera.zoom, 0);
        assertEquals("25.6872 32.6396", ((TextView) activity.findViewById(R.id.setLocation)).getText().toString());

        ViewGroup picker = openPicker(activity);
        ((AdapterView<?>) picker.getChildAt(0)).performItemClick(null, 0, 0);
        picker.getChildAt(1).performClick();
        assertEquals("اختار صورتين على الاقل", ShadowToast.getTextOfLatestToast());
        assertEquals("اضافة صور", ((TextView) activity.findViewById(R.id.addImage)).getText().toString());

        ((EditText) activity.findViewById(R.id.locName)).setText("معبد الكرنك");
        Place place = uploadAndReadBack(activity);
        assertEquals("25.6872", place.getLat());
        assertEquals("32.6396", place.getLon());
        assertEquals(1, place.getCategory().getId());
    }
}
