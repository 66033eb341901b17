/*
 * Covers the notifications list reached from the home screen's bell and the push service that
 * feeds it. openFromBell clicks the bell, takes the intent the home activity started, and builds
 * the CountryActivity it targets. The tests check the list's rows and the unread counter against
 * the server's data, and the per-id string sets kept in shared preferences. They also cover the
 * no-data and rejected-token paths, and check that a push message posts a notification on the
 * default channel while a new token replaces the stored one. MyApplication.unreadCount is a static
 * counter read by all of them.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.activities.MainActivity;
import lormetia.touristmaps.notification.MyFirebaseMessagingService;

/** The notifications screen, and push messages with the token and the channel. */
public class NotificationsTest extends TestHost {

    static CountryActivity openFromBell(MainActivity main) {
        main.findViewById(R.id.notificationIcon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CountryActivity.class, intent).setup().get();
    }

    @Test
    public void bellListsTheNotificationsStoresNewIdsAndShowsTheTappedText() throws Exception {
        MainActivity main = logInAtHome("ahmed", "ahmed123");
        // A non-zero start means the value seen after opening must come from the screen rather
        // than from an earlier test.
        MyApplication.unreadCount = 3;
        CountryActivity activity = openFromBell(main);
        RecyclerView list = list(activity, R.id.notificationRecycler);
        assertEquals("الاخطارات", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // Two rows, with row 0 holding the entry stored below under id 2.
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        assertEquals("تمت إضافة عروض الصيف في دبي", ((TextView) newest.findViewById(R.id.notificationText)).getText().toString());
        assertEquals("2019-06-01", ((TextView) newest.findViewById(R.id.notificationTime)).getText().toString());
        // reset on opening, then the one row not yet approved is counted once, however often it is shown
        assertEquals(1, MyApplication.unreadCount);
        // Each notification is saved under its id as a set of key:value strings; a set has no
        // order, so it is compared with a HashSet.
        SharedPreferences stored = prefs("notification_items");
        assertEquals(new HashSet<>(Arrays.asList("title:عروض جديدة", "content:تمت إضافة عروض الصيف في دبي", "status:no")),
                stored.getStringSet("2", null));
        // For id 1 only the presence of the key is checked.
        assertTrue(stored.contains("1"));

        // Tapping a row opens a dialog that shows the notification's full text.
        newest.performClick();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.notificationContent);
        assertEquals("تمت إضافة عروض الصيف في دبي", text.getText().toString());
        // Rebinding every row, through notifyDataSetChanged and the list helper, is the repeated
        // showing; the counter must stay at 1.
        list.getAdapter().notifyDataSetChanged();
        list(activity, R.id.notificationRecycler);
        assertEquals(1, MyApplication.unreadCount);

        leave(() -> started(CountryActivity.class, "NotificationFragment")); // a failure after the user has left
        assertEquals("حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNotificationsShowsTheNoDataTextAndARejectedTokenLogsOut() throws Exception {
        // A freshly signed-up user has no notifications, so the screen falls back to its no-data
        // text, whose expected string ends in a space.
        CountryActivity activity = openFromBell(logInAtHome(FavoritesTest.signUp("nour"), "nour1234"));
        waitFor(() -> FavoritesTest.noData(activity).getVisibility() == View.VISIBLE);
        assertEquals("لا توجد اخطارات حاليا ", FavoritesTest.noData(activity).getText().toString());

        start(); // a new server: the stored token is unknown to it
        openFromBell(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The rejected token both shows the login-first toast and clears the session.
        waitFor(() -> "يجب عليك تسجيل الدخول اولا ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void pushMessagePostsItsBodyAndCountsItAndANewTokenIsStored() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets startup work finish; after it the default channel must exist and a push
        // token must be stored.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) MyApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("fcm_default_channel"));
        SharedPreferences firebase = prefs("firebase_token");
        assertFalse(firebase.getString("user_firebase_token", "").isEmpty());

        int unread = MyApplication.unreadCount;
        Intent message = new Intent().putExtra("from", "server").putExtra("body", "تمت الموافقة على مكانك");
        // The service is started with a plain intent carrying from and body, which this test
        // expects to be handled as an incoming message.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("fcm_default_channel", shown.getChannelId());
        assertEquals("تمت الموافقة على مكانك", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Each message raises the counter by exactly one, measured from whatever value earlier
        // code left in it.
        assertEquals(unread + 1, MyApplication.unreadCount);

        Intent token = new Intent().putExtra("token", "token-2");
        // An intent with a token extra instead of a message is expected to overwrite the stored
        // push token.
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 2);
        assertEquals("token-2", firebase.getString("user_firebase_token", ""));
    }
}
