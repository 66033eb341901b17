/*
 * Shows one country's tourist places on a Google map and the details, ratings, comments and
 * favourites of the place the user picks. onCreate wires the views and asks for the map.
 * onMapReady centres on the country, and once the map has loaded it fetches the country's markers
 * through Retrofit. A marker tap stores the place id in the static selection fields and requests
 * that place's details, which fill two bottom sheets. Rating, commenting and favouriting send the
 * bearer token kept in the "User_Data" preferences; a 401 reply clears the user data and opens the
 * login dialog, whose success writes that token back.
 */
package lormetia.touristmaps.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.UserSession;
import lormetia.touristmaps.adapters.CommentAdapter;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.api.NetworkUtils;
import lormetia.touristmaps.model.MapMarker;
import lormetia.touristmaps.model.Place;
import lormetia.touristmaps.model.PlacesEnvelope;
import lormetia.touristmaps.model.Rating;
import lormetia.touristmaps.model.User;

/**
 * Receives map readiness through onMapReady and marker taps through onMarkerClick. Most state is
 * kept in fields so that Retrofit callbacks, click listeners and the public static fields all see
 * the same current selection.
 */
public class MapsActivity extends AppCompatActivity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Id sent by every per-place request: details, rating, comment and favourites. onMarkerClick
     * and the open-place path in onCreate set it before they call showPlaceInfo.
     */
    static int selectedPlaceId;
    /**
     * Set true only by the open-place path in onCreate. loadPlaceDetails consumes it once and
     * resets it, so later detail reloads leave the camera where it is.
     */
    static boolean shouldMoveCamera = false;
    /**
     * Assigned in onCreate, so it always refers to the most recently created instance of this
     * screen.
     */
    public static MapsActivity instance;
    /**
     * Position of the selected place, read by the navigation buttons, the maps chooser and
     * shareLocation. It stays null until a marker is tapped or the open-place path runs.
     */
    public static LatLng selectedLocation;
    /**
     * Filled from the place name each time a detail response arrives.
     */
    public static String selectedPlaceName;
    View mapNameView;
    View bottomSheet1;
    NestedScrollView bottomSheet2;
    Context context;
    Button loginButton;
    Button placesListButton;
    Button myFavoriteButton;
    ProgressBar progressBar;
    LinearLayout progressContainer;
    RatingBar placeRatingBar;
    Button addToFavButton;
    Button openOffersButton;
    /**
     * Raw value of the "openButtom1" extra. The value "openPlaceDesc" turns on the open-on-a-place
     * path both in onCreate and in showPlaceMarkers.
     */
    String openAction;
    Button navLogoutButton;
    private GoogleMap googleMap;

    /**
     * longitude and latitude hold the last fix returned by getLastLocation in enableMyLocation.
     */
    private double longitude;
    private double latitude;
    /**
     * Falls back to 4 when the launching intent has no "id" extra. It is sent to getPlaces and
     * passed on to the places list screen.
     */
    private int countryId;
    private View fabBottom;
    private View bottomSheetButtons;
    private FloatingActionButton locationFab;
    private BottomSheetBehavior bottomSheetBehavior;
    private FloatingActionButton changeMapFab;
    Toolbar toolbar;
    /**
     * Set by loadPlaces from the server reply and walked by showPlaceMarkers to build one marker
     * per entry.
     */
    private List<MapMarker> markerPlaces;
    private TextView mapNameText;
    private TextView mapDescriptionText;
    /**
     * Place shown in the sheets. Each successful detail response replaces it, and it is set to
     * null first, so an empty body leaves it null.
     */
    private Place selectedPlace;
    private EditText emailField;
    private EditText passwordField;
    private FusedLocationProviderClient locationClient;
    private CheckBox rememberCheckBox;
    /**
     * Places from the last favourites reply that completed. isFavorite reads this cache
     * synchronously.
     */
    private List<Place> favoritePlaces;
    private String countryName;
    /**
     * Holds a strong reference to every Picasso target. Picasso keeps only a weak reference to a
     * Target, so without this list an icon load could be collected before it finishes. Entries are
     * only ever added, one per marker.
     */
    private List<MarkerTarget> markerTargets;

    PlaceAutocompleteFragment placeAutocompleteFragment;

    FrameLayout tapActionLayout;
    /**
     * Both values are in milliseconds and are applied to the LocationRequest that enableMyLocation
     * builds.
     */
    int updateInterval = 1000; // 1 second
    int fastestInterval = 500; // 0.5 seconds

    RecyclerView commentRecycler;

    AlertDialog loginDialog;
    AlertDialog mapsChooserDialog;
    String userName;
    String userPassword;
    /**
     * In the shown code this is used only as the log tag in settingsResultCallback.
     */
    private String locationProvider = LocationManager.GPS_PROVIDER;

    /**
     * These buttons are public; loadPlaceDetails and addMarker switch their visibility according
     * to the place category.
     */
    public ImageButton directionButton;
    public ImageButton garminButton;
    public ImageButton bookingButton;
    public ImageButton uberButton;
    LocationRequest locationRequest;
    /*
    The request code used to ask for location permission.
    */
    private static final int REQUEST_LOCATION = 1;

    /**
     * Built in setupMap during onCreate, connected in onStart and disconnected in onStop.
     * buildGoogleApiClient swaps it for a new client.
     */
    GoogleApiClient apiClient;
    /**
     * Handles a location-settings status. Success needs no action. A resolvable status launches
     * the system settings dialog with request code 123, the same code the failure path of
     * enableMyLocation uses. A failed launch is swallowed so the screen keeps running.
     */
    private ResultCallback<LocationSettingsResult> settingsResultCallback = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(LocationSettingsResult result) {

            Status status = result.getStatus();

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    break;
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        status.startResolutionForResult(MapsActivity.this, 123);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                    break;
                case 8502: // settings change unavailable
                    Log.e(locationProvider, "Settings change unavailable. We have no way to fix the"
                            + " settings so we won't show the dialog.");
                    break;
            }
        }
    };

    /**
     * Runs the country marker request asynchronously. Retrofit delivers both callbacks on the main
     * thread, so views and the map can be touched directly. Every outcome ends with hideProgress,
     * which lifts the touch block set in onMapReady.
     */
    private void loadPlaces(Call<MapMarker> call) {
        call.enqueue(new Callback<MapMarker>() {
            @Override
            public void onResponse(Call<MapMarker> call, Response<MapMarker> response) {
                if (response.isSuccessful()) {
                    // Got successfully
                    MapMarker mapMarker = response.body();
                    assert mapMarker != null;
                    // A reply without a places list leaves the map untouched; only the progress
                    // overlay is removed below.
                    if (mapMarker.getPlaces() != null) {
                        markerPlaces = mapMarker.getPlaces();
                        // An empty list means the country has no places yet. The user gets a
                        // toast, and the camera is centred on the country by geocoding its name
                        // instead of moving to a marker.
                        if (markerPlaces.size() == 0) {
                            Toast.makeText(MapsActivity.this, "لا توجد اماكن مضافة لهذه الدولة حاليا" +
                                    " من فضلك جرب فى وقت لاحق", Toast.LENGTH_SHORT).show();

                            // The Geocoder lookup is synchronous and runs on the main thread
                            // inside this callback. Only the first match is used, zoomed to level
                            // 7 as in onMapReady.
                            Geocoder coder = new Geocoder(MyApplication.getContext());
                            List<Address> address;
                            LatLng p1;
                            try {
                                address = coder.getFromLocationName(countryName, 1);
                                if (address != null && !address.isEmpty()) {
                                    Address location = address.get(0);
                                    p1 = new LatLng(location.getLatitude(), location.getLongitude());

                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(p1, 7));
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        } else {

                            showPlaceMarkers();

                        }
                    }
                } else {
                    // error case
                    String message = null;
                    try {
                        if (response.errorBody() != null) {
                            JSONObject result = new JSONObject(response.errorBody().string());
                            message = result.getString("message");
                            Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                    }
                }
                // Called after both branches, and onFailure calls it too, so the
                // FLAG_NOT_TOUCHABLE set by showProgress is cleared however the request ends.
                hideProgress();
            }

            @Override
            public void onFailure(Call<MapMarker> call, Throwable t) {
                // Called before the toast so the window accepts touches again even when the
                // network fails.
                hideProgress();
                Toast.makeText(MapsActivity.this,
                        "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى",
                        Toast.LENGTH_SHORT).show();

                Log.d("Retrofit", t.toString());
            }

        });
    }

    /**
     * Loads one place and fills the compact sheet, the buttons and the comment list. It then calls
     * populatePlaceViews for the expanded sheet. Rating, commenting and opening sheet 2 all call
     * this again through loadPlaceById to refresh the view.
     */
    private void loadPlaceDetails(Call<Place> call, final int placeId) {
        call.enqueue(new Callback<Place>() {
            @Override
            public void onResponse(Call<Place> call, Response<Place> response) {
                if (response.isSuccessful()) {
                    // Got successfully
                    Place place = response.body();
                    // Cleared before the body is read, so a null body leaves no stale place behind
                    // for the click handlers.
                    selectedPlace = null;
                    if (place != null) {
                        selectedPlace = place.getData();
                        String type = selectedPlace.getCategory().getName();
                        // The booking button is shown when the category name contains the keyword
                        // or the category id is 4. Otherwise it becomes INVISIBLE, which keeps its
                        // space in the row.
                        if ((type.contains("فنادق")) || selectedPlace.getCategory().getId() == 4) {
                            bookingButton.setVisibility(View.VISIBLE);

                        } else {

                            bookingButton.setVisibility(View.INVISIBLE);
                        }
                        // The other three buttons are shown first. The category test below can
                        // still hide all four, so these lines must run before it.
                        directionButton.setVisibility(View.VISIBLE);
                        garminButton.setVisibility(View.VISIBLE);
                        uberButton.setVisibility(View.VISIBLE);

                        LinearLayout bookingLl = (LinearLayout) findViewById(R.id.invisible1);
                        LinearLayout directionLl = (LinearLayout) findViewById(R.id.invisible2);
                        LinearLayout garminLl = (LinearLayout) findViewById(R.id.invisible3);
                        LinearLayout uberLl = (LinearLayout) findViewById(R.id.invisible4);
                        // A match on the second keyword, or category id 5, sets all four buttons
                        // and their containers to GONE, which collapses the row. Any other
                        // category shows the containers again. This overrides the booking
                        // visibility chosen above.
                        if ((type.contains("عروض")) || selectedPlace.getCategory().getId() == 5) {
                            bookingButton.setVisibility(View.GONE);
                            directionButton.setVisibility(View.GONE);
                            garminButton.setVisibility(View.GONE);
                            uberButton.setVisibility(View.GONE);
                            bookingLl.setVisibility(View.GONE);
                            directionLl.setVisibility(View.GONE);
                            garminLl.setVisibility(View.GONE);
                            uberLl.setVisibility(View.GONE);
                        } else {
                            bookingLl.setVisibility(View.VISIBLE);
                            directionLl.setVisibility(View.VISIBLE);
                            garminLl.setVisibility(View.VISIBLE);
                            uberLl.setVisibility(View.VISIBLE);
                        }
                        // The first image fills the compact sheet. fit() waits until the ImageView
                        // has been measured before it loads.
                        ImageView bottomSheetImage = (ImageView) findViewById(R.id.descImage);
                        if (selectedPlace.getImages().size() > 0) {
                            Picasso.get().load("http://media.example/app/images/places/" + selectedPlace.getImages().get(0).getFileName()).fit().centerCrop().into(bottomSheetImage);
                        }
                        TextView placeName = (TextView) findViewById(R.id.textView);
                        selectedPlaceName = selectedPlace.getName();
                        placeName.setText(selectedPlace.getName());

                        RatingBar placeRating = (RatingBar) findViewById(R.id.ratingBar);
                        // intValue truncates the average. A rating of 3.7 shows three stars while
                        // the text below shows "(3.7)".
                        placeRating.setRating(selectedPlace.getRating().intValue());

                        TextView ratingText = (TextView) findViewById(R.id.ratingText);
                        ratingText.setText("(" + selectedPlace.getRating() + ")");
                        TextView placeType = (TextView) findViewById(R.id.type);
                        placeType.setText(" الفئة/ " + selectedPlace.getCategory().getName());

                        // The email stored at login is compared further down with each rating's
                        // author, to find this user's own rating.
                        SharedPreferences userData = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE);
                        RatingBar existingRatingBar = (RatingBar) findViewById(R.id.ratingPlace);


                        // The camera move waits for the details reply because onCreate can request
                        // them before onMapReady has assigned googleMap. The null check skips the
                        // move in that case, and the flag still stays set for the next load.
                        if (shouldMoveCamera && googleMap != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(selectedLocation));
                            googleMap.animateCamera(CameraUpdateFactory.zoomTo(11));
                            shouldMoveCamera = false;
                        }
                        // populatePlaceViews clears the place's image list when it finishes. The
                        // compact-sheet image read above therefore has to happen before this call.
                        populatePlaceViews(placeId);
                        // Reset to 0 so a place the user has not rated does not show the previous
                        // place's value. If several ratings match the stored email, the last one
                        // wins. With no stored email the default "not_found" matches nobody.
                        existingRatingBar.setRating(0);
                        for (Rating rate : selectedPlace.getRatings()) {
                            if (userData.getString("email", "not_found").equalsIgnoreCase(rate.getUser().getEmail())) {
                                // The rate arrives as a string; a value that is not numeric makes
                                // parseFloat throw inside this callback.
                                existingRatingBar.setRating(Float.parseFloat(rate.getRate()));
                            }
                        }
                        commentRecycler = (RecyclerView) findViewById(R.id.commentRecycler);
                        commentRecycler.setLayoutManager(new LinearLayoutManager(MyApplication.getContext()));

                        // A null or empty comment list hides the recycler (INVISIBLE keeps its
                        // space). The adapter it had before stays attached.
                        if (selectedPlace.getComments() == null || selectedPlace.getComments().size() == 0) {
                            commentRecycler.setVisibility(View.INVISIBLE);
                        } else {
                            commentRecycler.setVisibility(View.VISIBLE);
                            // The adapter receives the ratings as well as the comments.
                            commentRecycler.setAdapter(new CommentAdapter(selectedPlace.getComments(), selectedPlace.getRatings()));
                        }
                    }

                } else {
                    // error case
                    String message = null;
                    try {
                        if (response.errorBody() != null) {
                            JSONObject result = new JSONObject(response.errorBody().string());
                            message = result.getString("message");
                            Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                    }
                }
            }

            // No progress call here, because detail loads never show the progress overlay.
            @Override
            public void onFailure(Call<Place> call, Throwable t) {
                Toast.makeText(MapsActivity.this,
                        "حدث خطا اثناء تحميل البيانات من فضلك حاول مرة اخرى",
                        Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }
        });
    }

    /**
     * Reads the country and the optional target place from the launching intent, binds the views
     * and starts the async map setup. It also attaches every click listener that does not need the
     * map.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maps_container);
        instance = this;
        countryId = getIntent().getIntExtra("id", 4);
        countryName = getIntent().getStringExtra("country_name");
        String countryDesc = getIntent().getStringExtra("country_desc");
        // The extra key is spelled "openButtom1", and senders must use the same spelling.
        openAction = getIntent().getStringExtra("openButtom1");

        // Kept so populatePlaceViews can create gallery ImageViews.
        context = this;
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);

        locationFab = (FloatingActionButton) findViewById(R.id.fabLoc);
        fabBottom = (findViewById(R.id.fabbuttom));


        tapActionLayout = (FrameLayout) findViewById(R.id.tap_action_layout);
        bottomSheet1 = findViewById(R.id.bottom_sheet1);
        bottomSheet2 = (NestedScrollView) findViewById(R.id.bottom_sheet2);
        bottomSheetButtons = findViewById(R.id.bottom_sheet1_buttons);
        mapNameView = findViewById(R.id.map_name);
        changeMapFab = (FloatingActionButton) findViewById(R.id.changeMap);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mapNameText = (TextView) findViewById(R.id.mapName);
        mapDescriptionText = (TextView) findViewById(R.id.mapDescription);
        mapNameText.setText(countryName);
        mapDescriptionText.setText(countryDesc);
        myFavoriteButton = (Button) findViewById(R.id.openMyFavorite);
        placesListButton = (Button) findViewById(R.id.openPlacesList);
        directionButton = (ImageButton) findViewById(R.id.fabDirection);
        bookingButton = (ImageButton) findViewById(R.id.fabBooking);
        uberButton = (ImageButton) findViewById(R.id.fabUber);
        garminButton = (ImageButton) findViewById(R.id.fabGarmin);

        placeRatingBar = (RatingBar) findViewById(R.id.ratingPlace);
        addToFavButton = (Button) findViewById(R.id.addToFav);
        progressBar = (ProgressBar) findViewById(R.id.signup_progress);
        progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
        // Created before any marker request can start, because addMarker appends to it.
        markerTargets = new ArrayList<>();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        navLogoutButton = (Button) headerView.findViewById(R.id.navigationLogout);
        // When a session exists, the drawer header button reads as the profile link instead of
        // login.
        if (UserSession.isLoggedIn()) {
            navLogoutButton.setText("صفحتى الشخصية ");
        }

        // setupToolbar builds the title from countryName, so it must run after the intent extras
        // are read. setupMap only requests the map; onMapReady arrives later.
        setupToolbar(toolbar);
        setupMap(mapFragment);

        setupBottomSheet();
        // Opens straight on one place. The "latitude" and "longitude" extras are numeric strings;
        // a missing or non-numeric value makes parseDouble throw. The place id falls back to 14
        // when absent. The details are requested before the map is ready, and shouldMoveCamera
        // hands the camera move over to the details reply.
        if (openAction != null && openAction.equals("openPlaceDesc")) {

            selectedPlaceId = getIntent().getIntExtra("placeId", 14);
            String latitude = getIntent().getStringExtra("latitude");
            String longitude = getIntent().getStringExtra("longitude");
            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            shouldMoveCamera = true;
            selectedLocation = latLng;
            showPlaceInfo("" + selectedPlaceId, latLng);
            // Only the intent extra is overwritten. The openAction field keeps "openPlaceDesc", so
            // showPlaceMarkers still runs its open-place branch once the markers load.
            getIntent().putExtra("openButtom1", "");
        }


        // Favourites need a session; without one the login dialog opens instead.
        myFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.isLoggedIn()) {
                    Intent openFavorites = new Intent(MapsActivity.this, CountryActivity.class);
                    openFavorites.putExtra("signup", 3);
                    startActivity(openFavorites);
                } else {
                    showLoginDialog();
                }
            }
        });


        addToFavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the static selectedPlaceId, not the id of the loaded selectedPlace.
                addToFavorites(selectedPlaceId);
            }
        });
        placesListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the country id, name and description to the list screen so it reopens the
                // same country.
                Intent openListFragment = new Intent(MapsActivity.this, CountryActivity.class);
                openListFragment.putExtra("openlistfragment", 2);
                openListFragment.putExtra("id", countryId);
                openListFragment.putExtra("country_name", countryName);
                openListFragment.putExtra("country_desc", countryDesc);
                startActivity(openListFragment);

            }
        });


        // Used by enableMyLocation to read the last known fix.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Retrieve the PlaceAutocompleteFragment.
        placeAutocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete);

        // Set up a PlaceSelectionListener to handle the response.
        placeAutocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            // Searched places get the title "Current Location", so onMarkerClick zooms in on them
            // rather than parsing a place id.
            @Override
            public void onPlaceSelected(com.google.android.gms.location.places.Place place) {
                // Add a marker in the selected place and move the camera
                googleMap.addMarker(new MarkerOptions().position(place.getLatLng()).title("Current Location"));
                // Jumps straight to zoom 15 without animation.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15));
            }

            @Override
            public void onError(Status status) {
                Log.d("Maps", "An error occurred: " + status);
            }
        });

        fabBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the profile on its map section when logged in; otherwise shows the login
                // dialog.
                if (UserSession.isLoggedIn()) {
                    Intent openProfile = new Intent(MapsActivity.this, CountryActivity.class);
                    openProfile.putExtra("which_fragment", "ProfileFragment");
                    openProfile.putExtra("open_my_map", "OpenMap");
                    startActivity(openProfile);
                } else {
                    showLoginDialog();
                }
            }
        });
        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation targets selectedLocation, which the chooser reads when an entry is
                // clicked.
                showMapsChooser();
            }
        });
        bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty booking URL shows a toast; any other value opens in whatever app
                // handles ACTION_VIEW for it.
                if (selectedPlace.getBookingUrl() != null && !selectedPlace.getBookingUrl().isEmpty()) {
                    Intent openBooking = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedPlace.getBookingUrl()));
                    startActivity(openBooking);
                } else {
                    Toast.makeText(MyApplication.getContext(),
                            "لا يوجد رابط للحجز لهذا الفندق حاليا",
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });
        garminButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a geo URI from the selected coordinates, for example "geo:30.05,31.23".
                // %s prints each double through Double.toString.
                Uri gmmIntentUri = Uri.parse(String.format("geo:%1$s,%2$s", selectedLocation.latitude, selectedLocation.longitude));

                // The intent is limited to the named package; openMapApp shows a toast when that
                // app is not installed.
                openMapApp("com.garmin.android.apps.phonelink", gmmIntentUri, "Garmin جارمن");
            }
        });
        uberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri gmmIntentUri = Uri.parse(String.format("geo:%1$s,%2$s", selectedLocation.latitude, selectedLocation.longitude));

                openMapApp("com.ubercab", gmmIntentUri, "Uber أوبر");
            }
        });

        // Replaces the RatingBar's own touch handling so that releasing a finger both sets a
        // whole-star rating and submits it.
        placeRatingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Maps the release point to stars. With a width of 200 and x = 130, 130/200*5
                    // = 3.25, the int cast gives 3, and +1 gives 4 stars. A release at x = 0 gives
                    // 1 star.
                    int wholeRating = (int) ((motionEvent.getX() / placeRatingBar.getWidth()) * 5.0F) + 1;

                    placeRatingBar.setRating(wholeRating);
                    // The rating is sent at once on every release. A cancelled gesture only clears
                    // the pressed state and sends nothing.
                    submitRating(placeRatingBar);
                    view.setPressed(false);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setPressed(true);
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                    view.setPressed(false);
                }

                // Returning true for every event keeps the RatingBar's built-in drag from changing
                // the value; only the code above sets it.
                return true;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the drawer from the end edge and refreshes the header label, in case a login
            // happened after onCreate.
            case R.id.menu_main_setting:
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.openDrawer(Gravity.END);
                if (UserSession.isLoggedIn()) {
                    navLogoutButton.setText("صفحتى الشخصية ");
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * getMapAsync calls onMapReady later. The GoogleApiClient is built here because onStart
     * connects it, and onStart runs after onCreate.
     */
    private void setupMap(SupportMapFragment mapFragment) {
        mapFragment.getMapAsync(this);
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
    }


    /**
     * Indices 0 and 1 follow the order in requestLocationPermission: fine location first, then
     * coarse. A cancelled request gives empty arrays, and both flags stay false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == REQUEST_LOCATION) {
            boolean isFineGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean isCoarseGranted = grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED;

            // A grant only rebuilds and connects the client. The user's position appears on the
            // map when the location button is pressed.
            if (isFineGranted && isCoarseGranted && hasLocationPermission()) {
                // permission was granted, connect the location client
                buildGoogleApiClient();
            }
        }

    }

    @Override
    protected void onStart() {
        // Connect the client.
        apiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Disconnecting the client invalidates it.
        apiClient.disconnect();
        super.onStop();
    }

    /**
     * Initialise the BottomSheetBehavior and add a BottomSheetCallback.
     */
    private void setupBottomSheet() {
        // Sheet 2 starts collapsed. showPlaceInfo and openBottomSheet2 later decide which sheet is
        // visible.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet2);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Collapsed hides the tap layer. Hidden removes the sheet buttons and brings the
                // tap layer back. Expanded removes the tap layer entirely.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    tapActionLayout.setVisibility(View.INVISIBLE);
                }
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetButtons.setVisibility(View.GONE);
                    tapActionLayout.setVisibility(View.VISIBLE);
                }
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    tapActionLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }


    /**
     * Fine and coarse location are requested together. The answer comes back through
     * onRequestPermissionsResult with REQUEST_LOCATION.
     */
    private void requestLocationPermission() {
        // Request location permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }


    /**
     * Keeps the map, shows the blocking progress overlay and centres on the country. It then
     * registers the marker, map-type and location-button listeners. The places request starts only
     * when the map reports it has loaded, and that request is what removes the overlay.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Touches stay blocked from here until loadPlaces gets a reply or fails. If the map never
        // reaches its loaded state, the overlay stays.
        showProgress();

        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Marker loading starts from the loaded callback, not from onMapReady.
                loadInitialPlace();
            }
        });

        // Synchronous geocoding of the country name on the main thread. The first match is centred
        // at zoom 7, and failures are only printed.
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        LatLng p1;
        try {
            address = coder.getFromLocationName(countryName, 1);
            if (address != null && !address.isEmpty()) {
                Address location = address.get(0);
                p1 = new LatLng(location.getLatitude(), location.getLongitude());

                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(p1, 7));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }


        // Normal becomes satellite; any other map type goes back to normal.
        changeMapFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle between the normal and the satellite map type
                googleMap.setMapType(googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
            }
        });

        this.googleMap.setOnMarkerClickListener(this);

        // Permission is requested every time the map becomes ready, whether or not the location
        // button has been pressed.
        requestLocationPermission();

        locationFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableMyLocation(googleMap);
            }
        });
    }


    /**
     * Picasso Target that turns a downloaded category icon into the icon of one map marker. The
     * marker and its inflated layout stay fixed for the life of the target.
     */
    public class MarkerTarget implements Target {

        private final Marker marker;


        private final View markerView;

        public MarkerTarget(Marker marker, View markerView) {
            this.marker = marker;

            this.markerView = markerView;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ((ImageView) markerView.findViewById(R.id.marker_image)).setImageBitmap(bitmap);

            // The view is not attached to any window, so it is measured with UNSPECIFIED to take
            // its natural size. It is then laid out at that size and drawn onto an ARGB_8888
            // bitmap of the same dimensions.
            markerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            markerView.buildDrawingCache();
            Bitmap markerBitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(),
                    markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(markerBitmap);
            markerView.draw(canvas);

            // The rendered bitmap replaces the marker's default pin.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
        }

        /**
         * A failed download leaves the default pin in place.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    }

    /**
     * Limits an ACTION_VIEW intent to one package. resolveActivity returns null when that app is
     * not installed, and the user is then told, by appName, which app is missing.
     */
    public void openMapApp(String packName, Uri gmmIntentUri, String appName) {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage(packName);
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            Toast.makeText(MyApplication.getContext(), String.format("تطبيق %1$s غير موجود على جهازك من فضلك حمل التطبيق اولا", appName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * markerTitle is only tested for null or empty. The details are fetched with the static
     * selectedPlaceId, so callers must set that id first. The compact sheet is shown at once and
     * filled when the reply arrives.
     */
    public void showPlaceInfo(String markerTitle, LatLng markerPosition) {
        if (markerTitle == null || markerTitle.isEmpty()) {
            Toast.makeText(MapsActivity.this,
                    "لا توجد بيانات لعرضها ",
                    Toast.LENGTH_LONG).show();

        } else {
            loadPlaceById(selectedPlaceId);
            // The button bar is anchored to sheet 1 here, and openBottomSheet2 re-anchors it to
            // sheet 2.
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) bottomSheetButtons.getLayoutParams();
            p.setAnchorId(R.id.bottom_sheet1);
            bottomSheetButtons.setLayoutParams(p);
            bottomSheetButtons.setVisibility(View.VISIBLE);
            bottomSheet1.setVisibility(View.VISIBLE);
            bottomSheet2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives a marker its category icon. A marker whose category is null keeps the default pin,
     * because the method returns before any download starts.
     */
    public void addMarker(MapMarker mapMarker, Marker marker) {

        View markerView = getLayoutInflater().inflate(R.layout.marker_icon, null);
        if (mapMarker.getCategory() == null) {
            return;
        }
        String markerType = mapMarker.getCategory().getName();
        // Each branch also sets the booking button's visibility. Across the whole marker loop, the
        // last marker's category decides it until a details reply sets it again.
        if (markerType.contains("فنادق")) {
            MarkerTarget target = new MarkerTarget(marker, markerView);
            Picasso.get().load("http://media.example/app/images/markers/" + mapMarker.getCategory().getMarkerImage()).into(target);
            markerTargets.add(target);
            bookingButton.setVisibility(View.VISIBLE);
        } else if (markerType.contains("عروض")) {
            // Markers of the second category are drawn with the marker_icon2 layout instead of
            // marker_icon.
            View offerMarkerView = getLayoutInflater().inflate(R.layout.marker_icon2, null);

            bookingButton.setVisibility(View.INVISIBLE);
            MarkerTarget target = new MarkerTarget(marker, offerMarkerView);
            Picasso.get().load("http://media.example/app/images/markers/" + mapMarker.getCategory().getMarkerImage()).into(target);
            markerTargets.add(target);
        } else {
            MarkerTarget target = new MarkerTarget(marker, markerView);

            Picasso.get().load("http://media.example/app/images/markers/" + mapMarker.getCategory().getMarkerImage()).into(target);
            markerTargets.add(target);
            bookingButton.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Marker titles carry place ids as text, set in showPlaceMarkers. The title "Current Location"
     * marks the user's position and searched places.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!marker.getTitle().equals("Current Location")) {
            // A title that is not a number makes parseInt throw.
            selectedPlaceId = Integer.parseInt(marker.getTitle());
            selectedLocation = marker.getPosition();
            showPlaceInfo("" + selectedPlaceId, selectedLocation);
            return true;
        } else {
            // Zooms one level closer, for example from 12 to 13, instead of opening details.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom + 1));
            // Returning true consumes the tap, so the map shows no info window and does not move
            // the camera on its own.
            return true;
        }
    }

    /**
     * Takes a View so it can serve as a layout click handler. It posts the comment text for the
     * selected place with the stored bearer token.
     */
    public void addComment(View view) {
        EditText et = (EditText) findViewById(R.id.commentText);
        final String comment = et.getText().toString();
        // Only an empty field is rejected; whitespace-only text is sent.
        if (comment.isEmpty()) {
            Toast.makeText(MyApplication.getContext(), "اكتب التعليق اولا ",
                    Toast.LENGTH_LONG).show();
        } else {

            SharedPreferences userPref = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE);
            // With no stored token the header is just "Bearer ", and the server's 401 reply leads
            // to the login dialog below.
            String bearer = "Bearer " + userPref.getString("user_server_token", "");
            ApiService service = ApiService.retrofit.create(ApiService.class);

            // get token, insert comment
            Call<Object> call = service.addComment(bearer, "" + selectedPlaceId, comment);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    String message = null;
                    if (response.isSuccessful()) {
                        // Got successfully
                        response.body();
                        Toast.makeText(MyApplication.getContext(), "تم نشر التعليق بنجاح",
                                Toast.LENGTH_LONG).show();
                        Log.d("Retrofit", "Succeeded");
                        // clear Edit Text
                        et.setText("");
                        // The field is cleared and the place reloaded, so the new comment shows up
                        // in the recycler.
                        loadPlaceById(selectedPlaceId);

                    } else {
                        // error case
                        switch (response.code()) {
                            // A 401 means the session is no longer accepted: local user data is
                            // cleared, and the user is prompted to log in again.
                            case 401:
                                MyApplication.clearUserData();
                                Toast.makeText(MyApplication.getContext(),
                                        "يجب عليك تسجيل الدخول من جديد",
                                        Toast.LENGTH_LONG).show();
                                showLoginDialog();
                                break;
                            default:
                                try {
                                    if (response.errorBody() != null) {
                                        JSONObject result = new JSONObject(response.errorBody().string());
                                        message = result.getString("message");
                                        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Toast.makeText(MyApplication.getContext(), "Not refreshToken", Toast.LENGTH_SHORT).show();
                    Log.d("Retrofit", t.toString());
                }


            });

        }

    }

    /**
     * Sends the add request only when the cached favourites do not already contain placeId. That
     * cache holds the last completed fetch, so a place added from elsewhere since then is not
     * detected here.
     */
    public void addToFavorites(int placeId) {
        if (!isFavorite(placeId)) {

            SharedPreferences userPref = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE);
            String bearer = "Bearer " + userPref.getString("user_server_token", "");
            ApiService service = ApiService.retrofit.create(ApiService.class);
            Call<Object> call = service.addToFavourites(bearer, "" + placeId);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    String message = null;
                    if (response.isSuccessful()) {
                        // Got successfully
                        response.body();
                        Toast.makeText(MyApplication.getContext(), "تم اضافته الى المفضلة ",
                                Toast.LENGTH_LONG).show();

                        Log.d("Retrofit", "favorite Succeeded");
                        addToFavButton.setText("مضاف الى المفضلة");
                        // Called to refresh the favourites cache asynchronously; its return value
                        // is ignored.
                        isFavorite(placeId);

                    } else {
                        // error case
                        switch (response.code()) {
                            case 401:
                                MyApplication.clearUserData();

                                Toast.makeText(MyApplication.getContext(),
                                        "يجب عليك تسجيل الدخول من جديد",
                                        Toast.LENGTH_LONG).show();
                                showLoginDialog();
                                break;
                            default:
                                try {
                                    if (response.errorBody() != null) {
                                        JSONObject result = new JSONObject(response.errorBody().string());
                                        message = result.getString("message");
                                        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Toast.makeText(MyApplication.getContext(), "Not refreshToken", Toast.LENGTH_SHORT).show();
                    Log.d("Retrofit", t.toString());
                }


            });
        } else {
            // The cache already lists this place, so nothing is sent.
            Toast.makeText(MyApplication.getContext(), "تم اضافته الى المفضلة من قبل",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts an async favourites fetch, then answers right away from the cache left by the
     * previous fetch. The first call returns false because nothing is cached yet. When the fetch
     * completes it fills the cache and can relabel the button.
     */
    public boolean isFavorite(int placeId) {
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE);
        String bearer = "Bearer " + pref.getString("user_server_token", "");

        ApiService service = ApiService.retrofit.create(ApiService.class);
        // get token, submit
        Call<PlacesEnvelope> call = service.getFavourites(bearer);
        call.enqueue(new Callback<PlacesEnvelope>() {
            @Override
            public void onResponse(Call<PlacesEnvelope> call, Response<PlacesEnvelope> response) {
                String message = null;
                if (response.isSuccessful()) {
                    // Got successfully
                    PlacesEnvelope envelope = response.body();
                    if (envelope != null) {
                        favoritePlaces = envelope.getPlaces();
                        for (Place place : favoritePlaces) {
                            // The button is relabelled only when placeId is still the selected
                            // place, so a late reply for an earlier place does not change it.
                            if (placeId == selectedPlaceId && placeId == place.getId())
                                addToFavButton.setText("مضاف الى المفضلة");
                        }

                    }

                } else {
                    // error case
                    switch (response.code()) {
                        // A 401 here is silent; no dialog and no toast.
                        case 401:
                            break;
                        default:
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject result = new JSONObject(response.errorBody().string());
                                    message = result.getString("message");
                                    Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                    }
                }
            }

            @Override
            public void onFailure(Call<PlacesEnvelope> call, Throwable t) {
                Log.d("Retrofit", t.toString());
            }


        });

        // This check reads the cache before the request above has replied.
        if (favoritePlaces != null && favoritePlaces.size() > 0) {
            for (Place place : favoritePlaces) {
                if (placeId == place.getId()) {
                    addToFavButton.setText("مضاف الى المفضلة");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    public boolean hasLocationPermission() {
        int firstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (firstPermissionResult == PackageManager.PERMISSION_GRANTED && SecondPermissionResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Disconnects any existing client, builds a new one with the location API and connects it.
     * apiClient then always refers to the newest client.
     */
    protected synchronized void buildGoogleApiClient() {
        if (apiClient != null)
            apiClient.disconnect();
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();

        apiClient.connect();
    }


    /**
     * Without permission it only asks for it. With permission it checks that device location
     * settings allow a high-accuracy request, then centres on the last known fix. When the
     * settings need a change, a resolution dialog is launched instead.
     */
    private void enableMyLocation(GoogleMap googleMap) {
        if (!hasLocationPermission()) {
            requestLocationPermission();
        } else {
            // Creating a location request
            locationRequest = new LocationRequest();

            // Setting the update intervals and the accuracy
            locationRequest.setInterval(updateInterval);
            locationRequest.setFastestInterval(fastestInterval);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            buildGoogleApiClient();
            // The settings check uses the same request: a 1000 ms interval, a 500 ms fastest
            // interval and high accuracy.
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            Task<LocationSettingsResponse> result =
                    LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
            result.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @SuppressLint("MissingPermission")
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                    // getLastLocation can return null when the device has no recent fix. The user
                    // then gets a toast and is asked for permission again.
                    Task<Location> locationTask = locationClient.getLastLocation();
                    locationTask.addOnSuccessListener(MapsActivity.this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                // Logic to handle location object
                                longitude = location.getLongitude();
                                latitude = location.getLatitude();
                                // Every successful press adds another "Current Location" marker;
                                // earlier ones stay on the map.
                                showCurrentLocation(new LatLng(latitude, longitude));
                            } else {
                                Toast.makeText(MyApplication.getContext(), "من فضلك فعل خدمة تحديد المكان", Toast.LENGTH_LONG).show();
                                requestLocationPermission();
                            }
                        }
                    });
                }
            });
            result.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Only resolvable failures open the settings dialog, with request code 123.
                    // Other failures are ignored.
                    if (e instanceof ResolvableApiException) {
                        ResolvableApiException ex =
                                (ResolvableApiException) e;
                        try {
                            // Show the dialog to change the location settings.
                            ex.startResolutionForResult(MapsActivity.this, 123);
                        } catch (IntentSender.SendIntentException sendEx) {
                            // Ignore the error.
                        }
                    }
                }
            });
        }

    }

    /**
     * The title makes onMarkerClick treat this marker as the user's position. The camera jumps to
     * it and then animates to zoom 15.
     */
    private void showCurrentLocation(LatLng latLng) {
        googleMap.addMarker(new MarkerOptions().position(latLng).title("Current Location"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
    }

    /**
     * Builds a dialog from the open_maps_dialog layout. Each entry sends selectedLocation to one
     * navigation app through openMapApp and then closes the dialog.
     */
    public void showMapsChooser() {
        AlertDialog.Builder mapChooserBuilder;

        mapChooserBuilder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        View dialogLayout = inflater.inflate(R.layout.open_maps_dialog, null);
        TextView googleMaps = (TextView) dialogLayout.findViewById(R.id.googleMaps);
        TextView wazeMaps = (TextView) dialogLayout.findViewById(R.id.wazeMaps);
        TextView sygicMaps = (TextView) dialogLayout.findViewById(R.id.sygicMaps);
        TextView cancel = (TextView) dialogLayout.findViewById(R.id.cancel);
        mapChooserBuilder.setView(dialogLayout);

        mapsChooserDialog = mapChooserBuilder.create();
        mapsChooserDialog.show();

        googleMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigation URI for the coordinates, for example
                // "google.navigation:q=30.05,31.23".
                Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%1$s,%2$s", selectedLocation.latitude, selectedLocation.longitude));

                openMapApp("com.google.android.apps.maps", gmmIntentUri, " Google Maps خرائط جوجل");
                mapsChooserDialog.dismiss();
            }
        });
        wazeMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Builds a web navigation link carrying ll=latitude,longitude, navigate=yes and
                // zoom 12, and hands it to the app's package.
                Uri gmmIntentUri = Uri.parse(String.format("https://www.waze.com/ul?ll=" + selectedLocation.latitude + "," + selectedLocation.longitude + "&navigate=yes&zoom=12"));

                openMapApp("com.waze", gmmIntentUri, " Waze ويز");
                mapsChooserDialog.dismiss();
            }
        });
        sygicMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // This scheme takes longitude before latitude, separated by '|', for example
                // "coordinate|31.23|30.05|drive".
                Uri gmmIntentUri = Uri.parse("com.sygic.aura://coordinate|" + selectedLocation.longitude + "|" + selectedLocation.latitude + "|drive");

                openMapApp("com.sygic.aura", gmmIntentUri, "Sygic GPS");
                mapsChooserDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mapsChooserDialog.dismiss();
            }
        });
    }

    /**
     * Each call inflates a new dialog and rebinds the form fields. attemptLogin reads those
     * fields, and handleLogin dismisses whichever dialog was shown last.
     */
    public void showLoginDialog() {
        AlertDialog.Builder loginBuilder;
        loginBuilder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        View dialogLayout = inflater.inflate(R.layout.login_dialog, null);
        emailField = (EditText) dialogLayout.findViewById(R.id.etEmail);
        passwordField = (EditText) dialogLayout.findViewById(R.id.etPassword);
        loginButton = (Button) dialogLayout.findViewById(R.id.btnLogin);
        rememberCheckBox = (CheckBox) dialogLayout.findViewById(R.id.remember);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL also covers the Enter key from a hardware keyboard, so both submit the
                // form.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        loginBuilder.setView(dialogLayout);

        loginDialog = loginBuilder.create();
        loginDialog.show();
        TextView forgetPassword = (TextView) dialogLayout.findViewById(R.id.forgetPassword);
        // The forgotten-password link opens the data editing screen and finishes this activity.
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSignUp = new Intent(MapsActivity.this, CountryActivity.class);
                openSignUp.putExtra("which_fragment", "EditMyData");
                startActivity(openSignUp);
                finish();
                loginDialog.dismiss();
            }
        });
        // Add action buttons
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                attemptLogin();
            }
        });

    }

    /**
     * Handles clicks on the drawer items. The drawer always closes. Any move to another screen
     * needs a network connection, and most entries also finish both this screen and the current
     * CountryActivity so that only the new screen remains.
     */
    public void navigationButtonClicked(View v) {
        // Close navigation Drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.END);

        if (NetworkUtils.isNetworkAvailable(MyApplication.getContext())) {
            // Check id for user pressed
            switch (v.getId()) {
                case R.id.navigationMain:
                    // Go to main screen
                    Intent mainIntent = new Intent(MapsActivity.this, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    finish();
                    break;
                // Each region entry passes a fixed id and display name to the country list screen.
                case R.id.navigationAmrica:
                    // Go to Amrica countries screen
                    Intent amricaIntent = new Intent(MapsActivity.this, CountryActivity.class);
                    amricaIntent.putExtra("which_fragment", "CountryFragment");
                    amricaIntent.putExtra("openCountryId", 4);
                    amricaIntent.putExtra("openCountryName", "أمريكيا");
                    startActivity(amricaIntent);
                    if (CountryActivity.instance != null)
                        CountryActivity.instance.finish();
                    finish();
                    break;
                case R.id.navigationAsia:
                    // Go to Asian countries screen
                    Intent asiaIntent = new Intent(MapsActivity.this, CountryActivity.class);
                    asiaIntent.putExtra("which_fragment", "CountryFragment");
                    asiaIntent.putExtra("openCountryId", 2);
                    asiaIntent.putExtra("openCountryName", "أسيا");
                    startActivity(asiaIntent);
                    if (CountryActivity.instance != null)
                        CountryActivity.instance.finish();
                    finish();
                    break;
                case R.id.navigationAfrica:
                    // Go to African countries screen
                    Intent afriqueiIntent = new Intent(MapsActivity.this, CountryActivity.class);
                    afriqueiIntent.putExtra("which_fragment", "CountryFragment");
                    afriqueiIntent.putExtra("openCountryId", 1);
                    afriqueiIntent.putExtra("openCountryName", "أفريقيا");
                    startActivity(afriqueiIntent);
                    if (CountryActivity.instance != null)
                        CountryActivity.instance.finish();
                    finish();
                    break;
                case R.id.navigationKhalig:
                    // Go to Gulf countries screen
                    Intent khaligIntent = new Intent(MapsActivity.this, CountryActivity.class);
                    khaligIntent.putExtra("which_fragment", "CountryFragment");
                    khaligIntent.putExtra("openCountryId", 5);
                    khaligIntent.putExtra("openCountryName", "دول الخليج");
                    startActivity(khaligIntent);
                    if (CountryActivity.instance != null)
                        CountryActivity.instance.finish();
                    finish();
                    break;
                case R.id.navigationOuroba:
                    // Go to Europe countries
                    Intent oroubaIntent = new Intent(MapsActivity.this, CountryActivity.class);
                    oroubaIntent.putExtra("which_fragment", "CountryFragment");
                    oroubaIntent.putExtra("openCountryId", 3);
                    oroubaIntent.putExtra("openCountryName", "أوروبا");
                    startActivity(oroubaIntent);
                    if (CountryActivity.instance != null)
                        CountryActivity.instance.finish();
                    finish();
                    break;
                case R.id.navigationShare:
                    // Sharing keeps this screen open.
                    MyApplication.getInstance().shareApp(this);
                    break;
                case R.id.navigationCall:
                    // Open the contact us screen
                    Intent contactUsIntent = new Intent(MapsActivity.this, CountryActivity.class);
                    contactUsIntent.putExtra("which_fragment", "ContactUs");
                    startActivity(contactUsIntent);
                    if (CountryActivity.instance != null)
                        CountryActivity.instance.finish();
                    finish();

                    break;
                case R.id.navigationMore:
                    Intent serviceIntent = new Intent(MapsActivity.this, ServiceActivity.class);
                    startActivity(serviceIntent);
                    if (CountryActivity.instance != null)
                        CountryActivity.instance.finish();
                    finish();
                    break;
                case R.id.navigationAbout:
                    // Open the about application screen
                    Intent aboutIntent = new Intent(MapsActivity.this, CountryActivity.class);
                    aboutIntent.putExtra("which_fragment", "AboutUsFragment");
                    startActivity(aboutIntent);
                    if (CountryActivity.instance != null)
                        CountryActivity.instance.finish();
                    finish();

                    break;
                // This id serves as the profile entry when logged in and as the login entry
                // otherwise.
                case R.id.navigationLogout:
                    // open my profile
                    if (UserSession.isLoggedIn()) {

                        Intent openProfile = new Intent(MapsActivity.this, CountryActivity.class);
                        openProfile.putExtra("which_fragment", "ProfileFragment");
                        startActivity(openProfile);
                        if (CountryActivity.instance != null)
                            CountryActivity.instance.finish();
                        finish();
                    } else {
                        // show login dialog

                        showLoginDialog();

                    }
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(MyApplication.getContext(), "من فضلك فعل خدمة البيانات اولا ", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Checks the dialog fields and sends the login request only when they pass. The device's push
     * token is sent along with the credentials.
     */
    public void attemptLogin() {

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        userName = emailField.getText().toString();
        userPassword = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(userPassword) && !isValidPassword(userPassword)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a empty user name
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
                ApiService service = ApiService.retrofit.create(ApiService.class);
                SharedPreferences firebaseToken = MyApplication.getContext().getSharedPreferences("firebase_token", Context.MODE_PRIVATE);
                // "test firebase" is sent when no push token has been stored.
                String Token = firebaseToken.getString("user_firebase_token", "test firebase");
                Call<User> call = service.login(
                        userName,
                        userPassword, Token);
                // sends the request away
                handleLogin(call);
        }
    }

    private boolean isValidPassword(String userPassword) {
        // Accepts five or more characters.
        return userPassword.length() > 4;
    }

    /**
     * Makes the toolbar transparent and installs it as the action bar with an Up arrow. The title
     * is built around countryName. From API 21 on, the status bar becomes translucent and
     * transparent.
     */
    private void setupToolbar(Toolbar toolbar) {
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);
        // Enable the Up button
        getSupportActionBar().setTitle(" خريطة " + countryName + " السياحية  ");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * On success, saves the profile and tokens to "User_Data", closes the dialog, records the user
     * name and the remember choice, and switches the drawer label to the profile text. On failure,
     * shows the server's message.
     */
    private void handleLogin(Call<User> call) {

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    // Got successfully
                    User content = response.body();
                    // An empty success body makes requireNonNull throw on the main thread.
                    User user = Objects.requireNonNull(content).getData();
                    SharedPreferences pref = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    editor.putString("full_name", user.getFullName());
                    editor.putString("email", user.getEmail());
                    editor.putString("phone", user.getPhone());

                    editor.putString("profile_image", user.getImage());
                    editor.putString("user_firebase_token", user.getFirebase());
                    editor.putString("user_server_token", user.getAccessToken());
                    // The same access token is stored under two keys. "user_server_token" is the
                    // one the rating, comment and favourite requests read.
                    editor.putString("send_edit_token", user.getAccessToken());

                    editor.apply();
                    loginDialog.dismiss();
                    // save user credentials
                    SharedPreferences.Editor loginEditor = MyApplication.getContext().getSharedPreferences("User_Login", MODE_PRIVATE).edit();
                    loginEditor.putString("user_name", userName);
                    // Reads the checkbox of the dialog most recently built by showLoginDialog.
                    loginEditor.putBoolean("remember", rememberCheckBox.isChecked());
                    loginEditor.apply();
                    navLogoutButton.setText("صفحتى الشخصية ");
                    Toast.makeText(MyApplication.getContext(), "تم نسجيل الدخول بنجاح", Toast.LENGTH_LONG).show();
                    Log.d("Retrofit", "Succeeded");

                } else {
                    // error case
                    String message = null;
                    try {
                        if (response.errorBody() != null) {
                            JSONObject result = new JSONObject(response.errorBody().string());
                            message = result.getString("message");
                            Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_LONG).show();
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
     * Requests the markers for countryId; loadPlaces handles the reply.
     */
    private void loadInitialPlace() {
        ApiService apiService = ApiService.retrofit.create(ApiService.class);
        Call<MapMarker> call = apiService.getPlaces(countryId);
        loadPlaces(call);
    }

    /**
     * Adds the place markers to the map.
     */
    private void showPlaceMarkers() {
        // When the camera is still at zoom 8 or wider, for example at the geocoded country view of
        // 7, it is moved to the first place and zoomed to 7. A closer view is left unchanged.
        if (markerPlaces.size() > 0) {
            if (googleMap.getCameraPosition().zoom <= 8.0f) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
                        markerPlaces.get(0).getLatitude(), markerPlaces.get(0).getLongitude())));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(7));
            }
        }
        for (MapMarker place : markerPlaces) {
            LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
            // Title and snippet both hold the place id as text. onMarkerClick parses the title
            // back into selectedPlaceId.
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng).title("" + place.getId())
                    .snippet("" + place.getId());

            Marker marker = googleMap.addMarker(markerOptions);
            addMarker(place, marker);
        }
        // On the open-place path, after the markers are added, the camera centres on the
        // coordinates passed in the intent at zoom 15. The same extras are parsed again, so they
        // must still be numeric.
        if (openAction != null && openAction.equals("openPlaceDesc")) {
            String latitude = getIntent().getStringExtra("latitude");
            String longitude = getIntent().getStringExtra("longitude");
            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            getIntent().putExtra("openButtom1", "");
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore all touches until hideProgress clears it.
     */
    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        // disable user interaction and show progress to user
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call when no progress is showing; clearing an absent flag and hiding hidden views
     * change nothing.
     */
    private void hideProgress() {
        // enable user interaction and hide progress from user
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Sends the bar's current value, the whole number set by the touch handler, for the selected
     * place with the stored bearer token.
     */
    public void submitRating(RatingBar ratingBar) {
        Float rate = ratingBar.getRating();
        // get server token as we need it to add rating
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE);
        String token = "Bearer " + pref.getString("user_server_token", "");
        ApiService service = ApiService.retrofit.create(ApiService.class);
        // get token, submit
        Call<Object> call = service.ratePlace(token, "" + selectedPlaceId, rate);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                String message = null;
                if (response.isSuccessful()) {
                    // Got successfully
                    response.body();
                    Toast.makeText(MyApplication.getContext(), "تم التقيم بنجاح ",
                            Toast.LENGTH_LONG).show();

                    // Reloads the place so the average and the user's own rating are redrawn from
                    // the server.
                    loadPlaceById(selectedPlaceId);

                } else {
                    // error case
                    switch (response.code()) {
                        case 401:
                            MyApplication.clearUserData();

                            Toast.makeText(MyApplication.getContext(),
                                    "يجب عليك تسجيل الدخول من جديد",
                                    Toast.LENGTH_LONG).show();
                            showLoginDialog();
                            break;
                        default:
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject result = new JSONObject(response.errorBody().string());
                                    message = result.getString("message");
                                    Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(MyApplication.getContext(), "Not refreshToken", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }


        });
    }

    /**
     * Builds a details request for placeId and sends it through loadPlaceDetails.
     */
    private void loadPlaceById(int placeId) {
        ApiService apiService = ApiService.retrofit.create(ApiService.class);
        Call<Place> call = apiService.findPlace(placeId);
        loadPlaceDetails(call, placeId);
    }

    /**
     * Fills the expanded sheet from selectedPlace, which must be non-null: name, location, rating,
     * category, description, address, the offers button and an image gallery. The place's image
     * list is emptied at the end.
     */
    private void populatePlaceViews(int placeId) {
        // Update Buttons
        openOffersButton = (Button) findViewById(R.id.openOffers);

        openOffersButton.setVisibility(View.GONE);
        // The label reflects the cache left by the previous favourites fetch; the fetch started
        // here can relabel the button when it returns.
        if (isFavorite(placeId)) {
            addToFavButton.setText("مضاف الى المفضلة");
        } else {
            addToFavButton.setText("اضافة الى المفضلة ");
        }
        // Update Images
        ImageView bottomSheetImage = (ImageView) findViewById(R.id.descImage1);
        if (selectedPlace.getImages().size() > 0) {
            Picasso.get().load("http://media.example/app/images/places/"
                    + selectedPlace.getImages().get(0).getFileName()).fit().centerCrop().into(bottomSheetImage);
        }
        // Update name, location and ratingBar
        TextView bottomSheetText = (TextView) findViewById(R.id.textView1);
        TextView placeLocation = (TextView) findViewById(R.id.placeLocations);
        // Shown as "city , country name".
        placeLocation.setText(selectedPlace.getCity() + " , " + selectedPlace.getCountry().getName());
        bottomSheetText.setText(selectedPlace.getName());
        RatingBar bottomSheetRatingBar = (RatingBar) findViewById(R.id.ratingBar1);
        bottomSheetRatingBar.setRating(selectedPlace.getRating().intValue());

        TextView ratingText = (TextView) findViewById(R.id.ratingText1);
        ratingText.setText("(" + selectedPlace.getRating() + ")");
        bottomSheetRatingBar.setVisibility(View.VISIBLE);
        ratingText.setVisibility(View.VISIBLE);
        TextView placeType = (TextView) findViewById(R.id.type1);
        placeType.setText(" الفئة/ " + selectedPlace.getCategory().getName());
        // Update Description
        TextView bottomSheetDescText = (TextView) findViewById(R.id.placeDesc);
        bottomSheetDescText.setText(selectedPlace.getDescription());
        // Update Location
        TextView bottomSheetLocationText = (TextView) findViewById(R.id.placeLoc);
        bottomSheetLocationText.setText(selectedPlace.getAddress());
        // For category id 5, the offers button is shown and the rating row hidden; every other
        // category keeps the offers button GONE from the start of this method.
        if (selectedPlace.getCategory().getId() == 5) {

            openOffersButton.setVisibility(View.VISIBLE);
            bottomSheetRatingBar.setVisibility(View.INVISIBLE);
            ratingText.setVisibility(View.INVISIBLE);
            // The listener is replaced on every load and reads selectedPlace only when clicked, so
            // it opens the offers URL of the place loaded last.
            openOffersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedPlace.getOffersUrl() != null && !selectedPlace.getOffersUrl().isEmpty()) {
                        Intent openOffers = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedPlace.getOffersUrl()));
                        startActivity(openOffers);
                    } else {
                        Toast.makeText(MyApplication.getContext(), "لا يوجد رابط للعروض لهذا المكان حاليا",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // Updating images live line
        LinearLayout ll = (LinearLayout) findViewById(R.id.linear);

        // Removes the previous place's gallery before the new one is added.
        ll.removeAllViewsInLayout();
        ll.setVisibility(View.VISIBLE);

        // Each gallery image is 500 px wide and as tall as the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.MATCH_PARENT);
        if (selectedPlace.getImages().size() > 0) {
            for (int i = 0; i < selectedPlace.getImages().size(); i++) {
                ImageView imageView = new ImageView(context);
                // set the Height and Width of the ImageView
                imageView.setLayoutParams(lp);
                // give some padding to the ImageView
                imageView.setPadding(3, 2, 3, 2);
                Picasso.get().load("http://media.example/app/images/places/"
                        + selectedPlace.getImages().get(i).getFileName()).fit().centerCrop().into(imageView);
                ll.addView(imageView);
            }
        } else {
            ll.setVisibility(View.GONE);
        }
        // After this, getImages on this place object returns an empty list. The next details reply
        // supplies a new object with its own images.
        selectedPlace.getImages().clear();
    }

    /**
     * Switches from the compact sheet to the detailed one. The button bar is re-anchored to sheet
     * 2, which is shown collapsed, and sheet 1 and the tap layer are removed. The place is
     * reloaded to fill sheet 2.
     */
    public void openBottomSheet2(View view) {

        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) bottomSheetButtons.getLayoutParams();
        p.setAnchorId(R.id.bottom_sheet2);
        bottomSheetButtons.setLayoutParams(p);
        bottomSheetButtons.setVisibility(View.VISIBLE);
        bottomSheet2.setVisibility(View.VISIBLE);
        BottomSheetBehavior.from(bottomSheet2).setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheet1.setVisibility(View.GONE);
        tapActionLayout.setVisibility(View.GONE);
        loadPlaceById(selectedPlaceId);
    }

    public void shareLocation(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares the LatLng's toString text. It is null-based text when no location is selected.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "" + selectedLocation);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "\n\n");
        sendIntent.setType("text/plain");
        startActivity((Intent.createChooser(sendIntent, "Share PlaceInfo")));
    }

    /**
     * Opens the sign-up flow of CountryActivity and finishes this screen.
     */
    public void signUp(View view) {
        Intent signUp = new Intent(MapsActivity.this, CountryActivity.class);
        signUp.putExtra("signup", 1);
        startActivity(signUp);
        finish();
    }

}
