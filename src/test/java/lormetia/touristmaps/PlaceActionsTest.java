package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import lormetia.touristmaps.activities.MapsActivity;

/** Jobs 6, 7, 8: rating, commenting on and adding to favourites an opened place of Egypt's map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class PlaceActionsTest {

    private MapsActivity activity;
    private final GoogleMap[] map = new GoogleMap[1];

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        GeocoderShadow.put("مصر", 26.8, 30.8);
        Intent intent = new Intent(MyApplication.getContext(), MapsActivity.class)
                .putExtra("id", 1).putExtra("country_name", "مصر").putExtra("country_desc", "أرض الحضارات");
        activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestHost.waitFor(() -> map[0] != null && activity.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View viewWithText(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private void logIn() throws Exception {
        activity.findViewById(R.id.navigationLogout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEmail)).setText("ahmed");
        ((EditText) dialog.findViewById(R.id.etPassword)).setText("ahmed123");
        dialog.findViewById(R.id.btnLogin).performClick();
        TestHost.waitFor(UserSession::isLoggedIn);
    }

    /** Taps the place's marker (camera on it, so it is at the map's middle), then "more details". */
    private void openPlace(double lat, double lng, String name) throws Exception {
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 21));
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        TestHost.waitFor(() -> name.equals(text(R.id.textView)));
        ((TextView) activity.findViewById(R.id.textView1)).setText("");
        viewWithText("المزيد من التفاصيل").performClick();
        TestHost.waitFor(() -> name.equals(text(R.id.textView1)));
    }

    private void touchStars(float share) {
        RatingBar bar = activity.findViewById(R.id.ratingPlace);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * share, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() * share, 5, 0));
    }

    @Test
    public void ratingSendsTheStarsAndReloadsTheDetails() throws Exception {
        logIn();
        openPlace(29.9792, 31.1342, "أهرامات الجيزة");
        assertEquals("(4.5)", text(R.id.ratingText1));
        RatingBar own = activity.findViewById(R.id.ratingPlace);
        assertEquals(5f, own.getRating(), 0);

        touchStars(0.5f);
        TestHost.waitFor(() -> "(3.5)".equals(text(R.id.ratingText1)));
        assertEquals("تم التقيم بنجاح ", ShadowToast.getTextOfLatestToast());
        assertEquals(3f, own.getRating(), 0);
    }

    @Test
    public void commentingChecksTheTextThenListsTheComment() throws Exception {
        logIn();
        openPlace(30.0477, 31.2623, "مقهى الفيشاوي");
        RecyclerView comments = activity.findViewById(R.id.commentRecycler);
        assertEquals(View.INVISIBLE, comments.getVisibility());
        Button send = (Button) viewWithText("اضافة تعليق");
        send.performClick();
        assertEquals("اكتب التعليق اولا ", ShadowToast.getTextOfLatestToast());

        EditText field = activity.findViewById(R.id.commentText);
        field.setText("قهوة ممتازة");
        send.performClick();
        TestHost.waitFor(() -> comments.getVisibility() == View.VISIBLE);
        assertEquals("تم نشر التعليق بنجاح", ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getText().toString());
        assertEquals(1, comments.getAdapter().getItemCount());
        comments.measure(0, 0);
        comments.layout(0, 0, 1000, 1000);
        View row = comments.getChildAt(0);
        assertEquals("قهوة ممتازة", ((TextView) row.findViewById(R.id.comment)).getText().toString());
        assertEquals("أحمد علي", ((TextView) row.findViewById(R.id.commentUserName)).getText().toString());
    }

    @Test
    public void addingToFavouritesChangesTheButtonOnceOnly() throws Exception {
        logIn();
        openPlace(30.0477, 31.2623, "مقهى الفيشاوي");
        Button add = activity.findViewById(R.id.addToFav);
        assertEquals("اضافة الى المفضلة ", add.getText().toString());
        add.performClick();
        TestHost.waitFor(() -> "مضاف الى المفضلة".equals(add.getText().toString()));
        assertEquals("تم اضافته الى المفضلة ", ShadowToast.getTextOfLatestToast());

        openPlace(29.9792, 31.1342, "أهرامات الجيزة");
        add.performClick();
        assertEquals("تم اضافته الى المفضلة من قبل", ShadowToast.getTextOfLatestToast());
        assertEquals("مضاف الى المفضلة", add.getText().toString());
    }

    @Test
    public void rateAndCommentWithAnExpiredTokenClearTheSessionAndAskToLogIn() throws Exception {
        logIn();
        openPlace(29.9792, 31.1342, "أهرامات الجيزة");
        MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE).edit()
                .putString("user_server_token", "expired").commit();
        Dialog before = ShadowDialog.getLatestDialog();

        touchStars(0.5f);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertFalse(UserSession.isLoggedIn());
        assertEquals("يجب عليك تسجيل الدخول من جديد", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Dialog rateDialog = ShadowDialog.getLatestDialog();
        rateDialog.dismiss();

        ((EditText) activity.findViewById(R.id.commentText)).setText("تعليق");
        viewWithText("اضافة تعليق").performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != rateDialog);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.etEmail).isShown());
        assertEquals("(4.5)", text(R.id.ratingText1));
    }
}
