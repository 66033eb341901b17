/*
 * Shows the signed-in user's profile, read from the "User_Data" shared preferences, and wires its
 * buttons to other fragments, sharing the app, logout and a place-picking dialog. The dialog loads
 * continents from ApiService. Picking a continent loads its countries into a popup list, and
 * picking a country stores static selection fields that the open-map button hands to
 * AddPlaceFragment. The static pendingAction, set by newInstance and read in initViews, lets a
 * caller open that dialog as soon as the view is built. The host must implement ResultCallback or
 * onAttach throws, and onCreateView must inflate rootView before initViews looks anything up.
 */
package lormetia.touristmaps.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.activities.MainActivity;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.Category;
import lormetia.touristmaps.model.CountriesEnvelope;
import lormetia.touristmaps.model.Country;

/**
 * The fragment itself is the item-click listener for the country popup built in loadCountries, so
 * onItemClick always reads the lists from the latest countries response.
 */
public class ProfileFragment extends Fragment
        implements AdapterView.OnItemClickListener {

    private CircleImageView profileImage;
    private TextView nameText;
    private Button nameButton, phoneButton, emailButton;
    private Button addPlaceButton, favoriteButton, notificationButton, shareButton;
    private Button changeDataButton, logoutButton;
    /**
     * Set in onAttach and cleared in onDetach; notifyAccountTitle checks it for null before use.
     */
    private ResultCallback listener;
    /**
     * These dialog views are reassigned each time showMapDialog inflates a new layout, so they
     * always point at the most recently opened dialog.
     */
    Button countryButton;
    Button continentButton;
    Button openMapButton;
    /**
     * A value of -1 means no country has been picked yet, and the open-map button refuses to
     * continue until it changes. These fields are static, so a pick survives across dialogs and
     * across new fragment instances.
     */
    static int selectedCountryId = -1;
    /**
     * Left at 0 until a continent title matches in the popup menu.
     */
    static int selectedContinentId;
    private static String selectedCountryName;
    /**
     * Taken from the first place of the picked country, and only overwritten when that country has
     * at least one place.
     */
    static String selectedLatitude, selectedLongitude;
    View rootView;
    ProgressBar progressBar;
    LinearLayout progressContainer;
    /**
     * Static, so an action set by newInstance is consumed by whichever ProfileFragment next runs
     * initViews; "OpenMap" is the only value checked.
     */
    static String pendingAction = "";

    /**
     * The request runs asynchronously. On success, the continent list and its names are captured
     * in final locals that the button's click listener reads later.
     */
    private void loadContinents(Call<Category> call) {
        call.enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {
                if (response.isSuccessful()) {
                    // The response body is a Category whose items are the continents.
                    final List<Category> categories = response.body().getItems();
                    final ArrayList<String> names = new ArrayList<>();
                    for (Category category : categories) {
                        names.add(category.getName());
                    }
                    // The continent button does nothing until the continents load succeeds. On failure
                    // it never gets a listener.
                    continentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(getContext(), view);
                            // Menu items carry only their titles, so the chosen item is mapped
                            // back to its category by comparing names.
                            for (String name : names)
                                popup.getMenu().add(name);
                            popup.show();
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // If no category title matches, selectedContinentId keeps its
                                    // previous value, 0 on first use. The countries load below still
                                    // runs with that id.
                                    for (Category category : categories)
                                        if (category.getName().equals(item.getTitle())) {
                                            selectedContinentId = category.getId();
                                            continentButton.setText(item.getTitle());
                                        }

                                    loadCountriesForContinent(selectedContinentId);
                                    return true;
                                }
                            });
                        }
                    });

                } else {
                    // On an error status, the error body is parsed as JSON and its "message" is
                    // shown. If parsing fails, the exception message is shown instead, and with no
                    // error body nothing is shown.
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
            public void onFailure(Call<Category> call, Throwable t) {
                // Reached on network or conversion failure rather than an error status; the toast
                // uses the application context, so it does not depend on this fragment still being
                // attached.
                Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT)
                        .show();
                Log.d("Retrofit", t.toString());
            }
        });
    }

    /**
     * Each call inflates a fresh dialog layout and rebinds the dialog fields. The continents
     * request starts before the dialog is shown.
     */
    private void showMapDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        // A null parent is passed because the AlertDialog supplies the view's container once
        // setView is called.
        View dialogLayout = inflater.inflate(R.layout.select_country_dialog, null);
        countryButton = dialogLayout.findViewById(R.id.countrySelect);
        continentButton = dialogLayout.findViewById(R.id.countentSelect);
        progressBar = dialogLayout.findViewById(R.id.signup_progress);
        progressContainer = dialogLayout.findViewById(R.id.progressContainer);
        openMapButton = dialogLayout.findViewById(R.id.openMap);
        // The dialog's buttons must be looked up before this call, because the load callback sets
        // continentButton's listener and loadCountries uses countryButton.
        fetchContinents();
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The listener is attached after show, which still works because the button belongs to the
        // dialog layout that has just been displayed.
        openMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A country must be picked first. The latitude and longitude passed on may still be
                // null if no picked country had any places.
                if (getActivity() != null && selectedCountryId != -1) {
                    // The selection fields are static, so a country picked in an earlier dialog,
                    // or by another instance, also satisfies the check above.
                    AddPlaceFragment addPlaceFragment = AddPlaceFragment.newInstance(selectedCountryId, selectedLatitude, selectedLongitude, selectedCountryName);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // Adding to the back stack lets Back return to the profile screen.
                    ft.replace(R.id.countryContainer, addPlaceFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                    dialog.dismiss();
                } else
                    Toast.makeText(getContext(), "اختر القارة اولا ", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void fetchContinents() {
        // Builds a service proxy from the shared Retrofit instance on each call.
        ApiService service = ApiService.retrofit.create(ApiService.class);
        loadContinents(service.getContinents());

    }

    /**
     * This blocks touches on the whole window. Both loadCountries callbacks call hideProgress so the
     * flag is cleared again.
     */
    private void showProgress() {
        // When the fragment is detached, nothing is shown and the touch-blocking flag is not set,
        // so hideProgress has nothing to undo.
        if (getActivity() != null) {
            progressContainer.setVisibility(View.VISIBLE);
            // Block touches while loading
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (getActivity() != null) {
            // Clearing the flag restores touch input to the whole window.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a plain instance. The action goes into the static pendingAction, not into this
     * fragment's arguments.
     */
    public static ProfileFragment newInstance(String action) {
        ProfileFragment fragment = new ProfileFragment();
        pendingAction = action;
        return fragment;
    }

    /**
     * Replaced on each successful countries load; onItemClick searches these lists and the names
     * built from them.
     */
    List<Country> firstCountries;
    List<Country> otherCountries;
    ArrayList<String> countryNames;

    private void loadCountries(Call<CountriesEnvelope> call) {
        call.enqueue(new Callback<CountriesEnvelope>() {
            @Override
            public void onResponse(Call<CountriesEnvelope> call, Response<CountriesEnvelope> response) {
                // Retrofit returns a null body for an error status, which is the case handled
                // here.
                CountriesEnvelope envelope = response.body();
                // An error status has no body: lift the touch block and say so
                if (envelope == null) {
                    hideProgress();
                    Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة ثانية ", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The two lists sit inside a nested body object of the envelope.
                firstCountries = envelope.getBody().getFirstCountries();
                otherCountries = envelope.getBody().getOtherCountries();
                countryNames = new ArrayList<>();
                // Positions in countryNames are the firstCountries names, then the otherCountries names.
                // onItemClick finds the entry by the name at that position, not by its index.
                for (Country country : firstCountries) {
                    countryNames.add(country.getName());
                }
                for (Country country : otherCountries) {
                    countryNames.add(country.getName());
                }
                // A new popup is built on each load, anchored to the countryButton of the current
                // dialog.
                countryPopup = new ListPopupWindow(getContext());
                countryPopup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, countryNames));
                countryPopup.setAnchorView(countryButton);
                countryPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Converts 240 dp to pixels for the current screen, for example 480 px at a
                // density of 2.0.
                int heightPx = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        240,
                        getResources().getDisplayMetrics());
                countryPopup.setHeight(heightPx);
                // Modal, so a touch outside the popup dismisses it before it reaches the views
                // underneath.
                countryPopup.setModal(true);
                countryPopup.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
                countryPopup.setOnItemClickListener(ProfileFragment.this);
                countryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This list is empty only when the loaded response had no countries in
                        // either list.
                        if (countryNames.size() == 0)
                            Toast.makeText(getContext(), "اختر القارة اولا ", Toast.LENGTH_LONG).show();
                        else
                            countryPopup.show();
                    }
                });
                // The touch block is lifted only after the popup and the button listener are in
                // place.
                hideProgress();
            }

            @Override
            public void onFailure(Call<CountriesEnvelope> call, Throwable t) {
                // Clears the touch block set by loadCountriesForContinent so the window does not
                // stay frozen after a failed request.
                hideProgress();
                Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة ثانية ", Toast.LENGTH_SHORT)
                        .show();
                Log.d("Retrofit", t.toString());

            }
        });
    }

    ListPopupWindow countryPopup;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Unlike newInstance, this leaves pendingAction unchanged.
     */
    public static ProfileFragment create() {
        return new ProfileFragment();
    }

    /**
     * initViews runs here because it needs rootView to be inflated first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Find our View instances
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement ResultCallback fails at once with a
        // RuntimeException.
        if (context instanceof ResultCallback) {
            listener = (ResultCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Replaces the shared container with FavoriteFragment and adds the change to the back stack.
     * It does nothing when the fragment is detached.
     */
    public void openFavorites() {
        if (getActivity() != null) {
            FavoriteFragment favoriteFragment = FavoriteFragment.newInstance();
            FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.countryContainer, favoriteFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Passes a fixed title string to the host; initViews calls it each time the view is built.
     */
    public void notifyAccountTitle() {
        if (listener != null) {
            listener.onResult("حسابى");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order is: look up views, open any pending map dialog, attach listeners, then fill the
     * profile text from preferences.
     */
    public void initViews() {
        this.profileImage = rootView.findViewById(R.id.profile_image);
        this.nameText = rootView.findViewById(R.id.name);
        this.nameButton = rootView.findViewById(R.id.buttonName);
        this.phoneButton = rootView.findViewById(R.id.phoneNum);
        this.emailButton = rootView.findViewById(R.id.email);
        this.addPlaceButton = rootView.findViewById(R.id.addPlace);
        this.favoriteButton = rootView.findViewById(R.id.myFavorite);
        this.notificationButton = rootView.findViewById(R.id.myNotification);
        this.shareButton = rootView.findViewById(R.id.shareApp);
        this.changeDataButton = rootView.findViewById(R.id.changeMyData);
        this.logoutButton = rootView.findViewById(R.id.logout);
        this.shareButton = rootView.findViewById(R.id.shareApp);
        // Resetting to "" afterwards makes the dialog open only once per newInstance("OpenMap").
        if (pendingAction.equals("OpenMap")) {
            showMapDialog();
            pendingAction = "";
        }

        addPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMapDialog();
            }
        });
        notifyAccountTitle();
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavorites();
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout clears the stored user data, shows a confirmation, starts MainActivity
                // and finishes the current activity.
                MyApplication.clearUserData();
                Snackbar.make(rootView, "لقد تم تسجيل الخروج بنجاح", Snackbar.LENGTH_LONG).show();
                Intent intent = new Intent(getContext(), MainActivity.class);
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the current activity, which may be null if the fragment is detached.
                MyApplication.getInstance().shareApp(getActivity());
            }
        });
        changeDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {

                    SignupFragment signupFragment = SignupFragment.newInstance();
                    // Unlike the other transactions in this class, this one is committed without
                    // the addToBackStack(null) step.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.countryContainer, signupFragment)
                            .commit();

                }
            }
        });

        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {

                    // Opens notifications in the shared container, with Back returning to the
                    // profile.
                    NotificationFragment notificationFragment = NotificationFragment.newInstance();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.countryContainer, notificationFragment);
                    ft.addToBackStack(null);
                    ft.commit();


                }
            }
        });
        // Profile values come from private preferences that MyApplication holds. When
        // profile_image is empty, no image load is started.
        SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE);
        String imageUrl = prefs.getString("profile_image", "");
        if (!imageUrl.isEmpty())
            Picasso
                    .get().load("http://content-host.example/app/images/users/" + imageUrl).fit().centerCrop().into(profileImage);
        // A missing key shows the fixed fallback text instead of an empty field.
        nameText.setText(prefs.getString("full_name", "حصل خطا"));
        // %1$s inserts the first argument, so each label is followed by its stored value.
        nameButton.setText(String.format(" الأسم : %1$s", prefs.getString("full_name", "حصل خطا")));
        phoneButton.setText(String.format(" جوال : %1$s", prefs.getString("phone", "حصل خطا")));
        emailButton.setText(String.format(" ايميل : %1$s", prefs.getString("email", "حصل خطا")));
    }
    /**
     * showProgress runs before the request starts, and each loadCountries callback calls
     * hideProgress.
     */
    public void loadCountriesForContinent(int id) {
        showProgress();
        ApiService service = ApiService.retrofit.create(ApiService.class);
        // getCountries takes the continent id chosen in the popup menu.
        loadCountries(service.getCountries(id));

    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference makes notifyAccountTitle a no-op after detach.
        listener = null;

    }

    // Remembers the chosen country and its first place's location, searching both lists
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No loop stops at a match, so every entry whose name equals the picked text is applied in
        // turn. When a name appears in both lists, the otherCountries entry is applied last and
        // its id is the one kept.
        for (Country country : firstCountries) {
            // contentEquals compares the country name against the string at the clicked position.
            if (country.getName().contentEquals(countryNames.get(position))) {
                selectedCountryId = country.getCountryId();
                selectedCountryName = country.getName();
                // Location is copied only when the country has at least one place; otherwise the
                // latitude and longitude keep their earlier values.
                if (country.getPlaces() != null && country.getPlaces().size() > 0) {
                    selectedLatitude = country.getPlaces().get(0).getLat();
                    selectedLongitude = country.getPlaces().get(0).getLon();
                }
                countryButton.setText(countryNames.get(position));
            }
        }
        for (Country country : otherCountries) {
            if (country.getName().contentEquals(countryNames.get(position))) {
                selectedCountryName = country.getName();
                selectedCountryId = country.getCountryId();
                if (country.getPlaces() != null && country.getPlaces().size() > 0) {
                    selectedLatitude = country.getPlaces().get(0).getLat();
                    selectedLongitude = country.getPlaces().get(0).getLon();
                }
                countryButton.setText(countryNames.get(position));
            }
        }
        // The popup is dismissed only after both lists have been searched, even when no entry
        // matches.
        countryPopup.dismiss();
    }
}
