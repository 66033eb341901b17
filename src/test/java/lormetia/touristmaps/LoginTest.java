/*
 * Drives the login dialog through Robolectric-built activities and checks what a login leaves
 * behind: the two shared preference files, the session flag, the dialog's state and the drawer
 * label. Each test opens the dialog from a different entry point and fills it through the
 * inherited logIn helper. It then waits for the asynchronous server answer before asserting.
 * Calling the application's onCreate again is how the tests tell a remembered login from one that
 * lasts only for the running process.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.activities.MainActivity;
import lormetia.touristmaps.fragments.ProfileFragment;

/** The login dialog from the toolbar menu, the drawer, and a screen that needs it. */
public class LoginTest extends TestHost {

    @Test
    public void toolbarLoginStoresTheUserWithoutPasswordAndShowsMyProfile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
        // Firing the menu item by id acts as a tap on the toolbar's login entry, which opens the
        // dialog that logIn then fills.
        toolbar.getMenu().performIdentifierAction(R.id.menu_main_login, 0);
        Dialog dialog = logIn("ahmed", "ahmed123");
        // The reply comes back asynchronously, so the test waits for a non-empty server token
        // before reading any stored field below.
        waitFor(() -> !prefs("User_Data").getString("user_server_token", "").isEmpty());

        assertEquals("أحمد علي", prefs("User_Data").getString("full_name", null));
        assertEquals("+201001234567", prefs("User_Data").getString("phone", null));
        assertEquals("ahmed", prefs("User_Login").getString("user_name", null));
        // Null is the default passed here, so the assert holds only if no password key was written
        // at all when remember me is left unticked.
        assertNull(prefs("User_Login").getString("user_password", null));
        assertTrue(UserSession.isLoggedIn());
        assertFalse(dialog.isShowing());
        assertEquals("تم تسجيل الدخول بنجاح", ShadowToast.getTextOfLatestToast());
        TextView drawerButton = activity.findViewById(R.id.navigationLogout);
        assertEquals("صفحتى الشخصية", drawerButton.getText().toString().trim());
        RuntimeEnvironment.getApplication().onCreate(); // the app starts again: "remember me" was not ticked
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void fieldErrorsFocusTheFirstBadFieldAndWrongPasswordShowsTheServersMessage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's navigationLogout entry opens the login dialog while nobody is logged in;
        // after a login the first test expects it to read as the profile link instead.
        activity.findViewById(R.id.navigationLogout).performClick();
        // An empty name and a three-character password both fail the local checks, so both fields
        // get an error, but focus goes to the name as the first bad field.
        Dialog dialog = logIn("", "abc");
        EditText name = dialog.findViewById(R.id.etEmail);
        EditText password = dialog.findViewById(R.id.etPassword);
        assertEquals(activity.getString(R.string.error_field_required), name.getError());
        assertEquals(activity.getString(R.string.error_invalid_password), password.getError());
        assertTrue(name.isFocused());
        // With the name filled, its error is cleared and the still-short password becomes the
        // first bad field, so focus moves there.
        logIn("ahmed", "abc");
        assertNull(name.getError());
        assertTrue(password.isFocused());

        // a screen that needs a login: CountryActivity's drawer, wrong password, then the right one, remembered,
        // its answer coming after the user has left the screen
        ActivityController<CountryActivity> controller = started(CountryActivity.class, "ContactUs");
        CountryActivity country = controller.get();
        country.findViewById(R.id.navigationLogout).performClick();
        // This password passes the local checks, so the request reaches the server, whose message
        // arrives as a toast while the dialog stays open for another try.
        dialog = logIn("ahmed", "wrong1");
        waitFor(() -> ShadowToast.showedToast("اسم المستخدم او كلمة المرور غير صحيحة"));
        assertTrue(dialog.isShowing());
        assertFalse(UserSession.isLoggedIn());
        ((CheckBox) dialog.findViewById(R.id.remember)).setChecked(true);
        logIn("ahmed", "ahmed123");
        // Pause, saveInstanceState and stop run in the order a real leave goes through, before the
        // reply arrives, so the reply is handled with the screen stopped and its state saved.
        controller.pause().saveInstanceState(new Bundle()).stop();
        waitFor(UserSession::isLoggedIn);
        controller.start().resume();
        // On return the container must hold the profile fragment, which shows that the reply
        // received while stopped still switched the screen.
        assertTrue(country.getSupportFragmentManager().findFragmentById(R.id.countryContainer) instanceof ProfileFragment);
        // With remember me ticked the session must outlive the restart, the opposite of the first
        // test.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(UserSession.isLoggedIn());
    }
}
