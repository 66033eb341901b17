/*
 * Shows a list of service entries fetched from the server and sends taps on them, on the
 * navigation drawer and on the toolbar to other screens. It opens a login dialog when a screen
 * needs a signed-in user. onCreate wires the views and calls fetchServices, whose asynchronous
 * result fills services and the recycler adapter; onItemClick later reads services by position.
 * showLoginDialog builds the dialog and binds its fields, attemptLogin validates them and calls
 * loginUser, and a successful login stores the account in shared preferences and moves to the
 * profile screen. Many paths finish this activity after starting another.
 */
package lormetia.touristmaps.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.UserSession;
import lormetia.touristmaps.adapters.ExternalLinkAdapter;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.Sections;
import lormetia.touristmaps.model.User;

/**
 * Receives item taps from the list adapter through onItemClick, because consumeExternalLinks
 * builds each adapter with this activity as its listener.
 */
public class ServiceActivity extends AppCompatActivity implements ExternalLinkAdapter.OnExternalLinkClickListener {
    public static final String TAG = "ServiceActivity";
    TextView toolbarTitle;
    Button loginButton;
    /**
     * Filled by attemptLogin on every try. The loginUser callback reads userName again to save the
     * login name, so it holds the value of the most recent attempt.
     */
    String userName, password;
    Button logoutButton;
    /**
     * Created anew by each showLoginDialog call and dismissed after a successful login, the
     * sign-up jump or the forgotten-password link. It is null until the dialog has been shown
     * once.
     */
    AlertDialog loginDialog;
    /**
     * Holds the items of the last successful fetch. onItemClick indexes it with the adapter
     * position, so it must match the list the adapter shows; consumeExternalLinks keeps them in
     * step by passing the same list to both.
     */
    List<Sections.Section> services;
    RecyclerView serviceRecycler;
    CheckBox rememberCheckBox;
    private EditText emailField;
    private EditText passwordField;
    private View loginProgress;
    private View loginForm;

    /**
     * Runs the request asynchronously. Retrofit on Android delivers both callbacks on the main
     * thread, so they can touch views and show toasts directly.
     */
    private void loadServices(Call<Sections.Section> call) {
        call.enqueue(new Callback<Sections.Section>() {
            @Override
            public void onResponse(Call<Sections.Section> call, Response<Sections.Section> response) {

                if (response.isSuccessful()) {
                    consumeExternalLinks(response);

                } else {
                    try {
                        if (response.errorBody() != null) {
                            // A failed HTTP status is expected to carry a JSON body with a message
                            // field. A non-JSON body or a missing field raises JSONException, and
                            // reading the body can raise IOException; both end in the catch, which
                            // shows the exception text instead.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Toast.makeText(MyApplication.getContext(), jObjError.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Sections.Section> call, Throwable t) {
                // Reached for transport-level failures such as no network or an unparsable
                // response. HTTP error codes arrive in onResponse instead.
                Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }
        });
    }

    private void consumeExternalLinks(Response<Sections.Section> response) {
        // A successful response with an empty body gives null here, and then the list and adapter
        // stay unchanged.
        Sections.Section section = response.body();
        if (section != null) {
            services = section.getItems();
            // Builds a fresh adapter for every result and passes this activity as the click
            // listener, so taps come back to onItemClick.
            serviceRecycler.setAdapter(new ExternalLinkAdapter(services, ServiceActivity.this));
        }
    }


    private boolean isPasswordValid(String password) {
        // Requires at least five characters: "abcd" has length 4 and fails, while "abcde" passes.
        return password.length() > 4;
    }

    private void loginUser(Call<User> call) {


        call.enqueue(new Callback<User>() {
            @Override

            public void onResponse(Call<User> call, Response<User> response) {

                if (response.isSuccessful()) {
                    // requireNonNull turns an empty success body into an immediate
                    // NullPointerException. The account fields are read from the object returned
                    // by getData, not from the body itself.
                    User user = Objects.requireNonNull(response.body()).getData();
                    // Account details go to the User_Data preferences file, and the same access
                    // token is written under two keys.
                    SharedPreferences.Editor userData = MyApplication.getContext().getSharedPreferences("User_Data", MODE_PRIVATE).edit();
                    userData.putString("full_name", user.getFullName());
                    userData.putString("email", user.getEmail());
                    userData.putString("phone", user.getPhone());
                    userData.putString("profile_image", user.getImage());
                    userData.putString("user_firebase_token", user.getFirebase());
                    userData.putString("user_server_token", user.getAccessToken());
                    userData.putString("send_edit_token", user.getAccessToken());
                    userData.apply();
                    // The login name and the remember choice go to a separate User_Login file.
                    // They come from userName and from the checkbox of the dialog that started
                    // this request.
                    SharedPreferences.Editor editUser = MyApplication.getContext().getSharedPreferences("User_Login", MODE_PRIVATE).edit();
                    editUser.putString("user_name", userName);
                    editUser.putBoolean("remember", rememberCheckBox.isChecked());
                    editUser.apply();

                    Toast.makeText(MyApplication.getContext(), "Succeed Login", Toast.LENGTH_LONG).show();
                    Log.d("Retrofit", "Succeeded");
                    // After a successful login, opens the profile screen of CountryActivity and
                    // finishes this activity.
                    Intent loginIntent = new Intent(ServiceActivity.this, CountryActivity.class);
                    loginIntent.putExtra("which_fragment", "ProfileFragment");
                    startActivity(loginIntent);
                    finish();

                    loginDialog.dismiss();

                } else {
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Toast.makeText(MyApplication.getContext(), jObjError.getString("message"), Toast.LENGTH_LONG).show();

                        }

                    } catch (Exception e) {
                        Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }
        });
    }


    /**
     * Builds the API client from the shared Retrofit instance and hands the external-links request
     * to loadServices. It is called once, from onCreate.
     */
    private void fetchServices() {
        ApiService api = ApiService.retrofit.create(ApiService.class);
        Call<Sections.Section> call = api.getExternalLinks();
        loadServices(call);
    }

    @Override
    public void onItemClick(View view, int itemId, int position) {
        Intent intent;
        // Built-in pages have fixed ids; any other item opens its external link.
        switch (itemId) {


            // Ids 5, 6, 7 and 14 open ServicePages, whose which_fragment extra selects the
            // fragment it shows.
            case 5:
                intent = new Intent(this, ServicePages.class);
                intent.putExtra("which_fragment", "TourGuideFragment");

                break;
            case 6:
                intent = new Intent(this, ServicePages.class);
                intent.putExtra("which_fragment", "OfferFragment");
                break;
            case 7:
                intent = new Intent(this, ServicePages.class);
                intent.putExtra("which_fragment", "AmbassadorFragment");
                break;

            // This entry needs a signed-in user. Without one, the login dialog is shown and
            // nothing is started; with one, the profile screen opens with the open_my_map extra.
            case 8:
                if (!UserSession.isLoggedIn()) {
                    showLoginDialog();
                    return;
                }
                intent = new Intent(this, CountryActivity.class);
                intent.putExtra("which_fragment", "ProfileFragment");
                intent.putExtra("open_my_map", "OpenMap");
                finish();
                break;
            case 14:
                intent = new Intent(this, ServicePages.class);
                intent.putExtra("which_fragment", "AboutUsFragment");
                break;
            default:
                if (services.get(position).getLink() != null && !services.get(position).getLink().isEmpty()) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + services.get(position).getLink()));
                } else {
                    Toast.makeText(MyApplication.getContext(), "لا يوجد رابط ليتم فتحه الان", Toast.LENGTH_LONG).show();
                    return;
                }

                break;
        }
        // Every branch that reaches this line has assigned intent; only the early returns above
        // skip it.
        startActivity(intent);

    }

    /**
     * Inflates a fresh dialog view on each call and rebinds the field references to it, so
     * attemptLogin always reads the fields of the latest dialog.
     */
    public void showLoginDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View loginDialogView = getLayoutInflater().inflate(R.layout.login_dialog, null);
        emailField = (EditText) loginDialogView.findViewById(R.id.etEmail);
        passwordField = (EditText) loginDialogView.findViewById(R.id.etPassword);
        loginProgress = findViewById(R.id.login_progress);
        loginForm = findViewById(R.id.login_form);
        loginButton = (Button) loginDialogView.findViewById(R.id.btnLogin);
        rememberCheckBox = (CheckBox) loginDialogView.findViewById(R.id.remember);

        // The keyboard's done action, or Enter reported as IME_NULL, submits the form the same way
        // as the login button.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        dialogBuilder.setView(loginDialogView);
        // loginDialog is assigned before any listener can fire. This order matters because the
        // listeners below dismiss it.
        loginDialog = dialogBuilder.create();
        loginDialog.show();
        TextView forgetPassword = loginDialogView.findViewById(R.id.forgetPassword);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent changePasswordIntent = new Intent(ServiceActivity.this, CountryActivity.class);
                changePasswordIntent.putExtra("which_fragment", "EditMyData");
                startActivity(changePasswordIntent);
                finish();
                loginDialog.dismiss();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });


    }

    /**
     * Clears old errors and validates both fields. On failure it focuses the offending field;
     * otherwise it sends the login request through loginUser.
     */
    public void attemptLogin() {


        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        userName = emailField.getText().toString();
        password = passwordField.getText().toString();

        // The password check skips an empty password, so an empty password passes validation and
        // is sent. Only a non-empty password shorter than five characters is rejected.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;

        }


        // Check that a user name was entered.
        if (TextUtils.isEmpty(userName)) {
            // This check runs after the password check, so when both fail focusView ends on the
            // email field. For example, an empty name with password "abc" marks both fields and
            // focuses the name.
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            ApiService api = ApiService.retrofit.create(ApiService.class);
            // Sends the token saved under firebase_token with the login. When none is stored, the
            // default string is sent instead.
            String firebaseToken = MyApplication.getContext().getSharedPreferences("firebase_token", MODE_PRIVATE)
                    .getString("user_firebase_token", "test firebase");
            Call<User> call = api.login(userName, password, firebaseToken);
            loginUser(call);
        }
    }


    /**
     * Closes the drawer on its END side, then handles the entry by view id. Most entries start a
     * CountryActivity screen and finish this activity.
     */
    public void navigationButtonClicked(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.END);
        Intent drawerIntent;
        switch (view.getId()) {

            case R.id.navigationMain:
                // Besides starting MainActivity, finishes any MainActivity already held in its
                // static instance, so the old one does not stay beneath the new one.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }

                finish();
                break;

            case R.id.navigationAfrica:
                // Each region entry passes a fixed id from 1 to 5 and a display name to
                // CountryFragment. The five cases differ only in those two extras.
                drawerIntent = new Intent(this, CountryActivity.class);
                drawerIntent.putExtra("which_fragment", "CountryFragment");
                drawerIntent.putExtra("openCountryId", 1);
                drawerIntent.putExtra("openCountryName", "أفريقيا");
                startActivity(drawerIntent);
                finish();
                break;

            case R.id.navigationAsia:
                drawerIntent = new Intent(this, CountryActivity.class);
                drawerIntent.putExtra("which_fragment", "CountryFragment");
                drawerIntent.putExtra("openCountryId", 2);
                drawerIntent.putExtra("openCountryName", "أسيا");
                startActivity(drawerIntent);
                finish();
                break;

            case R.id.navigationOuroba:
                drawerIntent = new Intent(this, CountryActivity.class);
                drawerIntent.putExtra("which_fragment", "CountryFragment");
                drawerIntent.putExtra("openCountryId", 3);
                drawerIntent.putExtra("openCountryName", "أوروبا");
                startActivity(drawerIntent);
                finish();
                break;


            case R.id.navigationAmrica:
                drawerIntent = new Intent(this, CountryActivity.class);
                drawerIntent.putExtra("which_fragment", "CountryFragment");
                drawerIntent.putExtra("openCountryId", 4);
                drawerIntent.putExtra("openCountryName", "أمريكيا");
                startActivity(drawerIntent);
                finish();
                break;
            case R.id.navigationKhalig:
                drawerIntent = new Intent(this, CountryActivity.class);
                drawerIntent.putExtra("which_fragment", "CountryFragment");
                drawerIntent.putExtra("openCountryId", 5);
                drawerIntent.putExtra("openCountryName", "دول الخليج");
                startActivity(drawerIntent);
                finish();
                break;
            case R.id.navigationAbout:
                drawerIntent = new Intent(this, CountryActivity.class);
                drawerIntent.putExtra("which_fragment", "AboutUsFragment");
                startActivity(drawerIntent);
                finish();
                break;

            // Sharing leaves this activity open, with the drawer already closed.
            case R.id.navigationShare:
                MyApplication.getInstance().shareApp(this);
                break;
            // This entry opens the profile when a user is signed in and the login dialog
            // otherwise.
            case R.id.navigationLogout:
                if (!UserSession.isLoggedIn()) {
                    showLoginDialog();
                    return;
                }

                drawerIntent = new Intent(this, CountryActivity.class);
                drawerIntent.putExtra("which_fragment", "ProfileFragment");
                startActivity(drawerIntent);
                finish();
                break;
            case R.id.navigationCall:
                drawerIntent = new Intent(this, CountryActivity.class);
                drawerIntent.putExtra("which_fragment", "ContactUs");
                startActivity(drawerIntent);
                finish();
                break;
            // This entry does nothing beyond closing the drawer.
            case R.id.navigationMore:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
            if (UserSession.isLoggedIn())
                logoutButton.setText("صفحتى الشخصية ");
        } else {
            if (UserSession.isLoggedIn())
                logoutButton.setText("صفحتى الشخصية ");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_container);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setTitle("");
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView shareIcon = toolbar.findViewById(R.id.shareIcon);
        ImageView notificationIcon = toolbar.findViewById(R.id.notificationIcon);
        ImageView backImage = toolbar.findViewById(R.id.backIcon);
        setSupportActionBar(toolbar);

        toolbarTitle.setText("المزيد من الخدمات");
        serviceRecycler = findViewById(R.id.serviceRecyler);
        // The layout manager is set here because the adapter assigned later by
        // consumeExternalLinks needs one to lay out its rows.
        serviceRecycler.setLayoutManager(new LinearLayoutManager(this));
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().shareApp(ServiceActivity.this);
            }
        });
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent notificationIntent = new Intent(ServiceActivity.this, CountryActivity.class);
                notificationIntent.putExtra("which_fragment", "NotificationFragment");
                startActivity(notificationIntent);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // This header button is relabelled whenever a signed-in user is detected, here and on
        // drawer and back-press events.
        logoutButton = navigationView.getHeaderView(0).findViewById(R.id.navigationLogout);


        if (UserSession.isLoggedIn())
            logoutButton.setText("صفحتى الشخصية ");
        // The settings item opens the drawer. The login item opens the profile or shows the login
        // dialog. Every item reports itself as handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                switch (id) {
                    case R.id.menu_main_setting:

                        DrawerLayout drawer = ServiceActivity.this.findViewById(R.id.drawer_layout);
                        drawer.openDrawer(GravityCompat.END);
                        if (UserSession.isLoggedIn())
                            logoutButton.setText("صفحتى الشخصية ");
                        return true;
                    case R.id.menu_main_login:
                        if (UserSession.isLoggedIn()) {
                            Intent loginIntent = new Intent(ServiceActivity.this, CountryActivity.class);
                            loginIntent.putExtra("which_fragment", "ProfileFragment");
                            startActivity(loginIntent);
                            finish();
                            return true;
                        } else showLoginDialog();
                        return true;

                    default:
                        return true;
                }
            }
        });
        toolbar.inflateMenu(R.menu.mian_menu);

        // Runs last, after serviceRecycler is set up, because the response callback sets its
        // adapter.
        fetchServices();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mian_menu, menu);
        return true;
    }

    /**
     * Opens CountryActivity with a signup extra and dismisses the login dialog. It expects
     * showLoginDialog to have run first, since loginDialog is null before that.
     */
    public void signUp(View view) {
        Intent signupIntent = new Intent(this, CountryActivity.class);
        signupIntent.putExtra("signup", 1);
        startActivity(signupIntent);
        finish();

        loginDialog.dismiss();
    }


}
