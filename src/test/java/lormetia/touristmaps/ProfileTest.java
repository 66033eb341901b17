/*
 * Drives the profile screen end to end under Robolectric. Each test logs in through MainActivity's
 * login dialog, or skips logging in, then follows the started intent into CountryActivity. It
 * reads the fragment in countryContainer through SignUpTest.shown. The static helpers openProfile,
 * text, click and submit are reused by other tests; click idles the main looper so that fragment
 * changes posted by a tap have run before the next assertion. Server answers arrive on the main
 * looper, so form submissions are followed by waitFor until ProfileFragment is back, and then
 * views, the User_Data preferences and the latest toast are checked.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.activities.MainActivity;
import lormetia.touristmaps.fragments.NotificationFragment;
import lormetia.touristmaps.fragments.ProfileFragment;
import lormetia.touristmaps.fragments.SignupFragment;

/** The profile, logging out and editing my data. */
public class ProfileTest extends TestHost {

    /** Logs ahmed in on the home screen and opens "my profile" from the drawer. */
    static CountryActivity openProfile() throws Exception {
        // logInAtHome returns only once a server token is stored. After that, the drawer's
        // navigationLogout item starts CountryActivity instead of opening the login dialog; the
        // logout test shows the opposite case.
        MainActivity main = logInAtHome("ahmed", "ahmed123");
        main.findViewById(R.id.navigationLogout).performClick();
        // setup() runs the activity through create, start and resume, so the fragment chosen by
        // the started intent has its view when this returns.
        return Robolectric.buildActivity(CountryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * The text is trimmed because displayed values may carry surrounding whitespace; the cast
     * throws ClassCastException if the id is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    static View click(CountryActivity activity, int id) {
        // The id is looked up inside the fragment currently in countryContainer, not the whole
        // activity, so same-named ids in the toolbar or drawer are not hit.
        View view = SignUpTest.shown(activity).getView().findViewById(id);
        view.performClick();
        // Idling runs work the click posted to the main looper, such as replacing the fragment.
        // The view is returned so callers can read it afterwards, as with the country code button.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void profileShowsStoredDataAndOpensMyNotifications() throws Exception {
        CountryActivity activity = openProfile();
        View profile = SignUpTest.shown(activity).getView();
        // The title lives in the activity's toolbar, outside the fragment, so it is read from the
        // activity rather than from profile.
        assertEquals("حسابى", text(activity.findViewById(R.id.my_awesome_toolbar), R.id.toolbar_title));
        assertEquals("أحمد علي", text(profile, R.id.name));
        assertEquals("الأسم : أحمد علي", text(profile, R.id.buttonName));
        assertEquals("جوال : +201001234567", text(profile, R.id.phoneNum));
        assertEquals("ايميل : ahmed@example.com", text(profile, R.id.email));
        // share, add a place, favourites and change my data: their own tests start on this screen
        click(activity, R.id.myNotification);
        // click has already idled the looper, so the replacement by NotificationFragment is
        // committed at this point.
        assertTrue(SignUpTest.shown(activity) instanceof NotificationFragment);
    }

    @Test
    public void logoutClearsTheSessionAndGoesHomeWhereLoginIsNeededAgain() throws Exception {
        CountryActivity activity = openProfile();
        // Logout needs no waitFor: clearing the session and starting the home screen both happen
        // within the click.
        click(activity, R.id.logout);
        assertFalse(UserSession.isLoggedIn());
        // The token is overwritten with an empty string rather than removed; a removed key would
        // return the null default here.
        assertEquals("", prefs("User_Data").getString("user_server_token", null));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The profile screen finishes itself, so going back cannot land on a profile without a
        // session.
        assertTrue(activity.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Without a session the drawer item reads as login, and clicking it opens the login dialog
        // and starts no screen.
        assertEquals("تسجيل الدخول", text(main.findViewById(R.id.nav_view), R.id.navigationLogout));
        main.findViewById(R.id.navigationLogout).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnLogin));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Fills the fields the edit form requires and presses its button. */
    static void submit(CountryActivity activity, Fragment edit) {
        // Username and both password fields are required by the edit form even when only the email
        // or phone changes; the same value in both password fields keeps the confirmation check
        // passing.
        SignUpTest.fill(edit, R.id.userName, "ahmed");
        SignUpTest.fill(edit, R.id.password, "ahmed456");
        SignUpTest.fill(edit, R.id.passwordApprov, "ahmed456");
        click(activity, R.id.signupButton); // no view holds focus
    }

    @Test
    public void editMyDataWithoutAndWithPhotoAndDialCodeIsStoredAndBackOnTheProfile() throws Exception {
        logInAtHome("ahmed", "ahmed123");
        // The profile is started directly with which_fragment set to ProfileFragment; the
        // controller is kept so leave can destroy this screen later.
        ActivityController<CountryActivity> screen = started(CountryActivity.class, "ProfileFragment");
        CountryActivity activity = screen.get();
        click(activity, R.id.changeMyData);
        Fragment edit = SignUpTest.shown(activity);
        // The edit form is prefilled from the stored profile, phone included with its dial code.
        assertEquals("أحمد علي", text(edit.getView(), R.id.name));
        assertEquals("ahmed@example.com", text(edit.getView(), R.id.email));
        assertEquals("+201001234567", text(edit.getView(), R.id.phoneNum));
        SignUpTest.fill(edit, R.id.email, "ahmed@mail.com");
        submit(activity, edit);
        // The update goes to the server, and its answer arrives on the main looper, after which
        // ProfileFragment is shown again.
        waitFor(() -> SignUpTest.shown(activity) instanceof ProfileFragment);
        assertEquals("ايميل : ahmed@mail.com", text(SignUpTest.shown(activity).getView(), R.id.email));
        assertEquals("جوال : +201001234567", text(SignUpTest.shown(activity).getView(), R.id.phoneNum));
        // Without a picked photo the stored image name stays ahmed.jpg.
        assertEquals("ahmed.jpg", prefs("User_Data").getString("profile_image", null));

        click(activity, R.id.changeMyData);
        Fragment again = SignUpTest.shown(activity);
        // countrySelect opens the dial-code list in a window of its own, outside the activity's
        // view tree, so every root window is searched for it.
        View codeButton = click(activity, R.id.countrySelect);
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View codes = WindowManagerGlobal.getInstance().getRootView(name);
            // The search descends through first children only until a ListView appears; windows
            // whose chain ends in a non-group view are skipped.
            while (codes instanceof ViewGroup && !(codes instanceof ListView)) {
                codes = ((ViewGroup) codes).getChildAt(0);
            }
            // Position 1 is clicked, and the button then reads +20.
            if (codes instanceof ListView) {
                ((ListView) codes).performItemClick(null, 1, 0);
            }
        }
        assertEquals("+20", ((TextView) codeButton).getText().toString());
        SignUpTest.pickPhoto(again);
        // The phone is entered without a code, and the saved number is the selected code followed
        // by it: +20 and 1119998888 give +201119998888.
        SignUpTest.fill(again, R.id.phoneNum, "1119998888");
        submit(activity, again);
        waitFor(() -> SignUpTest.shown(activity) instanceof ProfileFragment);
        assertEquals("جوال : +201119998888", text(SignUpTest.shown(activity).getView(), R.id.phoneNum));
        // With a new photo the stored name changes to match user1_*.jpg.
        assertTrue(prefs("User_Data").getString("profile_image", "").matches("user1_.*\\.jpg"));
        assertEquals("تم التعديل بنجاح", ShadowToast.getTextOfLatestToast().trim());

        leave(() -> { // the update fails after the user has left
            click(activity, R.id.changeMyData);
            // The form is submitted inside leave's lock, so no answer comes before the screen is
            // destroyed and the call is cancelled.
            submit(activity, SignUpTest.shown(activity));
            return screen;
        });
        // The cancelled call's failure still shows the load-error toast, although the screen is
        // gone.
        assertEquals("حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordOpensTheCheckedFormWhichWithoutSessionAsksToLogInAgain() throws Exception {
        // No one is logged in here, so the drawer item opens the login dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigationLogout).performClick();
        // forgetPassword in the dialog starts CountryActivity showing SignupFragment, titled as
        // the edit form.
        ShadowDialog.getLatestDialog().findViewById(R.id.forgetPassword).performClick();
        CountryActivity activity = Robolectric.buildActivity(CountryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Fragment edit = SignUpTest.shown(activity);
        assertTrue(edit instanceof SignupFragment);
        assertEquals("تعديل بياناتى", text(activity.findViewById(R.id.my_awesome_toolbar), R.id.toolbar_title));
        // Only the confirmation is filled, so email and username are empty and the confirmation
        // differs from the empty password.
        SignUpTest.fill(edit, R.id.passwordApprov, "ahmed457");
        EditText email = edit.getView().findViewById(R.id.email);
        EditText userName = edit.getView().findViewById(R.id.userName);
        click(activity, R.id.signupButton);
        // One click sets all three errors, so the form checks every field before it refuses to
        // submit.
        assertEquals(activity.getString(R.string.error_invalid_email), email.getError());
        assertEquals(activity.getString(R.string.error_field_required), userName.getError());
        assertEquals(activity.getString(R.string.error_incorrect_password),
                ((EditText) edit.getView().findViewById(R.id.passwordApprov)).getError());

        email.setText("ahmed@example.com");
        // With a valid email, submit's username and matching passwords let the request go out.
        submit(activity, edit);
        waitFor(() -> SignUpTest.shown(activity) instanceof ProfileFragment);
        // Without a session the app ends on ProfileFragment, shows a toast saying a new login is
        // needed, and stays logged out.
        assertEquals("يجب عليك تسجيل الدخول من جديد", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());
    }
}
