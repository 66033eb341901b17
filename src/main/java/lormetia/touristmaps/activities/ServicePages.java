/*
 * Hosts one service page, chosen by the which_fragment extra of the launching intent. Fragments
 * send title strings back through onResult, and it shows them in the action bar.
 */
package lormetia.touristmaps.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.fragments.AboutUsFragment;
import lormetia.touristmaps.fragments.AmbassadorFragment;
import lormetia.touristmaps.fragments.OfferFragment;
import lormetia.touristmaps.fragments.TourGuideFragment;

public class ServicePages extends AppCompatActivity implements ResultCallback {

    /**
     * Maps a page name to a new fragment and puts it in servicePagesContainer. Unknown names
     * return without changing anything; a null name makes the String switch throw
     * NullPointerException.
     */
    private void showFragment(String which) {
        Fragment fragment;
        switch (which) {
            case "AmbassadorFragment":
                fragment = AmbassadorFragment.newInstance();
                break;
            case "AboutUsFragment":
                fragment = AboutUsFragment.newInstance();
                break;
            case "OfferFragment":
                // OfferFragment receives its own transaction, separate from the one committed
                // below.
                fragment = OfferFragment.newInstance(getSupportFragmentManager().beginTransaction());
                break;
            case "TourGuideFragment":
                fragment = TourGuideFragment.newInstance();
                break;
            default:
                return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.servicePagesContainer, fragment);
        transaction.commit();
    }

    @Override
    public void onResult(String data) {
        if (getSupportActionBar() != null) {
            // Prefixes the title with four spaces. Without an action bar, the data is ignored.
            getSupportActionBar().setTitle("    " + data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_pages);
        showFragment(getIntent().getStringExtra("which_fragment"));

    }
}
