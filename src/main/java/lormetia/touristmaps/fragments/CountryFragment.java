/*
 * Shows the countries of one continent, whose id and title come from the arguments set by
 * newInstance. There are three views: a horizontal list of featured countries, a vertical list
 * that repeats them followed by the rest, and an autocomplete search box. Creating the view reads
 * the arguments, checks the internet and network-state permissions, and reports the title to the
 * host ResultCallback. Granting the permissions calls loadCountries, which shows a touch-blocking
 * overlay and enqueues the Retrofit request. The response fills both lists and the search
 * suggestions, then hides the overlay. Picking a suggestion opens MapsActivity for the matching
 * country.
 */
package lormetia.touristmaps.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.activities.MapsActivity;
import lormetia.touristmaps.adapters.CountryAdapter;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.CountriesEnvelope;
import lormetia.touristmaps.model.Country;

public class CountryFragment extends Fragment {
    ProgressBar progressBar;
    LinearLayout progressContainer;
    /**
     * firstCountries is the response's first list; after a load, otherCountries holds those
     * countries followed by the response's other list.
     */
    private List<Country> firstCountries, otherCountries;
    private RecyclerView firstCountryList;
    private RecyclerView otherCountryList;
    /**
     * Reassigned by both show methods, so after a load it holds the vertical list's adapter.
     */
    private CountryAdapter countryAdapter;
    private String title;
    /**
     * Read from the arguments in onCreateView and sent as the parameter of getCountries.
     */
    private int continentId;
    private ResultCallback listener;
    private AutoCompleteTextView countrySearch;

    /**
     * Stores the id under "continent" and the title under "title". onCreateView reads both from
     * getArguments(), so the fragment has to be created here.
     */
    public static CountryFragment newInstance(int continentId, String title) {
        CountryFragment fragment = new CountryFragment();
        Bundle args = new Bundle();
        args.putInt("continent", continentId);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    private void enqueueCountries(Call<CountriesEnvelope> call) {
        call.enqueue(new Callback<CountriesEnvelope>() {
            @Override
            public void onResponse(Call<CountriesEnvelope> call, Response<CountriesEnvelope> response) {
                if (response.isSuccessful()) {
                    CountriesEnvelope countries = response.body();
                    assert countries != null;
                    firstCountries = countries.getBody().getFirstCountries();
                    otherCountries = countries.getBody().getOtherCountries();
                    // The vertical list also shows the first countries at its top
                    otherCountries.addAll(0, firstCountries);
                    // The second argument is passed to CountryAdapter as its layout value: 1 for
                    // the horizontal list and 2 for the vertical one.
                    showFirstCountries(firstCountries, 1);
                    showOtherCountries(otherCountries, 2);

                    // Suggestions take the otherCountries names, which begin with the firstCountries
                    // names. With 2 first and 5 other countries the dropdown lists 7 names.
                    ArrayList<String> countryArray = new ArrayList<>();
                    for (Country country : otherCountries) {
                        countryArray.add(country.getName());
                    }

                    if (getActivity() != null) {
                        // The adapter and click listener are set up only when getActivity() is non-null, but
                        // the overlay is hidden either way.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), android.R.layout.simple_dropdown_item_1line, countryArray);
                        countrySearch.setAdapter(adapter);
                        countrySearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Suggestions are matched by name. The first loop returns on its
                                // first hit, so a featured country, whose name also sits at the
                                // start of otherCountries, opens MapsActivity once.
                                String selected = adapter.getItem(position);

                                for (Country country : firstCountries) {
                                    if (country.getName().equals(selected)) {
                                        openMapsActivity(country.getCountryId(), country.getName(), country.getDescription());
                                        return;
                                    }
                                }

                                // This loop is reached only for names not found among the featured
                                // countries.
                                for (Country country : otherCountries) {
                                    if (country.getName().equals(selected)) {
                                        openMapsActivity(country.getCountryId(), country.getName(), country.getDescription());
                                    }
                                }
                            }
                        });
                    }
                    hideProgress();
                } else {
                    try {
                        // On a non-success response the overlay is hidden before the error body is
                        // read. The server's "message" field is toasted, or the exception's text
                        // if reading or parsing fails.
                        hideProgress();
                        if (response.errorBody() != null) {
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            Toast.makeText(MyApplication.getContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CountriesEnvelope> call, Throwable t) {
                // On a network or conversion failure the overlay is hidden, a fixed message is
                // toasted and the throwable is logged under "Retrofit".
                hideProgress();
                Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }
        });
    }

    /**
     * The horizontal layout manager is built with the application context, while the adapter gets
     * the fragment's context.
     */
    private void showFirstCountries(List<Country> list, int layout) {
        countryAdapter = new CountryAdapter(list, getContext(), layout);
        LinearLayoutManager countryLayout = new LinearLayoutManager(MyApplication.getContext(), LinearLayoutManager.HORIZONTAL, false);
        firstCountryList.setLayoutManager(countryLayout);
        firstCountryList.setAdapter(countryAdapter);
    }

    private void hideProgress() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay appears only after the permissions are granted, so the denied path toasts the
     * denied permissions and has nothing to hide.
     */
    private void requestPermissions() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                loadCountries();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(getContext(), "يجب الموافقة لتحميل البيانات من الانترنت\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        TedPermission.with(getContext())
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
                .check();
    }

    private void showOtherCountries(List<Country> list, int layout) {
        countryAdapter = new CountryAdapter(list, getContext(), layout);
        LinearLayoutManager countryLayout = new LinearLayoutManager(MyApplication.getContext(), LinearLayoutManager.VERTICAL, false);
        otherCountryList.setLayoutManager(countryLayout);
        otherCountryList.setAdapter(countryAdapter);
    }

    private void loadCountries() {
        // The overlay goes up before the request is enqueued, and it stays until one of the
        // callbacks calls hideProgress.
        showProgress();
        Call<CountriesEnvelope> countryCall = ApiService.retrofit.create(ApiService.class).getCountries(continentId);
        enqueueCountries(countryCall);
    }

    /**
     * Paired with hideProgress; the touch block covers the whole activity window, not just this
     * fragment.
     */
    private void showProgress() {
        if (getActivity() != null) {
            progressContainer.setVisibility(View.VISIBLE);
            // Block touch input while loading
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.country_fragment, container, false);
        // getArguments() must be non-null here, which newInstance ensures.
        this.continentId = getArguments().getInt("continent");
        this.title = getArguments().getString("title");
        firstCountryList = view.findViewById(R.id.firstCountry);
        otherCountryList = view.findViewById(R.id.otherCountry);
        countrySearch = view.findViewById(R.id.country_select);
        progressBar = view.findViewById(R.id.signup_progress);
        progressContainer = view.findViewById(R.id.progressContainer);
        // The permission check runs on every view creation, so returning to this fragment loads
        // the countries again.
        requestPermissions();
        notifyTitle(title);
        return view;
    }

    /**
     * Passes the country's id, name and description as extras under "id", "country_name" and
     * "country_desc".
     */
    public void openMapsActivity(int id, String name, String desc) {
        Intent mapsIntent = new Intent(getContext(), MapsActivity.class);
        mapsIntent.putExtra("id", id);
        mapsIntent.putExtra("country_name", name);
        mapsIntent.putExtra("country_desc", desc);
        startActivity(mapsIntent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement ResultCallback throws a
        // RuntimeException.
        if (context instanceof ResultCallback) {
            listener = (ResultCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A title containing the fixed marker word is reported as just that word, and any other title
     * is passed through unchanged. Nothing happens after onDetach, when listener is null.
     */
    public void notifyTitle(String title) {
        if (listener != null) {
            if (title.contains("الخليج")) {
                listener.onResult("الخليج");
            } else {
                listener.onResult(title);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps notifyTitle from calling back into a detached activity.
        listener = null;
    }
}
