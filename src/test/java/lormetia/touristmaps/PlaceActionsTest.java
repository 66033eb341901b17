/*
 * Checks the actions a logged-in user takes on a place opened from Egypt's map: rating through the
 * rating bar, posting a comment, adding to favourites, and what happens once the stored token has
 * expired. setUp logs in through the map's own dialog, so every test starts with a valid session.
 * openPlace reuses PlaceDetailsTest's marker tap and then presses more details to bring up the
 * full sheet. Results are read from the screen's views and its latest toast or dialog.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lormetia.touristmaps.activities.MapsActivity;

/** Rating, commenting on and adding to favourites an opened place of Egypt's map. */
public class PlaceActionsTest extends TestHost {

    private MapsActivity activity;

    /** Egypt's map, with ahmed logged in through the map's own login dialog. */
    @Before
    public void setUp() throws Exception {
        activity = MapTest.open(1, "مصر");
        activity.findViewById(R.id.navigationLogout).performClick();
        logIn("ahmed", "ahmed123");
        // Waiting for the session keeps later actions from running before a token exists.
        waitFor(UserSession::isLoggedIn);
    }

    private String text(int id) {
        return PlaceDetailsTest.text(activity, id);
    }

    /** Taps the place's marker, then "more details", and waits for the details it reloads. */
    private void openPlace(double lat, double lng, String name) throws Exception {
        PlaceDetailsTest.tapMarker(activity, lat, lng, name);
        ((TextView) activity.findViewById(R.id.textView1)).setText("");
        PlaceDetailsTest.withText(activity, "المزيد من التفاصيل").performClick();
        waitFor(() -> name.equals(text(R.id.textView1)));
    }

    /** Touches the middle of the user's rating bar (three of five stars). */
    private void touchStars() {
        RatingBar bar = activity.findViewById(R.id.ratingPlace);
        // A down and an up at the bar's horizontal middle land on the third of five stars; y = 5
        // only has to fall inside the bar.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5, 0));
    }

    @Test
    public void ratingSendsTheStarsAndReloadsTheDetails() throws Exception {
        openPlace(29.9792, 31.1342, "أهرامات الجيزة");
        // Before rating, the place's average reads 4.5 and the user's own bar shows an earlier 5.
        assertEquals("(4.5)", text(R.id.ratingText1));
        RatingBar own = activity.findViewById(R.id.ratingPlace);
        assertEquals(5f, own.getRating(), 0);

        touchStars();
        // The wait is on the average text, since it changes only through the reload that follows
        // the sent rating.
        waitFor(() -> "(3.5)".equals(text(R.id.ratingText1)));
        assertEquals("تم التقيم بنجاح ", ShadowToast.getTextOfLatestToast());
        assertEquals(3f, own.getRating(), 0);
    }

    @Test
    public void commentingChecksTheTextThenListsTheComment() throws Exception {
        openPlace(30.0477, 31.2623, "مقهى الفيشاوي");
        RecyclerView comments = activity.findViewById(R.id.commentRecycler);
        // The comment list is hidden while the place has no comments.
        assertEquals(View.INVISIBLE, comments.getVisibility());
        Button send = (Button) PlaceDetailsTest.withText(activity, "اضافة تعليق");
        send.performClick();
        // An empty field is refused locally with a toast and nothing is listed.
        assertEquals("اكتب التعليق اولا ", ShadowToast.getTextOfLatestToast());

        EditText field = activity.findViewById(R.id.commentText);
        field.setText("قهوة ممتازة");
        send.performClick();
        waitFor(() -> comments.getVisibility() == View.VISIBLE);
        assertEquals("تم نشر التعليق بنجاح", ShadowToast.getTextOfLatestToast());
        // The field is emptied after a successful post.
        assertEquals("", field.getText().toString());
        assertEquals(1, list(activity, R.id.commentRecycler).getAdapter().getItemCount());
        View row = comments.getChildAt(0);
        assertEquals("قهوة ممتازة", ((TextView) row.findViewById(R.id.comment)).getText().toString());
        assertEquals("أحمد علي", ((TextView) row.findViewById(R.id.commentUserName)).getText().toString());
        RatingBar stars = row.findViewById(R.id.commentRate);
        stars.setRating(4); // as the row of a rated comment before it was recycled; ahmed has not rated here
        // Rebinding must overwrite the stale 4, so the binder has to set the bar even when the
        // rating is zero.
        comments.getAdapter().onBindViewHolder(comments.getChildViewHolder(row), 0);
        assertEquals(0f, stars.getRating(), 0);
    }

    @Test
    public void addingToFavouritesChangesTheButtonOnceOnly() throws Exception {
        Button add = activity.findViewById(R.id.addToFav);
        PlaceDetailsTest.tapMarker(activity, 29.9792, 31.1342, "أهرامات الجيزة"); // a favourite, first shown
        // The added label arrives only after the place's details load, hence the wait.
        waitFor(() -> "مضاف الى المفضلة".equals(add.getText().toString()));
        openPlace(30.0477, 31.2623, "مقهى الفيشاوي");
        // A place that is not a favourite must get the add label back rather than keep the
        // previous place's label; note its trailing space.
        assertEquals("اضافة الى المفضلة ", add.getText().toString());
        add.performClick();
        waitFor(() -> "مضاف الى المفضلة".equals(add.getText().toString()));
        assertEquals("تم اضافته الى المفضلة ", ShadowToast.getTextOfLatestToast());
        // Once pending work has settled, the second tap sees the place as already added and only
        // toasts.
        settle();
        add.performClick(); // known as added now: not posted again
        assertEquals("تم اضافته الى المفضلة من قبل", ShadowToast.getTextOfLatestToast());

        // A place that was a favourite from the start gives the already-added toast on the first
        // tap and keeps its added label.
        openPlace(29.9792, 31.1342, "أهرامات الجيزة");
        add.performClick();
        assertEquals("تم اضافته الى المفضلة من قبل", ShadowToast.getTextOfLatestToast());
        assertEquals("مضاف الى المفضلة", add.getText().toString());
    }

    @Test
    public void rateAndCommentWithAnExpiredTokenClearTheSessionAndAskToLogIn() throws Exception {
        openPlace(29.9792, 31.1342, "أهرامات الجيزة");
        // Replacing the stored token makes the next request fail while the session still counts as
        // logged in.
        prefs("User_Data").edit().putString("user_server_token", "expired").commit();
        // The dialog present now is kept so the wait can tell when a new one appears.
        Dialog before = ShadowDialog.getLatestDialog();

        touchStars();
        // A rejected rating clears the session, shows the login-again toast and opens a new
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertFalse(UserSession.isLoggedIn());
        assertEquals("يجب عليك تسجيل الدخول من جديد", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Dialog rateDialog = ShadowDialog.getLatestDialog();
        rateDialog.dismiss();

        ((EditText) activity.findViewById(R.id.commentText)).setText("تعليق");
        // With the session already gone, sending a comment opens the login dialog, whose name
        // field is visible.
        PlaceDetailsTest.withText(activity, "اضافة تعليق").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != rateDialog);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.etEmail).isShown());
        // The failed rating left the average unchanged at 4.5.
        assertEquals("(4.5)", text(R.id.ratingText1));
    }
}
