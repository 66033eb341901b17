/*
 * Covers account creation in SignUpFragment, reached from the last child of the login dialog's
 * login_form. Its static helpers are shared by other tests: openSignUp, fill, shown, openPicker
 * and pickPhoto. pickPhoto writes images to the public Pictures folder so the picker's grid has
 * items. Each test fills fields and clicks signupButton, then either reads field errors at once or
 * waits for the server's answer to put ProfileFragment in place. It then checks the User_Data and
 * User_Login preferences and the latest toast.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.activities.MainActivity;
import lormetia.touristmaps.fragments.ProfileFragment;
import lormetia.touristmaps.fragments.SignUpFragment;

/** "Sign up" in the login dialog opens SignUpFragment, which makes the account and signs it in. */
public class SignUpTest extends TestHost {

    /** CountryActivity as the login dialog's "sign up" button starts it. */
    static CountryActivity openSignUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigationLogout).performClick();
        ViewGroup form = ShadowDialog.getLatestDialog().findViewById(R.id.login_form);
        // The sign-up button is taken as the last child of login_form, so reordering the dialog's
        // layout changes what gets clicked.
        form.getChildAt(form.getChildCount() - 1).performClick();
        return Robolectric.buildActivity(CountryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void fill(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    static Fragment shown(CountryActivity activity) {
        // Returns whatever fragment is in countryContainer at the moment of the call.
        return activity.getSupportFragmentManager().findFragmentById(R.id.countryContainer);
    }

    /** Puts three images in the public Pictures folder, taps the button; returns the picker's view (grid, done button). */
    static ViewGroup openPicker(View button, FragmentManager fragments) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs creates the folder if it is missing; the three 8x8 PNGs give the picker's grid an
        // item at position 0.
        pictures.mkdirs();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a DialogFragment tagged TedBottomPicker; idling above commits it so
        // findFragmentByTag finds it, and its first child is the grid.
        return (ViewGroup) ((DialogFragment) fragments.findFragmentByTag("TedBottomPicker")).getView();
    }

    /** Picks a photo through the fragment's picker. */
    static void pickPhoto(Fragment fragment) throws Exception {
        // The fragment's own manager is passed, because the picker is looked up there.
        ViewGroup picker = openPicker(fragment.getView().findViewById(R.id.profile_image_add), fragment.getFragmentManager());
        ((GridView) picker.getChildAt(0)).performItemClick(null, 0, 0);
    }

    @Test
    public void signUpWithPhotoMakesTheAccountAndSignsIn() throws Exception {
        CountryActivity activity = openSignUp();
        Fragment signUp = shown(activity);
        assertTrue(signUp instanceof SignUpFragment);
        pickPhoto(signUp);
        fill(signUp, R.id.name, "منى حسن");
        fill(signUp, R.id.userName, "mona");
        fill(signUp, R.id.email, "mona@example.com");
        fill(signUp, R.id.phoneNum, "+966501112222");
        fill(signUp, R.id.password, "mona123");
        fill(signUp, R.id.passwordApprov, "mona123");
        signUp.getView().findViewById(R.id.signupButton).performClick();
        // The server's answer arrives asynchronously, and ProfileFragment replacing the form marks
        // success.
        waitFor(() -> shown(activity) instanceof ProfileFragment);

        assertEquals("منى حسن", prefs("User_Data").getString("full_name", null));
        assertEquals("+966501112222", prefs("User_Data").getString("phone", null));
        // The stored image name of the new account matches user3_*.jpg.
        assertTrue(prefs("User_Data").getString("profile_image", "").matches("user3_.*\\.jpg"));
        assertEquals("mona", prefs("User_Login").getString("user_name", null));
        assertEquals("تم التسجيل بنجاح", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formChecksFocusTheLastBadFieldTakenNameShowsServersMessageNoPhotoIsFine() throws Exception {
        CountryActivity activity = openSignUp();
        Fragment signUp = shown(activity);
        View button = signUp.getView().findViewById(R.id.signupButton);
        EditText email = signUp.getView().findViewById(R.id.email);
        EditText userName = signUp.getView().findViewById(R.id.userName);
        EditText password = signUp.getView().findViewById(R.id.password);
        EditText confirm = signUp.getView().findViewById(R.id.passwordApprov);
        // With everything empty, email, username and confirm get the required error while password
        // gets none.
        button.performClick();
        String required = activity.getString(R.string.error_field_required);
        assertEquals(required, email.getError());
        assertEquals(required, userName.getError());
        assertEquals(required, confirm.getError());
        assertNull(password.getError());
        // Focus ends on confirm, the last field that failed.
        assertTrue(confirm.isFocused());

        // mona is not a valid email, abc is rejected as a password, abd does not match abc, and
        // ahmed passes the local checks.
        email.setText("mona");
        userName.setText("ahmed");
        password.setText("abc");
        confirm.setText("abd");
        button.performClick();
        assertEquals(activity.getString(R.string.error_invalid_email), email.getError());
        assertEquals(activity.getString(R.string.error_invalid_password), password.getError());
        assertEquals(activity.getString(R.string.error_incorrect_password), confirm.getError());
        assertNull(userName.getError());

        email.setText("mona@example.com");
        password.setText("mona123");
        confirm.setText("mona123");
        button.performClick();
        // ahmed already exists on the server, so its refusal appears as a toast and no session
        // starts.
        waitFor(() -> ShadowToast.showedToast("اسم المستخدم مستخدم من قبل"));
        assertFalse(UserSession.isLoggedIn());

        // A free name then succeeds without a photo, and profile_image is stored as an empty
        // string.
        userName.setText("mona");
        button.performClick();
        waitFor(() -> shown(activity) instanceof ProfileFragment);
        assertEquals("", prefs("User_Data").getString("profile_image", null));
        assertTrue(UserSession.isLoggedIn());
    }
}
