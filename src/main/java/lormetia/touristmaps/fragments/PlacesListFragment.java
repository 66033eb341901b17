/*
 * Lists the places of one country and hands a tapped place to MapsActivity. newInstance stores the
 * country id, name and description as arguments, and onCreateView reads them back, binds the
 * views, calls loadPlaces and reports the title to the host. loadPlaces shows a progress overlay
 * that blocks touches, then fetches the country by id. Its callback sets a FavoriteAdapter over
 * the country's places and lifts the overlay on every outcome. A tap starts MapsActivity with the
 * country and place details, closing any running MapsActivity and the host activity.
 */
package lormetia.touristmaps.fragments;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.adapters.FavoriteAdapter;
import lormetia.touristmaps.activities.MapsActivity;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.Country;
import lormetia.touristmaps.model.Place;

/**
 * Row taps from FavoriteAdapter arrive through OnFavoriteClickListener.
 */
public class PlacesListFragment extends Fragment implements FavoriteAdapter.OnFavoriteClickListener{

    /**
     * Read from the arguments that newInstance sets, so each instance keeps its own country, also
     * when the system recreates it.
     */
    private int countryId;
    /**
     * Name and description are not shown here; onItemClick passes them unchanged to MapsActivity.
     */
    private String countryName;
    private String countryDesc;
    /**
     * A click on it finishes the host activity.
     */
    private Button openMapButton;
    /**
     * Set from a successful response; onItemClick reads the place id and coordinates by adapter
     * position.
     */
    private List<Place> places;
    private FavoriteAdapter adapter;
    private RecyclerView recyclerView;
    private ResultCallback listener;
    /**
     * The overlay that showProgress reveals and hideProgress hides, together with progressBar.
     */
    LinearLayout progressContainer;
    ProgressBar progressBar;

    public PlacesListFragment() {
    }

    /**
     * For example, newInstance(5, name, desc) stores countryId 5, which onCreateView reads back
     * and loadPlaces sends to findCountry.
     */
    public static PlacesListFragment newInstance(int id, String countryName,String countryDesc) {
        PlacesListFragment placesListFragment = new PlacesListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("countryId", id);
        arguments.putString("countryName", countryName);
        arguments.putString("countryDesc", countryDesc);
        placesListFragment.setArguments(arguments);
        return placesListFragment;
    }

    private void enqueue(Call<Country> call) {
        call.enqueue(new Callback<Country>() {
            @Override
            public void onResponse(Call<Country> call, Response<Country> response) {
                if (response.isSuccessful()) {
                    Country body = response.body();
                    if (body != null){
                        // The reply wraps the country in its data field, and the place list is
                        // read from that inner object.
                        Country country = body.getData();
                        places = country.getPlaces();
                        adapter = new FavoriteAdapter(places, PlacesListFragment.this);
                        recyclerView.setAdapter(adapter);
                    }
                } else {
                    try {
                        if (response.errorBody() != null) {
                            // If the error body is not JSON or has no message key, the catch shows
                            // the exception's message.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Toast.makeText(MyApplication.getContext(), jObjError.getString("message"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG)
                                .show();
                    }
                }
                // Both branches of onResponse reach hideProgress, and onFailure calls it too. The
                // touch block is therefore lifted once the request ends, as long as getActivity() is not
                // null.
                hideProgress();
            }

            @Override
            public void onFailure(Call<Country> call, Throwable t) {
                // The overlay is lifted before the toast, so touches work again as soon as the
                // failure is reported.
                hideProgress();
                Toast.makeText(MyApplication.getContext(),"حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }
        });
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore all touches until hideProgress clears it. When
     * getActivity() is null, nothing is shown or blocked.
     */
    private void showProgress() {
        if (getActivity() != null) {
            progressContainer.setVisibility(View.VISIBLE);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.
                    FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        // The same null check as showProgress; while detached, the flag set earlier stays on the
        // window.
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.
                    FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
        }
    }

    private void loadPlaces() {
        // The overlay goes up before the call is enqueued, so touches stay blocked for the whole
        // request.
        showProgress();
        ApiService client = ApiService.retrofit.create(ApiService.class);
        Call<Country> countryCall = client.findCountry(countryId);
        enqueue(countryCall);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_places_list, container, false);
        // The fields are read here, before loadPlaces, which needs countryId for the request.
        countryId = getArguments().getInt("countryId");
        countryName = getArguments().getString("countryName");
        countryDesc = getArguments().getString("countryDesc");
        recyclerView = (RecyclerView) view.findViewById(R.id.placesRecycler);
        openMapButton = (Button) view.findViewById(R.id.openPlacesMap);
        progressBar = (ProgressBar) view.findViewById(R.id.signup_progress);
        progressContainer = (LinearLayout) view.findViewById(R.id.progressContainer);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getContext()));
        // The request is asynchronous, so the title is reported before any reply arrives.
        loadPlaces();
        updateTitle();
        openMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host activity closes this list together with it.
                if (getActivity() != null)
                    Objects.requireNonNull(getActivity()).finish();
                }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResultCallback)
            listener = (ResultCallback) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onItemClick(View v, int position) {
        // The extras carry the country id, name and description plus the tapped place's id and
        // coordinates, under the keys as written here.
        Intent mapIntent = new Intent(getContext(), MapsActivity.class);
        mapIntent.putExtra("id", countryId);
        mapIntent.putExtra("country_name", countryName);
        mapIntent.putExtra("country_desc", countryDesc);
        mapIntent.putExtra("openButtom1", "openPlaceDesc");
        mapIntent.putExtra("placeId", places.get(position).getId());
        mapIntent.putExtra("longitude", places.get(position).getLon());
        mapIntent.putExtra("latitude", places.get(position).getLat());
        // Any running MapsActivity, reached through its static instance field, is finished before
        // the new one starts.
        if (MapsActivity.instance != null){
            MapsActivity.instance.finish();
        }
        startActivity(mapIntent);
        // The host activity closes as well, so this list is not left under the new map screen.
        if (getActivity() != null){
            getActivity().finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void updateTitle(){
        if (listener != null)
            listener.onResult("استعراض بالقائمة");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, a later updateTitle call does nothing.
        listener = null;
    }
}
