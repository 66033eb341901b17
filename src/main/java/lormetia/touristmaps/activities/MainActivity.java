/*
 * Runs the app's main screen: a toolbar, a right-side navigation drawer, and a default
 * ContinentFragment in the container, with most drawer and menu entries opening CountryActivity
 * and a "which_fragment" extra naming the screen to show. Logging in goes through a dialog:
 * showLoginDialog builds it, attemptLogin validates the fields and checks the network, and
 * requestLogin sends the call and saves the returned user into shared preferences.
 * setupNotifications, run at the end of onCreate, stores the Firebase token asynchronously in the
 * "firebase_token" preferences, and attemptLogin later reads it from there. Logged-in state comes
 * from UserSession, which decides whether the profile entries open the profile screen or the login
 * dialog.
 */
package lormetia.touristmaps.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Objects;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.UserSession;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.api.NetworkUtils;
import lormetia.touristmaps.fragments.ContinentFragment;
import lormetia.touristmaps.model.User;

public class MainActivity extends AppCompatActivity implements ResultCallback {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no MainActivity is alive.
     */
    public static MainActivity instance;
    TextView toolbarTitle;
    Button loginButton;
    /**
     * Captured by attemptLogin and read again in requestLogin's success callback, so it keeps the
     * value typed at the time of the request.
     */
    String userName;
    Button logoutButton;

    String password;
    /**
     * Created only by showLoginDialog; requestLogin, the forget-password link and signUp all
     * dismiss it, so they assume the dialog has already been shown.
     */
    AlertDialog loginDialog;
    private EditText emailField, passwordField;
    private View loginProgress, loginForm;
    /**
     * The dialog fields are filled by showLoginDialog and replaced each time it runs, so
     * attemptLogin and requestLogin work on the most recently shown dialog.
     */
    private CheckBox rememberCheckBox;

    /**
     * Sends the login call asynchronously; Retrofit on Android delivers these callbacks on the
     * main thread, which is why they can touch views and show toasts directly.
     */
    private void requestLogin(Call<User> call) {
        call.enqueue(new Callback<User>() {
                                @Override
                                public void onResponse(Call<User> call, Response<User> response) {
                                    if (response.isSuccessful()) {
                                        // requireNonNull throws if a successful response has an
                                        // empty body, instead of failing later on a null user.
                                        User user =
                                                Objects.requireNonNull(response.body()).getData();
                                        // Profile fields go to "User_Data", while the typed user
                                        // name and the remember choice go to "User_Login"; other
                                        // screens can read either file.
                                        SharedPreferences datasp = MyApplication.getContext().getSharedPreferences("User_Data", MODE_PRIVATE);
                                        SharedPreferences.Editor dataeditor = datasp.edit();
                                        dataeditor.putString("full_name", user.getFullName());
                                        dataeditor.putString("email", user.getEmail());
                                        dataeditor.putString("phone", user.getPhone());
                                        dataeditor.putString("profile_image", user.getImage());
                                        dataeditor.putString("user_firebase_token", user.getFirebase());
                                        dataeditor.putString("user_server_token", user.getAccessToken());
                                        // The same access token is stored under two keys,
                                        // "user_server_token" and "send_edit_token", so readers of
                                        // either key get it.
                                        dataeditor.putString("send_edit_token", user.getAccessToken());
                                        dataeditor.apply();

                                        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("User_Login", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("user_name", userName);
                                        // Reads the checkbox from the current dialog, so this
                                        // callback relies on showLoginDialog having run before the
                                        // request was sent.
                                        editor.putBoolean("remember", rememberCheckBox.isChecked());
                                        editor.apply();

                                        // Relabels the drawer header button once the user is
                                        // logged in; the same label is set in onCreate,
                                        // onBackPressed and the settings menu when UserSession
                                        // reports a login.
                                        logoutButton.setText("صفحتى الشخصية ");
                                        Toast.makeText(MyApplication.getContext(), "تم تسجيل الدخول بنجاح",
                                                Toast.LENGTH_LONG).show();

                                        Log.d("Retrofit", "Succeeded");
                                        // The dialog closes only on success, so after an error the
                                        // user can correct the fields and try again.
                                        loginDialog.dismiss();
                                    } else {
                                        try {
                                            if (response.errorBody() != null) {
                                                // Expects the error body to be a JSON object with a
                                                // "message" field; any parse or read failure falls
                                                // to the catch, which shows the exception's own
                                                // message instead.
                                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                                Toast.makeText(MyApplication.getContext(),
                                                        jsonObject.getString("message")
                                                        , Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception exception) {
                                            Toast.makeText(MyApplication.getContext(), exception.getMessage(),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<User> call, Throwable t) {
                                    // Runs for transport failures such as no connection or a
                                    // timeout, not for HTTP error codes, which arrive in
                                    // onResponse.
                                    Toast.makeText(MyApplication.getContext(),
                                            "حدث خطا فى تحميل البيانات جرب مرة اخرى ",
                                            Toast.LENGTH_SHORT).show();
                                    Log.d("Retrofit", t.toString());
                                }
                            }
        );
    }

    /**
     * Only checks the length: "abcd" (4 characters) fails and "abcde" (5) passes.
     */
    private boolean isValidPassword(String password) {
        return (password.length() > 4);
    }

    private void setupNotifications() {
        // Notification channels exist only from Android O (API 26); on older versions this block
        // is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = Objects.requireNonNull(getSystemService(NotificationManager.class));
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Only logs the launch extras, for example the data of a notification that opened the
        // activity; nothing here acts on them.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d("Notification Test", "Key: " + key + " Value: " + value);
            }
        }

        // Fetches the Firebase instance token asynchronously. If the user logs in before this
        // completes, attemptLogin finds no stored token and sends its fallback string instead.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("Notification Test", "getInstanceId failed", task.getException());
                    return;
                }
                // Saved under "user_firebase_token" in the "firebase_token" file, which is the key
                // and file attemptLogin reads.
                String token = Objects.requireNonNull(task.getResult()).getToken();
                SharedPreferences tokenPrefs = getApplicationContext().getSharedPreferences("firebase_token", MODE_PRIVATE);
                SharedPreferences.Editor tokenEditor = tokenPrefs.edit();
                tokenEditor.putString("user_firebase_token", token);
                tokenEditor.apply();
            }
        });
    }

    /**
     * ResultCallback hook: whatever result string arrives becomes the toolbar title.
     */
    @Override
    public void onResult(String result) {
        toolbarTitle.setText(result);
    }

    /**
     * Builds a new dialog and rebinds every login field on each call, so the listeners below
     * always point at the views of the dialog just shown.
     */
    public void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.login_dialog, null);
        emailField = (EditText) dialogView.findViewById(R.id.etEmail);
        passwordField = (EditText) dialogView.findViewById(R.id.etPassword);
        // These two lookups search the activity's own layout, not dialogView, unlike the fields
        // around them.
        loginProgress = findViewById(R.id.login_progress);
        loginForm = findViewById(R.id.login_form);
        loginButton = (Button) dialogView.findViewById(R.id.btnLogin);
        rememberCheckBox = (CheckBox) dialogView.findViewById(R.id.remember);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers an Enter key press from a hardware keyboard, and IME_ACTION_DONE
                // the soft keyboard's done action; both submit the form.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        builder.setView(dialogView);
        loginDialog = builder.create();
        loginDialog.show();

        TextView forgetPassword = (TextView) dialogView.findViewById(R.id.forgetPassword);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CountryActivity on the "EditMyData" screen and closes the dialog, so
                // returning leaves the main screen without it.
                Intent changePasswordIntent = new Intent(MainActivity.this, CountryActivity.class);
                changePasswordIntent.putExtra("which_fragment", "EditMyData");
                startActivity(changePasswordIntent);
                loginDialog.dismiss();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });


    }

    /**
     * Both checks run before anything is sent, so errors on both fields are shown together. Only a
     * network check then stands between validation and requestLogin.
     */
    public void attemptLogin() {
        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        userName = emailField.getText().toString();
        password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check that a user name was entered.
        if (TextUtils.isEmpty(userName)) {
            emailField.setError(getString(R.string.error_field_required) );
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Without a network no request is sent and only a toast is shown; the dialog stays
            // open.
            if (NetworkUtils.isNetworkAvailable(MyApplication.getContext())) {
               // Creating service
                ApiService request_api = ApiService.retrofit.create(ApiService.class);
                // get firebase token
                SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("firebase_token", MODE_PRIVATE);
                // Falls back to a fixed placeholder string when setupNotifications has not yet
                // stored a token.
                String firebase_key = sharedPreferences.getString("user_firebase_token", "test firebase");
                requestLogin(request_api.login(userName, password, firebase_key));
            } else {
                Toast.makeText(MyApplication.getContext(),
                        "من فضلك فعل خدمة البيانات اولا ",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shared click handler for the drawer entries, chosen by view id; it closes the drawer first,
     * then requires a network for every entry, including share and the profile or login entry.
     */
    public void navigationButtonClicked(View view) {
        //close drawer
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.END);

        if (NetworkUtils.isNetworkAvailable(MyApplication.getContext())) {

            switch (view.getId()) {
                case R.id.navigationCall:
                    Intent contactUsIntent = new Intent(this, CountryActivity.class);
                    contactUsIntent.putExtra("which_fragment", "ContactUs");
                    startActivity(contactUsIntent);
                    break;
                case R.id.navigationAbout:
                    Intent aboutUsIntent = new Intent(this, CountryActivity.class);
                    aboutUsIntent.putExtra("which_fragment", "AboutUsFragment");
                    startActivity(aboutUsIntent);
                    break;
                case R.id.navigationMain:
                    // Adds another ContinentFragment on top of the container with add rather than
                    // replace, and without a back-stack entry.
                    ContinentFragment continentFragment = ContinentFragment.newInstance();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.container, continentFragment);
                    ft.commit();
                    break;
                case R.id.navigationAfrica:
                    Intent africaIntent = new Intent(this, CountryActivity.class);
                    africaIntent.putExtra("which_fragment", "CountryFragment");
                    // Each region entry passes a fixed id and display name to CountryFragment
                    // through the same two extras; the five cases differ only in these values.
                    africaIntent.putExtra("openCountryId", 1);
                    africaIntent.putExtra("openCountryName", "أفريقيا");
                    startActivity(africaIntent);
                    break;
                case R.id.navigationAsia:
                    Intent asiaIntent = new Intent(this, CountryActivity.class);
                    asiaIntent.putExtra("which_fragment", "CountryFragment");
                    asiaIntent.putExtra("openCountryId", 2);
                    asiaIntent.putExtra("openCountryName", "أسيا");
                    startActivity(asiaIntent);
                    break;
                case R.id.navigationOuroba:
                    Intent europeIntent = new Intent(this, CountryActivity.class);
                    europeIntent.putExtra("which_fragment", "CountryFragment");
                    europeIntent.putExtra("openCountryId", 3);
                    europeIntent.putExtra("openCountryName", "أوروبا");
                    startActivity(europeIntent);
                    break;
                case R.id.navigationAmrica:
                    Intent americaIntent = new Intent(this, CountryActivity.class);
                    americaIntent.putExtra("which_fragment", "CountryFragment");
                    americaIntent.putExtra("openCountryId", 4);
                    americaIntent.putExtra("openCountryName", "أمريكيا");
                    startActivity(americaIntent);
                    break;
                case R.id.navigationKhalig:
                    Intent gulfIntent = new Intent(this, CountryActivity.class);
                    gulfIntent.putExtra("which_fragment", "CountryFragment");
                    gulfIntent.putExtra("openCountryId", 5);
                    gulfIntent.putExtra("openCountryName", "دول الخليج");
                    startActivity(gulfIntent);
                    break;
                case R.id.navigationShare:
                    MyApplication.getInstance().shareApp(this);
                    break;
                // The header button opens the profile screen when logged in and the login dialog
                // otherwise, matching the toolbar's login item.
                case R.id.navigationLogout:
                    if (UserSession.isLoggedIn()) {
                        Intent profileIntent = new Intent(this, CountryActivity.class);
                        profileIntent.putExtra("which_fragment", "ProfileFragment");
                        startActivity(profileIntent);
                    } else {
                        showLoginDialog();
                    }
                    break;
                case R.id.navigationMore:
                  startActivity(new  Intent(MainActivity.this, ServiceActivity.class));
                    break;
            }
        } else {
            Toast.makeText(MyApplication.getContext(), "من فضلك فعل خدمة البيانات اولا ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back first pops a fragment back-stack entry, then closes an open drawer, and only otherwise
     * leaves the activity.
     */
    @Override
    public void onBackPressed() {
        // This uses the framework fragment manager, while the fragments in this class are added
        // through getSupportFragmentManager.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return;
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            // Refreshes the header button label on each path, so a login made while the drawer was
            // closed is reflected the next time it opens.
            if (UserSession.isLoggedIn()) {
                logoutButton.setText("صفحتى الشخصية ");
            }
        } else {
            if (UserSession.isLoggedIn()) {
                logoutButton.setText("صفحتى الشخصية ");
            }

            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this object, so a newer
        // MainActivity that already replaced it is not cleared by an older one being destroyed.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_future);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        // Clears the built-in title so the custom toolbarTitle view is the only title shown;
        // onResult sets its text.
        toolbar.setTitle("");


        instance = this;
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView shareIcon = toolbar.findViewById(R.id.shareIcon);
        ImageView notifacationIcon = toolbar.findViewById(R.id.notificationIcon);

        setSupportActionBar(toolbar);
        // The "signup" extra is read here, but nothing else in onCreate uses sign.
        int sign = getIntent().getIntExtra("signup", 0);

        // Adds the starting fragment only on a fresh start; after a recreation the fragment
        // manager restores the existing one, so it is not added twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ContinentFragment())
                    .commit();
        }

        shareIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().shareApp(MainActivity.this);
            } }
                );
        notifacationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notificationIntent = new Intent(MainActivity.this, CountryActivity.class);
                notificationIntent.putExtra("which_fragment", "NotificationFragment");
                startActivity(notificationIntent);
            }
        });

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Ties the drawer to the action bar and syncs the toggle's icon with the drawer's current
        // open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // get navigation view
        NavigationView navigationView = findViewById(R.id.nav_view);

        // get logout button
        View subview = navigationView.getHeaderView(0);
        logoutButton = subview.findViewById(R.id.navigationLogout);

        if (UserSession.isLoggedIn()) {
            logoutButton.setText("صفحتى الشخصية ");
        }


        // Toolbar menu clicks go to this listener; every branch returns true, so each click counts
        // as handled, including ids not listed here.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.menu_main_login:
                        {

                            if (UserSession.isLoggedIn()) {
                                Intent profileIntent = new Intent(MainActivity.this, CountryActivity.class);
                                profileIntent.putExtra("which_fragment", "ProfileFragment");
                                startActivity(profileIntent);
                            } else {
                                showLoginDialog();
                            }
                        }
                        return true;
                    case R.id.menu_main_setting:

                            // The drawer opens from the end side, the same side onBackPressed and
                            // navigationButtonClicked close.
                            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                            drawerLayout.openDrawer(Gravity.END);
                            if (UserSession.isLoggedIn()) {
                                logoutButton.setText("صفحتى الشخصية ");
                            }
                        return true;
                }
                return true;
            }
        });
        // The menu is inflated straight into the toolbar after the listener is set;
        // onCreateOptionsMenu inflates the same menu resource through the action bar.
        toolbar.inflateMenu(R.menu.mian_menu);

        // Runs last in onCreate; it only starts the token fetch, whose result arrives later.
        setupNotifications();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mian_menu, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens CountryActivity with "signup" set to 1 and closes the login dialog, so it must only be
     * reached while loginDialog exists.
     */
    public void signUp(View view) {
        Intent signUpIntent = new Intent(MainActivity.this, CountryActivity.class);
        signUpIntent.putExtra("signup",1);
        startActivity(signUpIntent);
        loginDialog.dismiss();
    }
}
