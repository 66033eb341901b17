/*
 * Shows the signed-in user's favourite places in a list and opens a tapped one on the map.
 * onCreateView sets up the list and immediately requests the favourites with the stored token.
 * loadFavorites builds a new FavoriteAdapter over the returned list and keeps the same list in
 * places. That is why onItemClick can index places with the adapter position. Error replies show a
 * toast, while a 401 clears user data and returns to MainActivity.
 */
package lormetia.touristmaps.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.adapters.FavoriteAdapter;
import lormetia.touristmaps.activities.MainActivity;
import lormetia.touristmaps.activities.MapsActivity;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.Place;
import lormetia.touristmaps.model.PlacesEnvelope;

/**
 * The adapter reports row taps back through OnFavoriteClickListener. The host must implement
 * ResultCallback.
 */
public class FavoriteFragment extends Fragment  implements FavoriteAdapter.OnFavoriteClickListener {
    private ResultCallback listener;
    private FavoriteAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Replaced only when a load succeeds with a body. It stays shared with the current adapter.
     */
    private List<Place> places;
    TextView emptyView ;


    /**
     * A successful reply with a null body shows the empty text. A failed request shows the empty
     * view with whatever text it already had.
     */
    private void loadFavorites(Call<PlacesEnvelope> call) {
        call.enqueue(new Callback<PlacesEnvelope>() {
            @Override
            public void onResponse(Call<PlacesEnvelope> call, Response<PlacesEnvelope> response) {
                if (response.isSuccessful()) {
                    PlacesEnvelope data = response.body();

                    if (data != null) {
                        places = data.getPlaces();
                        adapter = new FavoriteAdapter(places, FavoriteFragment.this);
                        recyclerView.setAdapter(adapter);
                        emptyView.setVisibility(View.GONE);
                    } else {

                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("اضف اى مكان للمفضلة حتى يظهر هنا  ");
                    }
                } else {
                    // On 401 the stored user data is cleared, MainActivity is started and the host
                    // activity is finished.
                    if (response.code() == 401) {
                        MyApplication.clearUserData();
                        Toast.makeText(MyApplication.getContext(), "يجب عليك تسجيل الدخول من جديد", Toast.LENGTH_LONG).show();

                        startActivity(new Intent(getActivity(), MainActivity.class));
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {

                        try {
                            // Other codes show the message field of the JSON error body, or the
                            // parse exception's text when that field cannot be read.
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
            public void onFailure(Call<PlacesEnvelope> call, Throwable t) {
                Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                emptyView.setVisibility(View.VISIBLE);

                Log.d("Retrofit", t.toString());
            }
        });
    }

    /**
     * The token comes from user_server_token and defaults to an empty string when absent.
     */
    private void requestFavorites() {
        ApiService api = ApiService.retrofit.create(ApiService.class);
        SharedPreferences settings = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE);
        String token = settings.getString("user_server_token", "");

        Call<PlacesEnvelope> call = api.getFavourites("Bearer " + token);

        loadFavorites(call);
    }


    public FavoriteFragment() {

    }

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_my_favorite, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.favoriteRecyler);
        // The layout manager is set before any adapter arrives, so rows can be laid out as soon as
        // loadFavorites attaches one.
        recyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getContext()));
        emptyView = (TextView) root.findViewById(R.id.noData);
        // Runs on every view creation, so returning to this screen reloads the list from the
        // server.
        requestFavorites();
        setToolbarTitle();
        return root;

    }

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
     * Passes the place's country, coordinates and id to MapsActivity, with openButtom1 set to
     * openPlaceDesc. getCountryId must hold an integer string, or parseInt throws
     * NumberFormatException; for example, "12" is sent as 12.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getContext(), MapsActivity.class);
        intent.putExtra("id", Integer.parseInt(places.get(position).getCountryId()));
        intent.putExtra("country_name", places.get(position).getCountry().getName());
        intent.putExtra("country_desc", places.get(position).getCountry().getDescription());
        intent.putExtra("openButtom1", "openPlaceDesc");
        intent.putExtra("placeId", places.get(position).getId());
        intent.putExtra("longitude", places.get(position).getLon());
        intent.putExtra("latitude", places.get(position).getLat());


        // Any running MapsActivity is finished first so only the new one stays. The host activity
        // is finished after starting it.
        if (MapsActivity.instance != null)
            MapsActivity.instance.finish();
        startActivity(intent);
        if (getActivity() != null)
            getActivity().finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setToolbarTitle() {
        if (listener != null) {
            listener.onResult("مفضلتى");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
