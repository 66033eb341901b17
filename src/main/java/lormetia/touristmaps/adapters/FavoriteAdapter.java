package lormetia.touristmaps.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import lormetia.touristmaps.R;
import lormetia.touristmaps.model.Place;

/**
 * FavoriteAdapter class is the adapter used by the RecyclerView of  favorites
 */

public class FavoriteAdapter extends RecyclerView.Adapter {

    // favorites List
    private final List<Place> favorites;
    // OnClickListener
    private OnFavoriteClickListener listener;

    // if it's expanded or not
    private boolean expanded = false;

    /**
     * Constructor of our FavoriteAdapter
     * @param items the list of favorite places
     * @param listener the listener
     */
    public FavoriteAdapter(List<Place> items, OnFavoriteClickListener listener) {
        favorites = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }


    // Method to bind the Holders
    public void bindFavoriteHolder(final FavoriteViewHolder holder, int position) {

        holder.titleText.setText(favorites.get(position).getName());

        // The average rate wins when present. Otherwise the place's own rate is shown. Either
        // value also appears as text, for example 4.5 shows "(4.5)".
        if(favorites.get(position).getAvgRate() != null){
            holder.ratingBar.setRating(favorites.get(position).getAvgRate());
            holder.ratingText.setText("(" + favorites.get(position).getAvgRate() + ")");
        }else {
            holder.ratingBar.setRating(favorites.get(position).getRate());
            holder.ratingText.setText("(" + favorites.get(position).getRate() + ")");
        }

        // getCategory must not return null, or this throws.
        holder.typeText.setText(" الفئة/ " + favorites.get(position).getCategory().getName());

        // Only the first image is used. With no images the image view is emptied, so a recycled
        // row shows no earlier place's picture. getImages must not return null.
        if(favorites.get(position).getImages().size()>0) {
            Picasso.get().load("http://images-server.example/app/images/places/" +
                    favorites.get(position).getImages().get(0).getFileName()).fit()
                    .centerCrop().into(holder.imageView);
        }else {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFavoriteHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFavoriteHolder((FavoriteViewHolder) holder, position);

    }

    // Method to create the Holders
    public FavoriteViewHolder createFavoriteHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_favorite_list, parent, false);

        return new FavoriteViewHolder(view);
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView titleText;
        public final TextView typeText;
        public ImageView imageView;
        public RatingBar ratingBar;
        public TextView ratingText;
        public FavoriteViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.favTitle);
            typeText = (TextView) view.findViewById(R.id.favType);
            imageView = (ImageView) view.findViewById(R.id.favImage);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            ratingText = (TextView) view.findViewById(R.id.ratingText);

            /* set Click Listener */
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface OnFavoriteClickListener {
        void onItemClick(View view, int position);
    }
}
