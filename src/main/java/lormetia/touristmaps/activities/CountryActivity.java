/*
 * Hosts one content fragment at a time in R.id.countryContainer: the first is picked from Intent
 * extras, and later ones are swapped in by toolbar icons, menu items, the end-side drawer and the
 * login dialog. onCreate picks the initial fragment only on a fresh start, then wires the toolbar,
 * drawer toggle and menu handler. Login runs in order: showLoginDialog, then attemptLogin, then
 * enqueueLogin. The dialog's views are kept in fields so the later steps and the asynchronous
 * network callback can read them. The static instance lets other code reach the live activity, and
 * onDestroy clears it only while it still points to this one.
 */
package lormetia.touristmaps.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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

import java.util.Objects;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.UserSession;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.User;
import lormetia.touristmaps.fragments.AboutUsFragment;
import lormetia.touristmaps.fragments.ContactUsFragment;
import lormetia.touristmaps.fragments.CountryFragment;
import lormetia.touristmaps.fragments.FavoriteFragment;
import lormetia.touristmaps.fragments.NotificationFragment;
import lormetia.touristmaps.fragments.PlacesListFragment;
import lormetia.touristmaps.fragments.ProfileFragment;
import lormetia.touristmaps.fragments.SignUpFragment;
import lormetia.touristmaps.fragments.SignupFragment;

public class CountryActivity extends AppCompatActivity implements ResultCallback {


    /**
     * These three fields are set only by showLoginDialog and stay null until it has run, so
     * attemptLogin and the login callback depend on the dialog having been shown first.
     */
    private EditText emailField;
    private EditText passwordField;
    private CheckBox rememberCheckBox;
    TextView titleView;
    /**
     * Set only when the intent asks for the places list (openlistfragment == 2). It is not saved
     * in onSaveInstanceState, so after a recreation it keeps its default 0 because
     * openInitialFragment is skipped.
     */
    int selectedCountryId;
    /**
     * Assigned in onCreate and cleared in onDestroy only while it still refers to this object.
     */
    public static CountryActivity instance;
    /**
     * userName is captured when the login attempt starts and read again in the asynchronous
     * response to store it, so it reflects the field text at submit time.
     */
    String userName;
    String password;
    /**
     * Recreated on every showLoginDialog call. It is dismissed after a successful login, by the
     * forgot-password link and by signUp.
     */
    AlertDialog loginDialog;
    private View progressView;
    private View loginForm;
    /**
     * profileButton is the drawer header button. Whenever the session is logged in, its text is
     * switched to the logged-in label in several places; nothing in this class switches it back.
     */
    Button profileButton,loginButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_container);
        instance=this;
        // On recreation the FragmentManager re-adds the fragment already in the container, so
        // adding one again here would stack a duplicate on top of it.
        if (savedInstanceState == null)
            openInitialFragment();
        Toolbar toolbar=(Toolbar)findViewById(R.id.my_awesome_toolbar);
        // Clears the default title so it does not show next to the custom title TextView.
        toolbar.setTitle("");
        titleView =(TextView)toolbar.findViewById(R.id.toolbar_title);
        ImageView shareIcon=toolbar.findViewById(R.id.shareIcon);
        ImageView notificationIcon=toolbar.findViewById(R.id.notificationIcon);
        ImageView backIcon=toolbar.findViewById(R.id.backIcon);

        setSupportActionBar(toolbar);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().shareApp(CountryActivity.this);
            }
        });
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationFragment nf=NotificationFragment.newInstance();
                // The notification fragment replaces the current one without addToBackStack, so
                // Back does not return to the fragment it replaced.
                getSupportFragmentManager().beginTransaction().replace(R.id.countryContainer,nf).commit();

            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon finishes the whole activity rather than popping a fragment.
                finish();
            }
        });
        DrawerLayout mDrawerLayout;
        ActionBarDrawerToggle mToggle;
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mToggle);
        // Syncs the toggle indicator with the drawer's current open or closed state after the
        // listener is attached.
        mToggle.syncState();
        NavigationView navi=(NavigationView)findViewById(R.id.nav_view);
        View header=navi.getHeaderView(0);
        profileButton=(Button)header.findViewById(R.id.navigationLogout);
        if(UserSession.isLoggedIn())
            profileButton.setText("صفحتى الشخصية ");
        // The login item opens the profile when logged in and the login dialog otherwise. The
        // settings item opens the drawer on the END side and refreshes the header button label.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_main_login:
                        if(UserSession.isLoggedIn()) {
                            ProfileFragment myProfile = ProfileFragment.create();
                            getSupportFragmentManager().beginTransaction().replace(R.id.countryContainer, myProfile).commit();
                        }
                        else{
                            showLoginDialog();

                        }
                        break;
                    case R.id.menu_main_setting:
                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                        drawer.openDrawer(Gravity.END);
                        if(UserSession.isLoggedIn())
                            profileButton.setText("صفحتى الشخصية ");
                        return true;

                }
                // Returns true for every item, including ids not listed above, so all toolbar menu
                // clicks are treated as handled.
                return  true;
            }
        });

        // Fills the toolbar's own menu after the click listener is in place. onCreateOptionsMenu
        // inflates the same resource through the options-menu path.
        toolbar.inflateMenu(R.menu.mian_menu);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mian_menu, menu);
        return true;
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // Only delegates. No field of this activity is written to the bundle.
        super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * Extras are checked in a fixed order, and the first match returns: openlistfragment == 2,
     * then signup values 1 to 3, then the which_fragment string. For example, an intent with
     * openlistfragment=2 and signup=1 opens only the places list.
     */
    private void openInitialFragment() {
        int type;
        Intent intent=getIntent();
        type= intent.getIntExtra("openlistfragment",0);
        if( type== 2) {
            // Falls back to 3 when the intent has no "id" extra.
            selectedCountryId=getIntent().getIntExtra("id",3);
            String country_name=getIntent().getStringExtra("country_name");
            String country_desc=getIntent().getStringExtra("country_desc");
            getSupportFragmentManager().beginTransaction().add(R.id.countryContainer, PlacesListFragment.newInstance(selectedCountryId,country_name,country_desc)).commit();
            FragmentManager fm = getSupportFragmentManager();
            // Drops the top back-stack entry, if one exists. The add above is not put on the back
            // stack, so only an earlier entry is affected.
            if (fm.getBackStackEntryCount() > 0)
                fm.popBackStack();
            return;
        }
        // The signup extra works as a selector: 1 opens SignUpFragment, 2 opens the profile and 3
        // opens favorites. The default 0 falls through to which_fragment.
        type=getIntent().getIntExtra("signup",0);
        if(type==1) {
            getSupportFragmentManager().beginTransaction().add(R.id.countryContainer, SignUpFragment.newInstance()).commit();
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0)
                fm.popBackStack();
            return;
        }
        else if(type==2){
            // Unlike the other cases, the profile case leaves the back stack untouched.
            getSupportFragmentManager().beginTransaction().add(R.id.countryContainer, ProfileFragment.create()).commit();
            return;
        }
        else if(type==3){
            getSupportFragmentManager().beginTransaction().add(R.id.countryContainer, FavoriteFragment.newInstance()).commit();
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0)
                fm.popBackStack();
            return;
        }
        // Each known name adds or replaces one fragment. An unknown name reaches default and
        // leaves the container as it is.
        String which_fragment=getIntent().getStringExtra("which_fragment");
        switch (which_fragment){
            case "AboutUsFragment":
                getSupportFragmentManager().beginTransaction().add(R.id.countryContainer,AboutUsFragment.newInstance()).commit();
                FragmentManager fm=getSupportFragmentManager();
                if(fm.getBackStackEntryCount()>0)
                    fm.popBackStack();
                break;

            case "ContactUs":
                Fragment contactUsFragment=ContactUsFragment.newInstance();
                FragmentTransaction contactUsTransaction=getSupportFragmentManager().beginTransaction().replace(R.id.countryContainer,contactUsFragment);
                contactUsTransaction.commit();
                break;
            case "EditMyData":
                // EditMyData opens SignupFragment, which is a different class from SignUpFragment
                // used above.
                Fragment editMyData= SignupFragment.newInstance();
                FragmentTransaction editMyDataTransaction=getSupportFragmentManager().beginTransaction().replace(R.id.countryContainer,editMyData);
                editMyDataTransaction.commit();
                break;
            case "NotificationFragment":
                Fragment notificationFragment=NotificationFragment.newInstance();
                FragmentTransaction notificationTransaction=getSupportFragmentManager().beginTransaction().replace(R.id.countryContainer,notificationFragment);
                notificationTransaction.commit();
                break;

            case "ProfileFragment":
                String openMap=getIntent().getStringExtra("open_my_map");
                // Overwrites the extra in the activity's stored intent, so later reads through
                // getIntent() see an empty string and the map request acts only once.
                getIntent().putExtra("open_my_map", "");
                FragmentTransaction profileTransaction;
                // Only the exact value "OpenMap" takes the newInstance(openMap) path. A null or
                // any other value uses create().
                if(openMap!=null&&openMap.equals("OpenMap"))
                     profileTransaction=getSupportFragmentManager().beginTransaction().add(R.id.countryContainer, ProfileFragment.newInstance(openMap));
                else
                 profileTransaction=getSupportFragmentManager().beginTransaction().add(R.id.countryContainer, ProfileFragment.create());
                profileTransaction.commit();
                break;
            case "CountryFragment":
                // The country index falls back to 1 when "openCountryId" is missing.
                int countryIndex=getIntent().getIntExtra("openCountryId",1);
                String countryName=getIntent().getStringExtra("openCountryName");
                FragmentTransaction tr=getSupportFragmentManager().beginTransaction().add(R.id.countryContainer, CountryFragment.newInstance(countryIndex,countryName));
                tr.commit();
                FragmentManager fragmentManager=getSupportFragmentManager();
                if(fragmentManager.getBackStackEntryCount()>0)
                    fragmentManager.popBackStack();
                break;
            default:break;
        }

    }

    /**
     * ResultCallback entry point: any caller holding this activity can set the custom toolbar
     * title. It relies on titleView, which is assigned in onCreate.
     */
    @Override
    public void onResult(String result) {
        titleView.setText(result);
    }

    /**
     * Each call inflates a new dialog and repoints the field references to its views. progressView
     * and loginForm are looked up in the activity's layout, not in dialogView.
     */
    public void showLoginDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View dialogView=getLayoutInflater().inflate(R.layout.login_dialog,null);
        emailField=(EditText)dialogView.findViewById(R.id.etEmail);
        passwordField = (EditText)dialogView.findViewById(R.id.etPassword);
        progressView = findViewById(R.id.login_progress);
        loginForm = findViewById(R.id.login_form);
        loginButton = (Button)dialogView.findViewById(R.id.btnLogin);
        rememberCheckBox=(CheckBox)dialogView.findViewById(R.id.remember);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Both the keyboard Done action and IME_NULL (sent for a hardware Enter key)
                // submit the form. Returning true consumes the event.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        builder.setView(dialogView);
        loginDialog=builder.create();
        loginDialog.show();
        TextView txtForgetPassword=(TextView)dialogView.findViewById(R.id.forgetPassword);
        // The forgot-password link swaps in SignupFragment and closes the dialog.
        txtForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignupFragment signupFragment=SignupFragment.newInstance();
                FragmentTransaction tr=getSupportFragmentManager().beginTransaction();
                tr.replace(R.id.countryContainer,signupFragment);
                tr.commit();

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
     * Validates the password first and the user name second, so the user-name field wins focus
     * when both fail. For example, user name "" with password "abc" sets both errors and focuses
     * emailField. Only when neither check fails is the login request sent.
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
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }
        // Check that a user name was entered.
        if (TextUtils.isEmpty(userName)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {

            // Creates the ApiService from the shared retrofit instance on every attempt.
            ApiService api= ApiService.retrofit.create(ApiService.class);
            SharedPreferences tokenPrefs=MyApplication.getContext().getSharedPreferences("firebase_token", MODE_PRIVATE);

            // Reads the stored push token from the "firebase_token" preferences. A fixed fallback
            // string is sent when none is stored.
            String firebaseToken=tokenPrefs.getString("user_firebase_token","test firebase");
            enqueueLogin(api.login(userName,password,firebaseToken));

        }
    }

    /**
     * Accepts five characters or more: "1234" fails and "12345" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Runs the login call asynchronously; Retrofit on Android delivers these callbacks on the main
     * thread. On success it stores the account in "User_Data" and the user name plus the remember
     * flag in "User_Login", then shows the profile and closes the dialog.
     */
    private void enqueueLogin(Call<User> call) {
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    // Unwraps the account through getData(). A successful response with an empty
                    // body throws here.
                    User myAccount = Objects.requireNonNull(response.body()).getData();
                    SharedPreferences sf = MyApplication.getContext().getSharedPreferences("User_Data", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sf.edit();
                    ed.putString("full_name", myAccount.getFullName());
                    ed.putString("email", myAccount.getEmail());
                    ed.putString("phone", myAccount.getPhone());
                    ed.putString("profile_image", myAccount.getImage());
                    ed.putString("user_firebase_token", myAccount.getFirebase());
                    // The same access token is stored under two keys.
                    ed.putString("user_server_token",myAccount.getAccessToken());
                    ed.putString("send_edit_token",myAccount.getAccessToken());
                    // apply() writes to disk in the background, but the in-memory preferences are
                    // updated at once, so reads in this process see the new values right away.
                    ed.apply();
                    SharedPreferences loginPrefs=MyApplication.getContext().getSharedPreferences("User_Login",MODE_PRIVATE);
                    SharedPreferences.Editor loginEditor=loginPrefs.edit();
                    loginEditor.putString("user_name",userName);
                    // Only the user name and the checkbox state are saved here. The password is
                    // not written to preferences.
                    loginEditor.putBoolean("remember",rememberCheckBox.isChecked());
                    loginEditor.apply();
                    Toast.makeText(MyApplication.getContext(), "Succeed Login", Toast.LENGTH_LONG).show();
                    Log.d("Retrofit","Succeeded");
                    ProfileFragment myProfile=ProfileFragment.create();
                    FragmentTransaction tr=getSupportFragmentManager().beginTransaction();
                    tr.replace(R.id.countryContainer,myProfile);
                    // The response can arrive after onSaveInstanceState. There, commit() would
                    // throw IllegalStateException, while commitAllowingStateLoss() goes ahead.
                    tr.commitAllowingStateLoss();
                    loginDialog.dismiss();
                }

                else{
                    try {
                        if (response.errorBody() != null) {
                            // The error body is read once and parsed as JSON for its "message"
                            // key. If the body is not JSON or has no "message", the catch below
                            // shows the exception text instead.
                            JSONObject jo = new JSONObject(response.errorBody().string());
                            Toast.makeText(MyApplication.getContext(), jo.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception ex){
                        Toast.makeText(MyApplication.getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Covers network errors and failed conversions. The dialog stays open, so the user
                // can try again.
                Toast.makeText(MyApplication.getContext(),"Not Received  items from service",Toast.LENGTH_SHORT).show();
                Log.d("Retrofit",t.toString());
            }
        });
    }


    /**
     * Expects showLoginDialog to have run, because it dismisses loginDialog after swapping in
     * SignUpFragment.
     */
    public void signUp(View view) {
        SignUpFragment signUpFragment=SignUpFragment.newInstance();
        FragmentTransaction tr=getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.countryContainer,signUpFragment);
        tr.commit();
        loginDialog.dismiss();

    }

    /**
     * Shared click handler for the drawer items. It closes the END drawer first, then acts on the
     * clicked view's id.
     */
    public void navigationButtonClicked(View view) {
        DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer.closeDrawer(GravityCompat.END);
        switch (view.getId()){
            case R.id.navigationCall:
                Fragment contactUsFragment= ContactUsFragment.newInstance();
                FragmentTransaction contactUsTransaction=getSupportFragmentManager().beginTransaction().replace(R.id.countryContainer,contactUsFragment);
                contactUsTransaction.commit();
                break;
            case R.id.navigationAbout:
                AboutUsFragment aboutUsFragment= AboutUsFragment.newInstance();
                FragmentTransaction aboutUsTransaction=getSupportFragmentManager().beginTransaction().replace(R.id.countryContainer,aboutUsFragment);
                aboutUsTransaction.commit();
                break;
            case R.id.navigationShare:
                MyApplication.getInstance().shareApp(this);
                break;
            // This header button does not log out: it opens the profile for a logged-in session
            // and the login dialog otherwise.
            case R.id.navigationLogout:
                if(UserSession.isLoggedIn()) {
                    ProfileFragment myProfile=ProfileFragment.create();
                    FragmentTransaction tr=getSupportFragmentManager().beginTransaction();
                    tr.replace(R.id.countryContainer,myProfile);
                    tr.commit();
                }
                else
                 showLoginDialog();
                break;
            case R.id.navigationMain:
                // Starts a fresh MainActivity, then finishes any live MainActivity instance and
                // this activity, so the new one is left on top.
                startActivity(new Intent(this, MainActivity.class));
                if(MainActivity.instance!=null)
                    MainActivity.instance.finish();
                finish();
                break;
         case R.id.navigationOuroba:
                // Each region item passes a fixed numeric id together with a display title to
                // CountryFragment.newInstance and replaces the current fragment.
                CountryFragment europeFragment=CountryFragment.newInstance(3,"أوروبا");
                FragmentTransaction europeTransaction=getSupportFragmentManager().beginTransaction();
                europeTransaction.replace(R.id.countryContainer,europeFragment);
                europeTransaction.commit();
                break;
         case R.id.navigationAsia:
                CountryFragment asiaFragment= CountryFragment.newInstance(2,"أسيا");
                FragmentTransaction asiaTransaction=getSupportFragmentManager().beginTransaction();
                asiaTransaction.replace(R.id.countryContainer,asiaFragment);
                asiaTransaction.commit();
                break;
         case R.id.navigationAfrica:
                CountryFragment africaFragment= CountryFragment.newInstance(1,"أفريقيا");
                FragmentTransaction africaTransaction=getSupportFragmentManager().beginTransaction();
                africaTransaction.replace(R.id.countryContainer,africaFragment);
                africaTransaction.commit();
                break;
         case R.id.navigationAmrica:
                CountryFragment americaFragment= CountryFragment.newInstance(4,"أمريكيا");
                FragmentTransaction americaTransaction=getSupportFragmentManager().beginTransaction();
                americaTransaction.replace(R.id.countryContainer,americaFragment);
                americaTransaction.commit();
                break;
            case R.id.navigationKhalig:
                CountryFragment gulfFragment= CountryFragment.newInstance(5,"دول الخليج");
                FragmentTransaction gulfTransaction=getSupportFragmentManager().beginTransaction();
                gulfTransaction.replace(R.id.countryContainer,gulfFragment);
                gulfTransaction.commit();
                break;
             case R.id.navigationMore:
                // Opens ServiceActivity and finishes this activity, so Back from there does not
                // return here.
                startActivity(new Intent(this,ServiceActivity.class));
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference before this one is
        // destroyed, so it is cleared only while it still points here.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // When the END drawer is open, Back only closes it. Otherwise the default handling pops
        // the fragment back stack or finishes the activity. Both paths refresh the header label
        // first.
        if (drawer.isDrawerOpen(GravityCompat.END))
        {
            if(UserSession.isLoggedIn())
                profileButton.setText("صفحتى الشخصية ");

            drawer.closeDrawer(GravityCompat.END);
        } else {
            if(UserSession.isLoggedIn())
                profileButton.setText("صفحتى الشخصية ");
            super.onBackPressed();
        }
    }

}
