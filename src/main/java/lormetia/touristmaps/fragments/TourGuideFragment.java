/*
 * Fetches the guide book list once each time the view is created, and shows it in a RecyclerView
 * or shows a no-data label when the list is empty. The fragment itself is the adapter's click
 * listener, so a tapped row's position is looked up in books and its link opened with an
 * ACTION_VIEW intent. books is assigned only on a successful response, and the adapter is created
 * only in that same branch, so a click always finds the list set.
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
import lormetia.touristmaps.adapters.BookAdapter;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.Sections;

/**
 * Lists the tour guide books. Tapping a row opens that book's link in a browser.
 */
public class TourGuideFragment extends Fragment implements BookAdapter.ItemClickListener {

    private ResultCallback listener;
    /**
     * The adapter receives this same list, so positions from onItemClick index straight into it.
     */
    private List<Sections.Section> books;
    private RecyclerView recyclerView;
    TextView noDataText ;

    private void loadBooks(Call<Sections.Section> responseCall) {
        responseCall.enqueue(new Callback<Sections.Section>() {
            @Override
            public void onResponse(Call<Sections.Section> call, Response<Sections.Section> response) {
                // Non-2xx responses toast the message key of a JSON error body, or the parse
                // exception's text if that fails.
                if (response.isSuccessful()){
                    books = response.body().getItems();
                    // An empty list shows the no-data label and sets no adapter, so the list area
                    // stays blank.
                    if ( books.size() > 0)
                        recyclerView.setAdapter(new BookAdapter(books, TourGuideFragment.this));
                    else
                        noDataText.setVisibility(View.VISIBLE);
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
            public void onFailure(Call<Sections.Section> call, Throwable t) {
                // Transport failures only toast and log; the screen keeps neither an adapter nor
                // the no-data label.
                Toast.makeText(MyApplication.getContext(),  "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }
        });
    }

    public static TourGuideFragment newInstance() {
        return new TourGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        View layoutView = aInflater.inflate(R.layout.fragment_ambassador, aContainer, false);
        recyclerView = (RecyclerView)layoutView.findViewById(R.id.ambassadorRecycler);
        noDataText = (TextView)layoutView.findViewById(R.id.noData);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getContext()));
        // The request starts on every onCreateView, so coming back to this fragment fetches the
        // list again.
        loadBooks(ApiService.retrofit.create(ApiService.class).getGuidebooks());
        setActivityTitle();
        return layoutView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ResultCallback, or attaching throws.
        if (context instanceof ResultCallback) {
            listener = (ResultCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onItemClick(View aView, int aPosition) {
        String link =  books.get(aPosition).getLink();
        if (link != null && getActivity() != null){
            if (!link.startsWith("https://") && !link.startsWith("http://")){
                link = "http://" + link +  "/";
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    public void setActivityTitle() {
        if (listener != null) {
            listener.onResult("الدليل السياحى");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that setActivityTitle does nothing once the host is gone.
        listener = null;
    }
}
