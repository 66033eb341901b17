package lormetia.touristmaps.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import lormetia.touristmaps.R;
import lormetia.touristmaps.activities.MapsActivity;
import lormetia.touristmaps.model.Country;

/**
 * CountryAdapter class is the adapter used by the RecyclerView of (Countries/Flags)
 */

public class CountryAdapter extends RecyclerView.Adapter {

    List<Country> countries = Collections.emptyList();
    Context context;
    /**
     * 1 shows country images and 2 shows flags. The constructor always overwrites this default.
     */
    int layoutType = 1;

    /**
     * Constructor Of our CountryAdapter
     * @param items  : the list of our countries
     * @param context : The Context needed with this adapter
     * @param type : 1 to show country images, 2 to show flags
     */
    public CountryAdapter(List<Country> items, Context context, int type) {
        countries = items;
        this.context = context;
        layoutType = type;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCountryHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCountryHolder((CountryViewHolder) holder, position);

    }


    // Method to create  Holders
    // The layout depends on layoutType: 1 => country images, otherwise => flags
    public CountryViewHolder createCountryHolder(ViewGroup parent, int viewType) {
        View view;
        // Any type other than 1 inflates the flag layout, but the holder only finds views for
        // types 1 and 2.
        if (layoutType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_contry, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.country_item, parent, false);
        }
        return new CountryViewHolder(view);
    }



    /**
     * Method to bind the Holders
     * @param holder : the Holder oobject
     * @param position : the postion of the Holder
     */
    public void bindCountryHolder(final CountryViewHolder holder, final int position) {

        // For a type other than 1 or 2, nothing is bound and no click listener is set.
        if (layoutType == 1) {
            Picasso.get().load("http://images-server.example/app/images/countries/" + countries.get(position).getImage()).fit()
                    .centerCrop().into(holder.imageView);

            holder.nameText.setText(countries.get(position).getName());
            // Both branches send the same three extras: country id, name and description. The keys
            // must match what MapsActivity reads.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open maps activity of this Country Map
                    Intent intent = new Intent(context, MapsActivity.class);
                    // send intent extras ( id , country name , Country Description)
                    intent.putExtra("id", countries.get(position).getCountryId());
                    intent.putExtra("country_name", countries.get(position).getName());
                    intent.putExtra("country_desc", countries.get(position).getDescription());
                    context.startActivity(intent);
                }
            });
        } else if (layoutType == 2) {

            // Flags come from a separate folder and use getFlag, not getImage.
            Picasso.get().load("http://images-server.example/app/images/flags/" + countries.get(position).getFlag()).fit()
                    .centerCrop().into(holder.imageView);
            holder.nameText.setText(countries.get(position).getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open maps activity of this Country Map
                    Intent intent = new Intent(context, MapsActivity.class);
                    // send intent extras ( id , country name , Country Description)
                    intent.putExtra("id", countries.get(position).getCountryId());
                    intent.putExtra("country_name", countries.get(position).getName());
                    intent.putExtra("country_desc", countries.get(position).getDescription());
                    context.startActivity(intent);
                }
            });
        }


    }



    public class CountryViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView nameText;

        public CountryViewHolder(View itemView) {
            super(itemView);
            // View ids follow the layout chosen in createCountryHolder, so these checks must stay
            // in step with it. For any other type, both fields stay null.
            if (layoutType == 1) {
                imageView = (ImageView) itemView.findViewById(R.id.countImage);
                nameText = (TextView) itemView.findViewById(R.id.countName);
            } else if (layoutType == 2) {
                imageView = (ImageView) itemView.findViewById(R.id.countryImage);
                nameText = (TextView) itemView.findViewById(R.id.countryName);
            }

        }
    }
}
