/*
 * Lists tourist offers fetched without an auth header and opens a banner screen for the tapped
 * one. onCreateView sets up the list and starts loadOffers. loadOffers' enqueued call fills offers
 * and sets a ServiceAdapter2 when the reply succeeds. The screen title goes to the host through
 * ResultCallback. An HTTP error shows the server's message field in a toast, and a network failure
 * shows a fixed message. onItemClick reads the same offers list by position and adds a
 * BannerFragment to the back stack.
 */
package lormetia.touristmaps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.adapters.ServiceAdapter2;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.Article;

/**
 * Row taps from ServiceAdapter2 arrive through ItemClickListener.
 */
public class OfferFragment extends Fragment implements ServiceAdapter2.ItemClickListener {

    /**
     * Set only from a successful response with a body; onItemClick indexes it with adapter
     * positions.
     */
    private List<Article> offers;
    private RecyclerView recyclerView;
    private ResultCallback listener;
    /**
     * Static, so one value is shared by every instance, and each newInstance call overwrites it.
     */
    static FragmentTransaction hostTransaction;

    public OfferFragment() {
    }

    /**
     * The fragment gets no arguments; only the given transaction is kept, in the static field.
     */
    public static OfferFragment newInstance(FragmentTransaction transaction) {
        hostTransaction = transaction;
        return new OfferFragment();
    }

    private void enqueue(Call<Article> call) {
        call.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                if (response.isSuccessful()) {
                    Article offer = response.body();
                    // A null body leaves offers and the adapter unchanged and shows no message.
                    if (offer != null){
                        offers = offer.getData();
                        ServiceAdapter2 serviceAdapter2 = new ServiceAdapter2(offers, OfferFragment.this);
                        recyclerView.setAdapter(serviceAdapter2);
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
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                // Reached when no HTTP response could be obtained; the throwable is logged for
                // debugging.
                Toast.makeText(MyApplication.getContext(),"حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }
        });
    }

    private void loadOffers(){
        ApiService client = ApiService.retrofit.create(ApiService.class);
        Call<Article> offerCall = client.getOffers();
        enqueue(offerCall);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.offer_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.offerRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getContext()));
        loadOffers();
        // The request is asynchronous, so the title is reported before any reply arrives.
        updateTitle();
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
    public void onItemClick(View view, int position) {
        // When getActivity() is null, the click does nothing.
        if (getActivity() != null){
            // The tapped offer's banners, description and title are handed to BannerFragment.
            BannerFragment bannerFragment = BannerFragment.
                    newInstance(offers.get(position).getBanners(), offers.get(position).getDescription(), offers.get(position).getTitle());
            FragmentTransaction  transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // add keeps the fragments already in servicePagesContainer and places the banner over
            // them; addToBackStack lets Back remove the banner again.
            transaction.add(R.id.servicePagesContainer, bannerFragment, "BannerFragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the host that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    public void updateTitle(){
        if (listener != null)
            listener.onResult("العروض السياحية");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, a later updateTitle call does nothing.
        listener = null;
    }

}
