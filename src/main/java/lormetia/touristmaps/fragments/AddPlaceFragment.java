/*
 * Lets a user choose a point on a map, fill in a form and upload it with images as a new place for
 * the country given to newInstance. The map is set up asynchronously. When onMapReady runs, it
 * positions the camera and then wires the place search and the bottom sheet. From then on, a map
 * tap or a search result stores selectedLatLng and opens the form sheet. pickImages fills the
 * static selectedImages list with compressed JPEG copies, and submitPlace packs the form, the
 * stored point and those files into one multipart request, whose outcome uploadPlace turns into
 * navigation or a toast. Country, geocode text, start point and images live in static fields, so
 * every instance sees the values last written by newInstance or pickImages.
 */
package lormetia.touristmaps.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.activities.MainActivity;

/**
 * Registered as the map's click and marker-click listener in onMapReady. The host activity must
 * implement ResultCallback, or onAttach throws.
 */
public class AddPlaceFragment extends Fragment implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Static so the same view tree survives across fragment instances. onCreateView detaches it
     * from any previous parent before reusing or replacing it. It is dropped when the activity it
     * was made in is destroyed, so it never keeps a dead activity alive.
     */
    private static View rootView;
    /**
     * Hosts the map. The fragment forwards onCreate, onResume, onPause, onDestroy and onLowMemory
     * to it.
     */
    MapView mapView;
    /**
     * Null until onMapReady runs. The handlers that use it are registered only there or after.
     */
    GoogleMap googleMap;
    /**
     * Sent as the country part of the upload. It is static, so it holds the value from the latest
     * newInstance call.
     */
    static int countryId;
    /**
     * Country text geocoded in onMapReady when initialLocation is null.
     */
    private static String geocodeQuery ;
    /**
     * Replaced only when newInstance gets both lat and lon. Otherwise a value from an earlier call
     * stays and still takes priority over geocoding.
     */
    static LatLng initialLocation;
    PlaceAutocompleteFragment placeAutocomplete;

    View addPlaceSheet;
    FrameLayout actionLayout;
    TextView locationText;
    /**
     * The point submitPlace uploads. It is set by onMapClick and onPlaceSelected only; marker
     * clicks leave it unchanged.
     */
    LatLng selectedLatLng;
    EditText nameInput;
    EditText titleInput;
    EditText linkInput;
    LinearLayout selectTypeLayout;
    Button typeButton;
    Button addImageButton;
    EditText descriptionInput;
    Button uploadButton;
    /**
     * Created in setupBottomSheet once the map is ready. The tap, search and submit paths all set
     * its state.
     */
    BottomSheetBehavior<View> bottomSheet;
    /**
     * Static, so picked files persist across instances. pickImages clears it before each new
     * selection, and submitPlace sends every file in it.
     */
    private static List<File> selectedImages = new ArrayList<>();

    /**
     * The host activity, set in onAttach and cleared in onDetach. It only receives the toolbar
     * title.
     */
    private ResultCallback listener;
    private View progressView;

    /**
     * Writes its arguments into static fields rather than a Bundle. lat and lon must parse as
     * doubles, or parseDouble throws NumberFormatException. For example, "30.05" and "31.23" give
     * LatLng(30.05, 31.23), and onMapReady opens the camera there at zoom 7.
     */
    public static AddPlaceFragment newInstance(int countryId,
                                               String lat,
                                               String lon,
                                               String placeCountry) {

        AddPlaceFragment fragment = new AddPlaceFragment();
        AddPlaceFragment.countryId = countryId;
        geocodeQuery = placeCountry;
        if (lat != null && lon != null) {
            initialLocation = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        }
        return fragment;
    }


    /**
     * Runs the call asynchronously. On Android, Retrofit delivers the callbacks on the main
     * thread, so views and toasts are touched directly. Every branch, success or failure, hides
     * the progress view.
     */
    private void uploadPlace(Call<Object> call) {
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    response.body();

                    showProgress(false);
                    Toast.makeText(MyApplication.getContext(), "تم رفع المكان بنجاح وفى انتظار الموافقة عليه للاضافة ", Toast.LENGTH_SHORT).show();
                    if (getActivity() != null) {
                        // commitAllowingStateLoss lets the replacement go through even when the
                        // response arrives after the activity saved its state, where a plain
                        // commit would throw.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.countryContainer, ProfileFragment.create()).commitAllowingStateLoss();
                    }
                } else {
                    // On 401 the saved user data is cleared and the app returns to MainActivity,
                    // finishing the current activity. The activity steps are skipped if the
                    // fragment is already detached.
                    if (response.code() == 401) {
                        showProgress(false);
                        MyApplication.clearUserData();
                        Toast.makeText(MyApplication.getContext(), "يجب عليك تسجيل الدخول من جديد", Toast.LENGTH_LONG).show();

                        if (getActivity() != null) {
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        }
                    } else {
                        showProgress(false);
                        try {
                            // Other error codes show the message field of the JSON error body. If
                            // the body is not JSON or has no message field, the exception's own
                            // text is shown instead.
                            if (response.errorBody() != null) {
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(response.errorBody().string());
                                    Toast.makeText(MyApplication.getContext(), object.getString("message"), Toast.LENGTH_LONG).show();
                                } catch (Exception ex) {
                                    Toast.makeText(MyApplication.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (Exception ex) {
                            Toast.makeText(MyApplication.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Reached when no response could be obtained or converted, so there is no status
                // code to inspect.
                Toast.makeText(MyApplication.getContext(), "حدث خطا بالسيرفر", Toast.LENGTH_SHORT).show();
                showProgress(false);
                Log.d("Retrofit", t.toString());
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = progressView.getResources().getInteger(android.R.integer.config_shortAnimTime);

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

        } else {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Run from the upload button. It collapses the form, turns each field into a text/plain part
     * and each picked file into an image part, then enqueues the request with the saved token.
     */
    private void submitPlace() {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        String postLat = "";
        String postLng = "";

        // A map tap (onMapClick) or a searched place sets selectedLatLng. Without one, lat and lng go out as
        // empty strings. The latitude field is sent as lat and longitude as lng.
        if (selectedLatLng != null) {
            postLat = selectedLatLng.latitude + "";
            postLng = selectedLatLng.longitude + "";
        }

        String postName = nameInput.getText().toString();
        String postTitle = titleInput.getText().toString();
        String postDesc = descriptionInput.getText().toString();
        // type starts at 1, and the first check that matches the button label wins. Tracing the
        // labels the menu sets: cafe gives 2, hotel 1, service 3, offers 5 and tourist 4. A label
        // that matches none keeps 1.
        int type = 1;
        String postLink = "";
        String postType = typeButton.getText().toString();
        if (postType.contains("مطاعم") || postType.contains("مقاهى") ){
            type = 2;
        }
        else if(postType.contains("فنادق") ){
            type = 4;
        }
        else if(postType.contains("معالم") || postType.contains("سياحية") ){
            type = 1;
        }
        else if(postType.contains("خدمات") ){
            type = 3;
        }
        else if(postType.contains("عروض") ){
            type = 5;
        }
        // Only types 4 and 5 read the link field, the same items whose menu choice shows
        // linkInput. For every other type the link is an empty string.
        if(type == 5 || type == 4)
            postLink= linkInput.getText().toString();
        showProgress(true);
        ApiService api = ApiService.retrofit.create(ApiService.class);
        // One part per picked file, each under the form name images[] and carrying the file's own
        // name. An empty list sends no image parts.
        MultipartBody.Part[] imageBody = new MultipartBody.Part[selectedImages.size()];
        for (int i = 0; i < selectedImages.size(); i++) {
            // create RequestBody instance from file
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/*"), selectedImages.get(i));

            // MultipartBody.Part is used to send also the actual file name
            imageBody[i] =
                    MultipartBody.Part.createFormData("images[]", selectedImages.get(i).getName(), requestFile);

        }

        // Token stored under user_server_token, read fresh on each submit. It defaults to an empty
        // string when nothing is stored.
        SharedPreferences settings = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE);
        String token = settings.getString("user_server_token", "");

        RequestBody name =
                RequestBody.create(
                        MediaType.parse("text/plain"), postName);
        RequestBody title =
                RequestBody.create(
                        MediaType.parse("text/plain"), postTitle);
        RequestBody description =
                RequestBody.create(
                        MediaType.parse("text/plain"), postDesc);
        RequestBody lat =
                RequestBody.create(
                        MediaType.parse("text/plain"), postLat);
        RequestBody lng =
                RequestBody.create(
                        MediaType.parse("text/plain"), postLng);
        RequestBody link =
                RequestBody.create(
                        MediaType.parse("text/plain"), postLink);
        RequestBody placeType =
                RequestBody.create(
                        MediaType.parse("text/plain"), type+"");
        RequestBody country =
                RequestBody.create(
                        MediaType.parse("text/plain"), countryId+"");
        // The parts are positional, so their order must match the parameters of
        // ApiService.addPlace.
        Call<Object> call = api.addPlace("Bearer " + token,name,country,placeType,title,lat,lng,description,link,link,imageBody);
        uploadPlace(call);
    }

    /**
     * Does nothing while detached. The autocomplete fragment is found through the activity's
     * platform fragment manager, not the support one, under search_place_fragment.
     */
    private void setupPlaceSearch() {
        if (getActivity() != null) {
            placeAutocomplete = (PlaceAutocompleteFragment) getActivity().getFragmentManager().findFragmentById(R.id.search_place_fragment);

            // Like a map tap, a searched place is shown and copied into selectedLatLng, so
            // submitPlace sends it.
            placeAutocomplete.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onError(Status status) {
                    Log.d("Maps", "An error occurred: " + status);
                }

                @Override
                public void onPlaceSelected(Place place) {

                    googleMap.clear();
                    googleMap.addMarker(new MarkerOptions().position(place.getLatLng()));
                    // Zoom 15 frames the chosen place much closer than the zoom 7 country view
                    // used on start.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15));
                    addPlaceSheet.setVisibility(View.VISIBLE);
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    actionLayout.setVisibility(View.VISIBLE);
                    locationText.setText(place.getLatLng().latitude+" "+place.getLatLng().longitude);
                    selectedLatLng = place.getLatLng();

                }
            });
        }
    }

    /**
     * Keeps actionLayout visible while the sheet is collapsed or hidden and removes it while
     * expanded. Dragging and settling states leave it as it was.
     */
    private void setupBottomSheet() {
        bottomSheet = BottomSheetBehavior.from(addPlaceSheet);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    actionLayout.setVisibility(View.VISIBLE);
                }
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    actionLayout.setVisibility(View.VISIBLE);
                }
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    actionLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE, which pickImages needs to write its JPEG copies. Both
     * callbacks are empty, so the result does not gate picking. The denied text is handed to the
     * library for display.
     */
    private void requestStoragePermission() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
            }

        };

        TedPermission.with(getContext())
                .setPermissionListener(permissionListener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .check();
    }

    /**
     * Detaches any earlier static view first. A view can have only one parent, and returning one
     * still attached elsewhere would throw when it is added again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            // A successful inflate always replaces rootView. Only when InflateException is thrown
            // does the previous view carry on into the lookups below.
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
            final View created = rootView;
            // The observer clears rootView only if it still holds this exact view, so a newer view
            // made by a later call survives the old activity's destruction.
            getActivity().getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void release() {
                    if (rootView == created)
                        rootView = null;
                }
            });
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }

        // Every lookup runs against whatever rootView now holds, fresh or reused, so the fields
        // always match the returned view.
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        addPlaceSheet = (View) rootView.findViewById(R.id.addplace_sheet1);
        actionLayout = (FrameLayout) rootView.findViewById(R.id.fragment_action_layout);
        locationText = (TextView) rootView.findViewById(R.id.setLocation);

        nameInput = (EditText) rootView.findViewById(R.id.locName);
        titleInput = (EditText) rootView.findViewById(R.id.locTitle);
        linkInput = (EditText) rootView.findViewById(R.id.loclink);
        descriptionInput = (EditText) rootView.findViewById(R.id.description);
        typeButton = (Button) rootView.findViewById(R.id.locType);
        selectTypeLayout = (LinearLayout) rootView.findViewById(R.id.selectType);
        addImageButton = (Button) rootView.findViewById(R.id.addImage);
        uploadButton = (Button) rootView.findViewById(R.id.upload);
        progressView = (View) rootView.findViewById(R.id.addPlaceProgress);




        // MapView needs onCreate before getMapAsync. The saved state restores its own map state.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.setOnMapClickListener(AddPlaceFragment.this);
                googleMap.setOnMarkerClickListener(AddPlaceFragment.this);
                // Coordinates passed to newInstance take priority. Otherwise the first geocoder
                // match for the country text, looked up off the UI thread, positions the camera at
                // zoom 7, and if there is no match, no country or an IOException the camera is left
                // where it was.
                if(initialLocation != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLocation, 7));
                }
                else{
                    Geocoder geocoder = new Geocoder(getActivity());
                    new Thread(() -> {
                    try {
                        List<Address> list = geocoder.getFromLocationName(geocodeQuery, 1);

                        if (list != null && !list.isEmpty()) {
                            Address address = list.get(0);
                            // mapView.post moves the camera update back to the UI thread, since
                            // this code runs on the geocoding thread and GoogleMap must be used on
                            // the UI thread.
                            mapView.post(() -> googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address.getLongitude()), 7)));

                        }

                    } catch (IOException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    }).start();
                }

                // Deferred until here so onPlaceSelected finds googleMap set and the tap and
                // search handlers find bottomSheet already created.
                setupPlaceSearch();
                setupBottomSheet();

            }
        });



        // The chosen item sets the button label that submitPlace later matches to a type id. It
        // also shows linkInput only for offers and tourist, the two types that send a link.
        typeButton.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(getContext(), view);
            popup.getMenuInflater().inflate(R.menu.loc_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.cafe :
                            typeButton.setText("مطاعم ومقاهى");
                            linkInput.setVisibility(View.GONE);

                            return true ;
                        case R.id.hotel :
                            typeButton.setText("اماكن ومعالم سياحية");
                            linkInput.setVisibility(View.GONE);

                            return true ;
                        case R.id.service :
                            typeButton.setText("خدمات");
                            linkInput.setVisibility(View.GONE);

                            return true ;
                        case R.id.offers :
                            typeButton.setText("عروض");
                            linkInput.setVisibility(View.VISIBLE);

                            return true ;
                        case R.id.tourist :
                            typeButton.setText("فنادق");
                            linkInput.setVisibility(View.VISIBLE);

                            return true ;

                        default:
                            break ;
                    }
                    // Ids not listed are not consumed, so the menu handles them by default.
                    return false;
                }
            });
            popup.show();
        });
        // Asked on every view creation, before the user can reach the image picker.
        requestStoragePermission();
        addImageButton.setOnClickListener(view -> pickImages(view));

        setToolbarTitle();

        uploadButton.setOnClickListener(v -> submitPlace());
        return rootView;

    }

    public AddPlaceFragment() {
    }

    /**
     * Any context that does not implement ResultCallback fails fast with a RuntimeException rather
     * than failing later in setToolbarTitle.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResultCallback) {
            listener = (ResultCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Replaces the pending location with the tapped point. onPlaceSelected assigns selectedLatLng
     * the same way.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Clearing first leaves at most one marker on the map. Hue 0 gives the red default marker.
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(latLng).title("تريد اضافة هذا المكان").icon(BitmapDescriptorFactory.defaultMarker(0)));
        addPlaceSheet.setVisibility(View.VISIBLE);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        actionLayout.setVisibility(View.VISIBLE);
        locationText.setText(latLng.latitude+" "+latLng.longitude);
        selectedLatLng = latLng;
    }

    /**
     * Reopens the form and shows the marker's coordinates but leaves selectedLatLng as it is.
     * Returning true consumes the click, so the map skips its default centring and info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        addPlaceSheet.setVisibility(View.VISIBLE);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        actionLayout.setVisibility(View.VISIBLE);
        locationText.setText(marker.getPosition().latitude+" "+marker.getPosition().longitude);

        return true;
    }

    /**
     * The picker demands at least two images. Each chosen image is decoded, recompressed as JPEG
     * at quality 40 and written to external storage as test1.jpg, test2.jpg and so on, in
     * selection order. i grows before use, so numbering starts at 1, and an image that fails with
     * IOException still uses up its number. FileOutputStream truncates, so files from an earlier
     * pick are overwritten by name.
     */
    public void pickImages(View view) {
        TedBottomPicker.Builder builder = new TedBottomPicker.Builder(getContext())
                .setOnMultiImageSelectedListener(new TedBottomPicker.OnMultiImageSelectedListener() {
                    @Override
                    public void onImagesSelected(ArrayList<Uri> uriList) {
                    selectedImages.clear();
                        int i = 0;
                        for (Uri uri :uriList) {
                            try {
                              Bitmap   bitmap = MediaStore.Images.Media.getBitmap(
                                      getActivity().getContentResolver(), uri);
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
                                File destination = new File(Environment.getExternalStorageDirectory() +
                                        File.separator + "test" + ++i  +".jpg");
                                destination.createNewFile();
                                try (FileOutputStream fo = new FileOutputStream(destination)) {
                                    fo.write(bytes.toByteArray());
                                }
                                selectedImages.add(destination);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Shows how many files were written, which is fewer than chosen when some
                        // failed.
                        addImageButton.setText(String.format(" تم أختيار عدد : %1$s صور", selectedImages.size()));

                    }
                })
                .setPeekHeight(1400)
                .showTitle(false)
                .setSelectMinCount(2)
                .setSelectMinCountErrorText("اختار صورتين على الاقل")
                .setEmptySelectionText("اختار صورتين على الاقل")
                .showCameraTile(false)
                .setCompleteButtonText("Done");

        builder.create().show(Objects.requireNonNull(getActivity()).getSupportFragmentManager());
    }

    /**
     * Sends the screen title to the host. After onDetach clears listener it does nothing.
     */
    public void setToolbarTitle() {
        if (listener != null) {
            listener.onResult("اضافة موقع سياحى");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * This and the three overrides below forward lifecycle events to mapView, which needs them to
     * run and release the map.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
