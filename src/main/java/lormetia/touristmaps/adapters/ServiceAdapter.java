/*
 * Lists service sections in a RecyclerView using the same fragment_service_list row layout as
 * ExternalLinkAdapter. Each row is filled with the section's title, a fixed Arabic prompt as its
 * description, and an image loaded from the ambassadors path. RecyclerView creates rows through
 * createServiceHolder and fills them through bindServiceHolder. Each holder reports a tap with its
 * adapter position only, unlike ExternalLinkAdapter, which also passes the section id. So the
 * OnServiceClickListener must look up the section in its own copy of the list.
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
import lormetia.touristmaps.model.Sections;

/**
 * ServiceAdapter class is the adapter used by the RecyclerView of our Interactive Services
 */

public class ServiceAdapter extends RecyclerView.Adapter {

    // ServiceAdapter List
    private final List<Sections.Section> services;
    // OnClickListener
    private OnServiceClickListener listener;

    /**
     * Constructor of our ServiceAdapter
     * @param items the list of services
     * @param listener the listener
     */
    public ServiceAdapter(List<Sections.Section> items, OnServiceClickListener listener) {
        // The caller's list is kept by reference, not copied, so later changes to it show up in
        // getItemCount and binding.
        services = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return services.size();
    }


    // Method to bind the Holders
    public void bindServiceHolder(final ServiceViewHolder holder, int position) {

        holder.nameText.setText(services.get(position).getTitle());
        // Every row gets this same text. The section's own content is not shown, though the shared
        // layout has room for it.
        holder.descText.setText("اضغط للانتقال الى الموقع الرسمى للسفارة");
        Picasso.get().load("http://images-server.example/app/images/ambassadors/" + services.get(position).getImage()).fit()
                .centerCrop().into(holder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createServiceHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createServiceHolder is the only place holders are made.
        bindServiceHolder((ServiceViewHolder) holder, position);

    }

    // Method to create the Holders
    public ServiceViewHolder createServiceHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_service_list, parent, false);

        return new ServiceViewHolder(view);
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView nameText;
        public final TextView descText;
        public ImageView imageView;

        public ServiceViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.serviceName);
            descText = (TextView) view.findViewById(R.id.serviceDesc);
            imageView = (ImageView) view.findViewById(R.id.serviceImage);

             /* set Click Listener */
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener passed to the constructor must not be null. The position can be
            // RecyclerView.NO_POSITION (-1) while an adapter update is still pending.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface OnServiceClickListener {
        void onItemClick(View view, int position);
    }
}
