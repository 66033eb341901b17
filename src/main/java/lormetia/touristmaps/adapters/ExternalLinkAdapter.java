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
 * ExternalLinkAdapter class is the adapter used by the RecyclerView of our External Links
 */

public class ExternalLinkAdapter extends RecyclerView.Adapter {

    // Holds our External Links List
    private final List<Sections.Section> links;

    // define on Link click Listener
    private OnExternalLinkClickListener listener;

    /**
     * Constructor of our ExternalLinkAdapter
     * @param items the list of external links
     * @param listener the listener
     */
    public ExternalLinkAdapter(List<Sections.Section> items, OnExternalLinkClickListener listener) {
        // The list is kept as passed, and its indexes are the ones clicks report.
        links = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return links.size();
    }


    /**
     * Method to bind the Holders
     * @param holder : ViewHolder of the links Recycle view
     * @param position : the position of the our link
     */
    public void bindLinkHolder(final ExternalLinkViewHolder holder, int position) {

        holder.titleText.setText(links.get(position).getTitle());
        // Unlike ServiceAdapter, the description comes from each section's content.
        holder.descText.setText(links.get(position).getContent());
        Picasso.get().load("http://images-server.example/app/images/externallinks/" + links.get(position).getImage()).fit()
                .centerCrop().into(holder.imageView);
    }

    // Method to create the Holders
    public ExternalLinkViewHolder createLinkHolder(ViewGroup parent, int viewType) {

        // Reuses the service list layout, so the holder looks up the same serviceName, serviceDesc
        // and serviceImage ids as ServiceAdapter.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_service_list, parent, false);

        return new ExternalLinkViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLinkHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLinkHolder((ExternalLinkViewHolder) holder, position);

    }


    // ViewHolder for showing our external links
    public class ExternalLinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView titleText;
        public final TextView descText;
        public ImageView imageView;

        public ExternalLinkViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.serviceName);
            descText = (TextView) view.findViewById(R.id.serviceDesc);
            imageView = (ImageView) view.findViewById(R.id.serviceImage);

             /* set Click Listener */
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The same index both looks up the section id and is passed as the position argument.
            listener.onItemClick(v, links.get(getAdapterPosition()).getSectionId(), getAdapterPosition());
        }
    }

    /**
     * interface for our OnLinkClickListener interface
     */
    public interface OnExternalLinkClickListener {
        void onItemClick(View view, int sectionId, int position);
    }
}
