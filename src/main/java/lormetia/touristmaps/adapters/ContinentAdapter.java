package lormetia.touristmaps.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.api.NetworkUtils;
import lormetia.touristmaps.model.Category;

/**
 * ContinentAdapter Class :
 * Responsible to Handle the RecyclerView<Continent> Adapter
 */

public class ContinentAdapter extends RecyclerView.Adapter {

    private FragmentManager fragmentManager;
    Context context;
    List<Category> continents = Collections.emptyList();

    /**
     * Constructor Of our Continent Adapter
     * @param items list of our Continents
     * @param fragmentManager fragment manager of the current Activity
     * @param context Application Context
     */
    public ContinentAdapter(List<Category> items, FragmentManager fragmentManager, Context context) {
        // Every icon in this list must be an integer string for offline display to work.
        continents = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }


    /**
     * Creates the default list of continents
     * @return List<Category> list of our Continents
     */
    public static List<Category> createContinents() {

        // the icon values are drawable resource ids used when offline
        List<Category> continents = new ArrayList<>();
        // Ids 1 to 5 become the openCountryId extra on click. When offline, the icon strings go
        // through Integer.parseInt, so they must stay numeric. When online, the same string is
        // appended to the image URL.
        continents.add(new Category(1, "أفريقيا", "Africa", "" + R.drawable.africa));
        continents.add(new Category(2, "آسيا", "Asia", "" + R.drawable.asia));
        continents.add(new Category(3, "أوروبا", "Europe", "" + R.drawable.europe));
        continents.add(new Category(4, "أمريكا", "America", "" + R.drawable.america));
        continents.add(new Category(5, " الخليج", "Khaleej", "" + R.drawable.khaleej));

        return continents;
    }

    @Override
    public int getItemCount() {
        return continents.size();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContinentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContinentHolder((ContinentViewHolder) holder, position);

    }

    // Method to create Holders
    public ContinentViewHolder createContinentHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.convet_recycleview_item, parent, false);

        return new ContinentViewHolder(view);
    }

    /**
     * Method to bind Holders
     * @param holder RecyclerView Holder
     * @param position position of the Holder
     */
    public void bindContinentHolder(final ContinentViewHolder holder, final int position) {
        // Connectivity is checked on every bind, so a row shows the remote image or the bundled
        // one depending on the state at that moment.
        if (NetworkUtils.isNetworkAvailable(MyApplication.getContext())) {
            Picasso.get().load("http://images-server.example/app/images/continents/" + continents.get(position).getIcon()).fit()
                    .centerCrop().into(holder.imageView);
        } else {
            // Throws NumberFormatException if the icon is not an integer string.
            holder.imageView.setImageResource(Integer.parseInt(continents.get(position).getIcon()));
        }
        holder.nameText.setText(continents.get(position).getName());
        holder.nameEnText.setText(continents.get(position).getNameEn());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check if network is  available or no
                if (NetworkUtils.isNetworkAvailable(MyApplication.getContext())) {


                    // start country Activity of this continent
                    Intent intent = new Intent(context, CountryActivity.class);
                    // load Country List From this Continent
                    intent.putExtra("which_fragment", "CountryFragment");
                    // Sends the category id and the name (not nameEn) under the openCountry keys,
                    // with which_fragment set to CountryFragment.
                    intent.putExtra("openCountryId", continents.get(position).getId());
                    intent.putExtra("openCountryName", continents.get(position).getName());
                    context.startActivity(intent);
                } else {
                    // inform user that Network is required to show Continents
                    NetworkUtils.showDataRequiredMessage();
                }
            }
        });
    }


    public class ContinentViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView nameEnText;
        TextView nameText;

        public ContinentViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.conImage);
            nameText = (TextView) itemView.findViewById(R.id.conName);
            nameEnText = (TextView) itemView.findViewById(R.id.name_en);

        }
    }
}
