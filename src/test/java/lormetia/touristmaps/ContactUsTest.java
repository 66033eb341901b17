/*
 * Drives the contact form that CountryActivity shows when opened with "ContactUs". send fills the
 * four fields and presses the send button. The tests then check what follows: on success the
 * fields empty and the message reaches the server, empty or bad fields get errors and focus, and a
 * rejected token ends the session. The activity field is reassigned whenever a new screen opens,
 * so field and send always act on the current one.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.Comment;

/** Contact us, opened from the drawer (CountryActivity with "ContactUs"). */
public class ContactUsTest extends TestHost {

    /**
     * The screen that field and send act on. Each test sets it before calling them.
     */
    private CountryActivity activity;

    /**
     * Looks up the id in the current activity, so it must be called after activity is set.
     */
    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Sets all four fields before the click, so the form is checked on exactly these values.
     */
    private void send(String name, String email, String title, String content) {
        field(R.id.name).setText(name);
        field(R.id.email).setText(email);
        field(R.id.messageTitle).setText(title);
        field(R.id.messageContent).setText(content);
        activity.findViewById(R.id.sendMessage).performClick(); // no view holds focus
    }

    @Test
    public void sendingReachesTheServerAndClearsTheFields() throws Exception {
        // Logging in first gives the send a stored token. The token is read again below to query
        // the server.
        logInAtHome("ahmed", "ahmed123");
        activity = open(CountryActivity.class, "ContactUs");
        assertEquals("اتصل بنا", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString().trim());
        send("أحمد", "ahmed@example.com", "سؤال عن الفنادق", "هل توجد عروض؟");
        waitFor(() -> ShadowToast.showedToast("تم الارسال بنجاح "));
        for (int id : new int[]{R.id.name, R.id.email, R.id.messageTitle, R.id.messageContent}) {
            assertEquals("", field(id).getText().toString());
        }
        // The stored token is sent as a Bearer header. The newest notification, index 0, must hold
        // the title that was just sent.
        String token = prefs("User_Data").getString("user_server_token", null);
        Comment newest = ApiService.retrofit.create(ApiService.class).getNotifications("Bearer " + token)
                .execute().body().getData().get(0);
        assertTrue(newest.getContent().contains("سؤال عن الفنادق"));

        // The lambda opens a new contact screen, sends from it and hands its controller back to
        // leave.
        leave(() -> { // the send fails after the user has left
            ActivityController<CountryActivity> screen = started(CountryActivity.class, "ContactUs");
            activity = screen.get();
            send("أحمد", "ahmed@example.com", "سؤال آخر", "نص");
            return screen;
        });
        // The failure toast still appears even though the screen that sent the message is gone.
        assertEquals("حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachFieldIsCheckedAndTheLastFailingOneTakesFocus() {
        activity = open(CountryActivity.class, "ContactUs");
        // With all fields empty, the name gets its own message and the other three get the shared
        // required-field string.
        send("", "", "", "");
        assertEquals("من فضلك ادخل الاسم", field(R.id.name).getError().toString());
        String required = activity.getString(R.string.error_field_required);
        assertEquals(required, field(R.id.email).getError().toString());
        assertEquals(required, field(R.id.messageTitle).getError().toString());
        assertEquals(required, field(R.id.messageContent).getError().toString());
        // Focus ends on the content field, the last of the four that failed, so the checks run in
        // form order.
        assertTrue(field(R.id.messageContent).isFocused());

        // Only name and email fail here. Email is the later of the two, so it takes the focus.
        send("", "user.example", "عنوان", "نص");
        assertEquals(activity.getString(R.string.error_invalid_email), field(R.id.email).getError().toString());
        assertEquals("من فضلك ادخل الاسم", field(R.id.name).getError().toString());
        // Title and content lose the errors they got from the previous send, so errors are reset
        // on every send.
        assertNull(field(R.id.messageTitle).getError());
        assertNull(field(R.id.messageContent).getError());
        assertTrue(field(R.id.email).isFocused());
        // No toast at all shows that an invalid form never reaches the server.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aRejectedTokenClearsTheSessionAndKeepsTheInput() throws Exception {
        logInAtHome("ahmed", "ahmed123");
        // commit writes synchronously, so the bad token is stored before the screen opens.
        prefs("User_Data").edit().putString("user_server_token", "expired-token").commit();
        activity = open(CountryActivity.class, "ContactUs");
        send("أحمد", "ahmed@example.com", "عنوان", "نص");
        waitFor(() -> ShadowToast.showedToast("يجب عليك تسجيل الدخول من جديد اولا "));
        assertFalse(UserSession.isLoggedIn());
        // Logging out leaves an empty string under the token key, not a missing key, and the typed
        // content is kept.
        assertEquals("", prefs("User_Data").getString("user_server_token", null));
        assertEquals("نص", field(R.id.messageContent).getText().toString());
    }
}
