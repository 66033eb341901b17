/*
 * Shows a server-provided list of subsections in a RecyclerView and opens the link of a tapped
 * item. onCreateView sets up the list with a linear layout manager, starts the fetch and sets the
 * host title. The response's subsection list is stored in ambassadors before the adapter is built,
 * and the adapter gets this fragment as its click listener, so onItemClick indexes that same list
 * by position. An empty list shows the noData text instead of an adapter. The host must implement
 * ResultCallback, kept between onAttach and onDetach.
 */
package lormetia.touristmaps.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import lormetia.touristmaps.adapters.ServiceAdapter;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.Sections;

public class AmbassadorFragment extends Fragment implements ServiceAdapter.OnServiceClickListener {

    private ResultCallback listener;
    private List<Sections.Section> ambassadors;
    private RecyclerView recyclerView;
    /**
     * Stays hidden until a successful response returns zero subsections.
     */
    TextView noDataText ;

    private void loadAmbassadorList(Call<Sections.Section> responseCall) {
        responseCall.enqueue(new Callback<Sections.Section>() {
            @Override
            public void onResponse(Call<Sections.Section> call, Response<Sections.Section> response) {
                if (response.isSuccessful()){
                    Sections.Section section= response.body();
                    // Stored in a field rather than only handed to the adapter, because
                    // onItemClick reads it by position.
                    ambassadors=section.getSubsections();
                    // With one or more items the adapter is set. With zero, the recycler gets no
                    // adapter and the empty-state text is shown instead.
                    if ( ambassadors.size() > 0)
                        recyclerView.setAdapter(new ServiceAdapter(ambassadors, AmbassadorFragment.this));
                    else
                        noDataText.setVisibility(View.VISIBLE);
                } else {
                    // Error handling matches the other fragments: the "message" field of a JSON
                    // error body is toasted, and any parse exception is toasted with its own
                    // message.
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
            public void onFailure(Call<Sections.Section> call, Throwable t) {
                Toast.makeText(MyApplication.getContext(),  "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }
        });
    }

    /**
     * Builds the service and hands the call to loadAmbassadorList; the list is filled later, when
     * the response arrives.
     */
    private void fetchAmbassadors(){
        ApiService lApiService = ApiService.retrofit.create(ApiService.class);
        Call<Sections.Section> responseCall = lApiService.getAmbassadors();
        loadAmbassadorList(responseCall);
    }

    public static AmbassadorFragment newInstance() {
        return new AmbassadorFragment();
    }

    public AmbassadorFragment() {
        //Default Constructor
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        View layoutView = aInflater.inflate(R.layout.fragment_ambassador, aContainer, false);

        recyclerView = (RecyclerView)layoutView.findViewById(R.id.ambassadorRecycler);

        noDataText = (TextView)layoutView.findViewById(R.id.noData);

        recyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getContext()));

        fetchAmbassadors();
        setActivityTitle();
        return layoutView;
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

    @Override
    public void onItemClick(View aView, int aPosition) {

        // aPosition comes from ServiceAdapter, which was built on this same list, so the index
        // selects the tapped item.
        String link =  ambassadors.get(aPosition).getLink();
       // A null link, or a fragment no longer attached to an activity, makes the tap do nothing.
       if (link != null && getActivity() != null){
           if (!link.startsWith("https://") && !link.startsWith("http://")){
               link = "http://" + link +  "/";
           }
           Intent jBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
           startActivity(jBrowserIntent);
       }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setActivityTitle() {
        if (listener != null) {
            // Sends a fixed Arabic title to the host through ResultCallback.
            listener.onResult("سفارات الخليج");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
