/*
 * Shows the about screen. Each time its view is created it sets the host's title and starts two
 * independent Retrofit requests: one fills the about text, the other fetches contact links whose
 * icons go into up to five image views. All five image views share one click handler that opens
 * the link at the matching position, so taps only work once the contactLinks list has been stored
 * by the second response. The host must implement ResultCallback; onAttach stores it and onDetach
 * clears it. Error responses toast the "message" field of a JSON error body, and transport
 * failures toast a fixed message and log the throwable.
 */
package lormetia.touristmaps.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.ContentBlock;
import lormetia.touristmaps.model.MenuItem2;

public class AboutUsFragment extends Fragment implements View.OnClickListener{

    private ResultCallback listener;
    private TextView aboutText;
    private ImageView firstImage,secondImage,thirdImage,fourthImage,fifthImage;
    /**
     * Position matters: index 0 to 4 maps to image1 to image5, both when icons are loaded and when
     * a tap picks the link to open.
     */
    private List<MenuItem2> contactLinks;

    /**
     * Enqueues the about request and handles the result asynchronously, so the text appears some
     * time after onCreateView has already returned the view.
     */
    private void loadAboutUs(Call<ContentBlock> call) {
        call.enqueue(new Callback<ContentBlock>() {
            @Override
            public void onResponse(Call<ContentBlock> call, Response<ContentBlock> response) {
                if (response.isSuccessful()) {
                    ContentBlock about = response.body();
                    // A successful response with an empty body or a missing payload leaves the
                    // text view unchanged and shows no message.
                    if (about != null && about.getPayload() != null)
                        aboutText.setText(about.getPayload().getText());
                } else {
                    try {
                        if (response.errorBody() != null) {
                            // Reads the raw error body and parses it as JSON. A body that is not
                            // JSON, or has no "message" key, throws; the catch below then toasts
                            // the exception's message instead.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Toast.makeText(MyApplication.getContext(), jObjError.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            }


            @Override
            public void onFailure(Call<ContentBlock> call, Throwable t) {
                // Reached only on transport or conversion failures; HTTP error statuses arrive in
                // onResponse with isSuccessful() false.
                Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }


        });
    }

    /**
     * Builds each icon URL from a fixed base path plus the item's icon name, and lets Picasso
     * scale and crop it to the view. The first three slots are always loaded, the fourth only when
     * there are more than three items, and the fifth only when there are more than four. For
     * example, with four items image4 is filled and image5 is left as it is.
     */
    private void loadContactImages(List<MenuItem2> contactLinks) {
        Picasso.get().load("http://content.example/app/images/contactlinks/" + contactLinks.get(0).getIcon()).fit().centerCrop().into(firstImage);
        Picasso.get().load("http://content.example/app/images/contactlinks/" + contactLinks.get(1).getIcon()).fit().centerCrop().into(secondImage);
        Picasso.get().load("http://content.example/app/images/contactlinks/" + contactLinks.get(2).getIcon()).fit().centerCrop().into(thirdImage);
        if (contactLinks.size() > 3 ) {
            Picasso.get().load("http://content.example/app/images/contactlinks/" + contactLinks.get(3).getIcon()).fit().centerCrop().into(fourthImage);
        }
        if (contactLinks.size() > 4 ){
            // The fifth image is the only one whose visibility this code changes; it is made
            // visible before its icon starts loading.
            fifthImage.setVisibility(View.VISIBLE);
            Picasso.get().load("http://content.example/app/images/contactlinks/" + contactLinks.get(4).getIcon()).fit().centerCrop().into(fifthImage);
        }

    }

    /**
     * Enqueues the contact-links request. On success it stores the menu's children and loads their
     * icons; errors are reported the same way as in loadAboutUs.
     */
    private void loadContactLinks(Call<MenuItem2> call) {
        call.enqueue(new Callback<MenuItem2>() {
            @Override
            public void onResponse(Call<MenuItem2> call, Response<MenuItem2> response) {
                if (response.isSuccessful()) {
                    MenuItem2 contactMenu = response.body();
                    if (contactMenu != null && contactMenu.getChildren() != null ) {
                       // contactLinks stays null until this point, so onClick ignores taps before it.
                       contactLinks = contactMenu.getChildren();
                       loadContactImages(contactLinks);
                    }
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
            public void onFailure(Call<MenuItem2> call, Throwable t) {
                Toast.makeText(MyApplication.getContext(),  "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }
        });
    }

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    public AboutUsFragment() {
        //Default Constructor
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        // Passes false so the container only supplies layout parameters; the fragment manager
        // attaches the returned view itself.
        View layoutView = aInflater.inflate(R.layout.about_us, aContainer, false);
        aboutText = (TextView)layoutView.findViewById(R.id.aboutUsText);
        firstImage = (ImageView)layoutView.findViewById(R.id.image1);
        secondImage = (ImageView)layoutView.findViewById(R.id.image2);
        thirdImage = (ImageView)layoutView.findViewById(R.id.image3);
        fourthImage = (ImageView)layoutView.findViewById(R.id.image4);
        fifthImage = (ImageView)layoutView.findViewById(R.id.image5);
        // Every image uses this fragment as its listener, and onClick tells them apart by view id.
        firstImage.setOnClickListener(this);
        secondImage.setOnClickListener(this);
        thirdImage.setOnClickListener(this);
        fourthImage.setOnClickListener(this);
        fifthImage.setOnClickListener(this);
        setActivityTitle();
        // Runs on every onCreateView, so recreating the view sends both requests again and
        // replaces the earlier results.
        loadData();
        return layoutView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ResultCallback, otherwise attaching fails with a
        // RuntimeException. setActivityTitle depends on this listener.
        if (context instanceof ResultCallback) {
            listener = (ResultCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void setActivityTitle() {
        if (listener != null) {
            listener.onResult("حول التطبيق");
        }
    }

    /**
     * Turns a web page URL into a link for the app with the checked package name, choosing the
     * form by that app's installed version code. If the app is not installed, the original URL is
     * returned.
     */
    public String buildFacebookUrl(Context context, String facebookUrl) {
        String urlToUse = facebookUrl;
        // Takes the text after the last slash, so "a/b/tours" gives "tours". With no slash,
        // lastIndexOf returns -1 and the whole string is kept.
        String pageID = facebookUrl.substring(facebookUrl.lastIndexOf("/") + 1);
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leads
            // to the plain-URL return in the catch.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // A version code of 3002850 or higher gets the facewebmodal form, which wraps the full
            // URL. Lower versions get the page form built from pageID.
            if (versionCode >= 3002850) { //newer versions of fb app
                urlToUse = "fb://facewebmodal/f?href=" + facebookUrl;
            } else { //older versions of fb app
                urlToUse =  "fb://page/" + pageID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return facebookUrl; //normal web url
        }
        return urlToUse;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void loadData() {
        // Creates the service from the shared Retrofit instance. Both calls are enqueued back to
        // back, so either response may arrive first.
        ApiService jApiService = ApiService.retrofit.create(ApiService.class);
        Call<ContentBlock> jAboutUsCall = jApiService.getAboutUs();
        Call<MenuItem2> jContactLinksCall = jApiService.getContactLinks();
        loadAboutUs(jAboutUsCall);
        loadContactLinks(jContactLinksCall);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes setActivityTitle a no-op while the fragment is detached.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        Intent jBrowserIntent = null;
        // Nothing to open until the contact links have loaded
        if (contactLinks == null)
            return;
        switch (v.getId()){
            case R.id.image1:
                jBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contactLinks.get(0).getLink()));
                break;
            case R.id.image2:
                // Only the second image goes through buildFacebookUrl, and only when its link
                // contains "facebook". It starts its own activity and returns, skipping the shared
                // startActivity below.
                String link = contactLinks.get(1).getLink();
                if (link.contains("facebook"))
                  link=  buildFacebookUrl(MyApplication.getContext(), contactLinks.get(1).getLink());
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(linkIntent);
                return;
            case R.id.image3:
                jBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contactLinks.get(2).getLink()));
                break;
            case R.id.image4:
                jBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contactLinks.get(3).getLink()));
                break;
            case R.id.image5:
                jBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contactLinks.get(4).getLink()));
                break;
            // Clicks from any other view open nothing.
            default:
                return;
        }

        startActivity(jBrowserIntent);
    }
}
