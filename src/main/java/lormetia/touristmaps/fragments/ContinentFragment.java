/*
 * Builds the home screen: an auto-advancing image slider with indicator dots, a horizontal list of
 * continents, and a button that opens ServiceActivity. Creating the view asks for the internet and
 * network-state permissions. Once they are granted, it starts two independent Retrofit loads, for
 * the slides and for the continents, which may finish in either order. The continent load covers
 * the screen with a touch-blocking progress overlay until its callback hides it, and uses a
 * built-in list when offline. A successful slide load wires up the pager, the dots and a Timer,
 * and onDestroyView cancels that Timer. The host activity must implement ResultCallback, which
 * receives the screen title.
 */
package lormetia.touristmaps.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.activities.ServiceActivity;
import lormetia.touristmaps.adapters.ContinentAdapter;
import lormetia.touristmaps.adapters.SliderAdapter;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.api.NetworkUtils;
import lormetia.touristmaps.model.Category;
import lormetia.touristmaps.model.ImageLink;

public class ContinentFragment extends Fragment {

    /**
     * showProgress and hideProgress always show or hide progressContainer and progressBar
     * together; dotsContainer gets one indicator view per slide.
     */
    LinearLayout progressContainer, dotsContainer;
    ProgressBar progressBar;
    ViewPager sliderPager;
    /**
     * One indicator per slider page, indexed by page position; onPageSelected depends on its
     * length being slideCount.
     */
    private ImageView[] dots;
    private int slideCount;
    /**
     * The last slide list received; SliderTask reads its size to know when to wrap back to page 0.
     */
    private List<ImageLink> slides;
    /**
     * Created in showSliders and cancelled in onDestroyView; it stays null until a non-empty slide
     * list arrives.
     */
    private Timer timer;
    private RecyclerView continentList;
    private ContinentAdapter continentAdapter;
    private List<Category> continents;
    private Button moreButton;
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private ResultCallback listener;

    public static ContinentFragment newInstance() {
        return new ContinentFragment();
    }

    /**
     * On success the response's items replace continents and are shown. A non-success response's
     * error body is parsed as JSON and its "message" field is toasted; if reading or parsing
     * throws, the exception's message is toasted instead.
     */
    private void enqueueContinents(Call<Category> call) {
        call.enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {
                if (response.isSuccessful()) {
                    Category category = response.body();
                    // requireNonNull throws NullPointerException if a successful response has no
                    // body.
                    continents = Objects.requireNonNull(category).getItems();
                    showContinents(continents);
                    hideProgress();
                } else {
                    try {
                        if (response.errorBody() != null) {
                            hideProgress();
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            Toast.makeText(MyApplication.getContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        hideProgress();
                        Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Category> call, Throwable t) {
                hideProgress();
                // A network or conversion failure shows a fixed message briefly and logs the
                // throwable under the tag "Retrofit".
                Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }
        });
    }

    /**
     * Builds a fresh adapter and horizontal layout manager on every call, so a later load replaces
     * the list rather than adding to it. Nothing happens when getActivity() is null.
     */
    private void showContinents(List<Category> list) {
        if (getActivity() != null) {
            continentAdapter = new ContinentAdapter(list, Objects.requireNonNull(Objects.requireNonNull(getActivity()).getSupportFragmentManager()), getActivity());
            LinearLayoutManager continentLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            continentList.setLayoutManager(continentLayout);
            continentList.setAdapter(continentAdapter);
        }
    }

    /**
     * Network availability picks the data source, and only the online path shows the progress
     * overlay, so only that path needs hideProgress.
     */
    private void loadContinents() {
        if (NetworkUtils.isNetworkAvailable(MyApplication.getContext())) {
            showProgress();
            Call<Category> call = ApiService.retrofit.create(ApiService.class).getContinents();
            enqueueContinents(call);
        } else {
            // Offline: fall back to the built-in continent list
            continents = ContinentAdapter.createContinents();
            showContinents(continents);
        }
    }

    /**
     * The slides are always requested from the server, with no network check and no offline
     * fallback.
     */
    private void loadSliders() {
        Call<ImageLink> call = ApiService.retrofit.create(ApiService.class).getSliders();
        this.enqueueSliders(call);
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole activity window ignore touches, so every path that calls
     * this must later reach hideProgress, or the screen stays frozen.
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

    private void hideProgress() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * If the permissions are granted, both loads start, sliders first. If they are denied, a toast
     * lists the denied permissions and nothing loads.
     */
    private void requestPermissions() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                loadSliders();
                loadContinents();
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

    /**
     * This load has no progress overlay, so a failure only toasts. A null or empty sub-image list leaves
     * the slider untouched.
     */
    private void enqueueSliders(Call<ImageLink> call) {
        call.enqueue(new Callback<ImageLink>() {
            @Override
            public void onResponse(Call<ImageLink> call, Response<ImageLink> response) {
                if (response.isSuccessful()) {
                    ImageLink imageLink = response.body();
                    slides = Objects.requireNonNull(imageLink).getSubImages();
                    if (slides != null && slides.size() > 0) {
                        showSliders(slides);
                    }
                } else {
                    try {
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
            public void onFailure(Call<ImageLink> call, Throwable t) {
                Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }
        });
    }

    /**
     * Called only from enqueueSliders, with a non-empty list. Example: with 3 slides it adds 3
     * dots and marks dot 0 active; selecting page 2 resets all 3 dots and then marks dots[2]
     * active.
     */
    private void showSliders(List<ImageLink> slides) {
        SliderAdapter sliderAdapter = new SliderAdapter(getActivity(), slides);
        sliderPager.setAdapter(sliderAdapter);

        // The dot count comes from the adapter's getCount, so there is one dot for each page the
        // pager can show.
        slideCount = sliderAdapter.getCount();
        dots = new ImageView[slideCount];
        for (int i = 0; i < slideCount; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(ContextCompat.getDrawable(MyApplication.getContext(), R.drawable.nonactive_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 8-pixel left and right margins space the dots apart.
            params.setMargins(8, 0, 8, 0);

            dotsContainer.addView(dots[i], params);
        }

        // The pager starts at position 0, so that dot starts active; the non-empty list guarantees
        // dots[0] exists.
        dots[0].setImageDrawable(ContextCompat.getDrawable(MyApplication.getContext(), R.drawable.active_dot));

        sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < slideCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(MyApplication.getContext(), R.drawable.nonactive_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(MyApplication.getContext(), R.drawable.active_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The first advance comes after 2000 ms, then one every 4000 ms. The task runs on the
        // Timer's own thread, which is why SliderTask posts to the UI thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new SliderTask(), 2000, 4000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is looked up before requestPermissions, because the load callbacks
        // write into these views.
        View view = inflater.inflate(R.layout.fragment_contentient, container, false);
        sliderPager = view.findViewById(R.id.viewPager);
        moreButton = view.findViewById(R.id.moreService);
        dotsContainer = view.findViewById(R.id.SliderDots);
        progressBar = view.findViewById(R.id.signup_progress);
        progressContainer = view.findViewById(R.id.progressContainer);
        continentList = view.findViewById(R.id.contRecyler);

        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServiceActivity();
            }
        });

        // The title is reported each time the view is created, so returning to this fragment
        // restores it.
        requestPermissions();
        showMainTitle();
        return view;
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

    /**
     * Does nothing once listener is null, which onDetach() sets.
     */
    public void showMainTitle() {
        if (listener != null) {
            listener.onResult("الرئيسية");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts ServiceActivity with no extras.
     */
    public void openServiceActivity() {
        Intent serviceIntent = new Intent(getContext(), ServiceActivity.class);
        startActivity(serviceIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slider's view is gone: stop advancing it (a new view starts its own timer)
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * An inner class, so it reads the fragment's sliderPager and slides directly. Example: with 3
     * slides, current item 2 equals size minus 1, so the next tick goes to 0; from item 0 it goes
     * to 1.
     */
    public class SliderTask extends TimerTask {

        @Override
        public void run() {
            // A tick is skipped when getActivity() is null.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Advance to the next slide, wrapping back to the first
                        if (sliderPager.getCurrentItem() == slides.size() - 1) {
                            sliderPager.setCurrentItem(0);
                        } else {
                            sliderPager.setCurrentItem(sliderPager.getCurrentItem() + 1);
                        }
                    }
                });
            }
        }
    }
}
