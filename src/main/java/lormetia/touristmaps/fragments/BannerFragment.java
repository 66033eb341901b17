/*
 * Shows a list of Banner items handed in through fragment arguments, and opens one shared url
 * whichever item is tapped. newInstance packs the banners, a title and a url into a Bundle.
 * onCreate reads them back before onCreateView builds the BannerAdapter and sends the title to the
 * host. The host must implement ResultCallback, kept between onAttach and onDetach.
 */
package lormetia.touristmaps.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.adapters.BannerAdapter;
import lormetia.touristmaps.model.Banner;

public class BannerFragment extends Fragment implements BannerAdapter.OnBannerClickListener {

    private ResultCallback listener;
    /**
     * Read from the arguments that newInstance sets, so each instance keeps its own, also when the
     * system recreates it.
     */
    private List<Banner> banners;
    private String title;
    String url;


    /**
     * The only factory that sets arguments; onCreate depends on them being present.
     */
    public static BannerFragment newInstance(List<Banner> aBanners, String aTitle, String aUrl) {
        Bundle arguments = new Bundle();
        // The list is cast to Serializable to fit into the Bundle. A List implementation that is
        // not Serializable makes this cast throw ClassCastException.
        arguments.putSerializable("banners", (Serializable) aBanners);
        arguments.putString("title", aTitle);
        arguments.putString("url", aUrl);
        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public BannerFragment() {
        //Default Constructor
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        View layoutView = aInflater.inflate(R.layout.banner_layout, aContainer, false);
        RecyclerView bannerList = (RecyclerView) layoutView.findViewById(R.id.bannerRecycler);
        bannerList.setLayoutManager(new LinearLayoutManager(MyApplication.getContext()));
        // banners is already set here because onCreate runs before onCreateView.
        bannerList.setAdapter(new BannerAdapter(banners,this));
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

    /**
     * aPosition is ignored: every banner opens the same url given to newInstance.
     */
    @Override
    public void onItemClick(View aView, int aPosition) {
        // The scheme prefix is written back into url, so later taps reuse it, and an already
        // prefixed url is not changed again. With url or getActivity() null, a toast is shown instead.
        if (url != null && getActivity() !=null) {
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "http://" + url +  "/";
            }
            Intent jBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(jBrowserIntent);
        }else {
                Toast.makeText(MyApplication.getContext(), "لا يوجد رابط ليتم فتحه الان", Toast.LENGTH_LONG).show();
            }
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast back to List<Banner>. It assumes the fragment was built by newInstance;
        // with the default constructor alone, getArguments() returns null.
        banners = (List<Banner>) getArguments().getSerializable("banners");
        title = getArguments().getString("title");
        url = getArguments().getString("url");
    }

    public void setActivityTitle() {
        if (listener != null) {
            // title comes from the arguments, so it may be null if newInstance was given null.
            listener.onResult(title);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
