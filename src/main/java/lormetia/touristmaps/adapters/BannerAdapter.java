/*
 * Shows banners in a RecyclerView, each row with a banner's description and a Picasso-loaded image
 * from the banners path on the image server. RecyclerView makes rows through createBannerHolder
 * and fills them through bindBannerHolder. Each holder listens for taps on its whole row and sends
 * only the row's adapter position to the OnBannerClickListener, which must look the banner up
 * itself.
 */
package lormetia.touristmaps.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import lormetia.touristmaps.R;
import lormetia.touristmaps.model.Banner;

/**
 * BannerAdapter class is the adapter used by the RecyclerView of Banners
 */

public class BannerAdapter extends RecyclerView.Adapter {

    // BannerAdapter List
    private final List<Banner> banners;
    // OnClickListener
    private OnBannerClickListener listener;

    /**
     * Constructor of our BannerAdapter
     * @param items the list of banners
     * @param listener the listener
     */
    public BannerAdapter(List<Banner> items, OnBannerClickListener listener) {
        // The caller's list is held by reference, not copied, so getItemCount and binding read
        // whatever it holds at that moment.
        banners = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBannerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createBannerHolder is the only place holders are made.
        bindBannerHolder((BannerViewHolder) holder, position);

    }

    public BannerViewHolder createBannerHolder(ViewGroup parent, int viewType) {

        // Method to create the Holders

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.banner_list_item, parent, false);

        return new BannerViewHolder(view);
    }


    public void bindBannerHolder(final BannerViewHolder holder, int position) {
        // Method to bind the Holders

        holder.nameText.setText(banners.get(position).getDescription());

        // The image name is appended to the base path unchanged. fit and centerCrop scale the
        // picture to fill the view and crop the overflow.
        Picasso.get().load("http://images-server.example/app/images/banners/" +
                banners.get(position).getImage()).fit()
                .centerCrop().into(holder.imageView);
    }


    public class BannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView nameText;
        public ImageView imageView;

        public BannerViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.bannerName);
            imageView = (ImageView) view.findViewById(R.id.bannerImage);

             /* set Click Listener */
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener given to the constructor must not be null. The position is
            // RecyclerView.NO_POSITION (-1) if the row's data changed and layout has not yet
            // caught up.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface OnBannerClickListener {
        void onItemClick(View view, int position);
    }
}
