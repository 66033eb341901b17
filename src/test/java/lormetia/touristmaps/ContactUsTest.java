package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.Comment;

/** Job 21: contact us, opened from the drawer (CountryActivity with "ContactUs"). */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    private CountryActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    /** Stores ahmed's session under the keys the login handlers write, with the token his login got. */
    private static String logIn(String token) throws Exception {
        if (token == null) {
            token = ApiService.retrofit.create(ApiService.class).login("ahmed", "ahmed123", "x").execute()
                    .body().getData().getAccessToken();
        }
        MyApplication.getContext().getSharedPreferences("User_Data", 0).edit()
                .putString("user_server_token", token).commit();
        MyApplication.getContext().getSharedPreferences("User_Login", 0).edit()
                .putString("user_name", "ahmed").putString("user_password", "ahmed123").commit();
        return token;
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void open() {
        activity = Robolectric.buildActivity(CountryActivity.class, new Intent(MyApplication.getContext(),
                CountryActivity.class).putExtra("which_fragment", "ContactUs")).setup().get();
    }

    private void send(String name, String email, String title, String content) {
        field(R.id.name).setText(name);
        field(R.id.email).setText(email);
        field(R.id.messageTitle).setText(title);
        field(R.id.messageContent).setText(content);
        // Robolectric keeps no focus of its own for Activity.getCurrentFocus: the typing field has it
        shadowOf(activity).setCurrentFocus(field(R.id.name));
        activity.findViewById(R.id.sendMessage).performClick();
    }

    @Test
    public void sendingReachesTheServerAndClearsTheFields() throws Exception {
        String token = logIn(null);
        open();
        assertEquals("اتصل بنا", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString().trim());
        send("أحمد", "ahmed@example.com", "سؤال عن الفنادق", "هل توجد عروض؟");
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("تم الارسال بنجاح ", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.name, R.id.email, R.id.messageTitle, R.id.messageContent}) {
            assertEquals("", field(id).getText().toString());
        }
        Comment newest = ApiService.retrofit.create(ApiService.class).getNotifications("Bearer " + token)
                .execute().body().getData().get(0);
        assertTrue(newest.getContent().contains("سؤال عن الفنادق"));
    }

    @Test
    public void eachFieldIsCheckedAndTheLastFailingOneTakesFocus() {
        open();
        send("", "", "", "");
        assertEquals("من فضلك ادخل الاسم", field(R.id.name).getError().toString());
        String required = activity.getString(R.string.error_field_required);
        assertEquals(required, field(R.id.email).getError().toString());
        assertEquals(required, field(R.id.messageTitle).getError().toString());
        assertEquals(required, field(R.id.messageContent).getError().toString());
        assertTrue(field(R.id.messageContent).isFocused());

        send("", "user.example", "عنوان", "نص");
        assertEquals(activity.getString(R.string.error_invalid_email), field(R.id.email).getError().toString());
        assertEquals("من فضلك ادخل الاسم", field(R.id.name).getError().toString());
        assertNull(field(R.id.messageTitle).getError());
        assertNull(field(R.id.messageContent).getError());
        assertTrue(field(R.id.email).isFocused());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aRejectedTokenClearsTheSessionAndKeepsTheInput() throws Exception {
        logIn("expired-token");
        open();
        send("أحمد", "ahmed@example.com", "عنوان", "نص");
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("يجب عليك تسجيل الدخول من جديد اولا ", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());
        SharedPreferences data = MyApplication.getContext().getSharedPreferences("User_Data", 0);
        assertEquals("", data.getString("user_server_token", null));
        assertEquals("نص", field(R.id.messageContent).getText().toString());
    }
}
