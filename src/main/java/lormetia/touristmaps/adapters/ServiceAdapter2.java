/*
 * Shows Article items as rows of fragment_service_list, each with a title, content text and an
 * image loaded by Picasso from a fixed offers base path plus the article's image name.
 * RecyclerView creates rows through newServiceHolder and binds them through bindServiceHolder,
 * casting to ServiceViewHolder. Each row forwards its clicks to ItemClickListener with its adapter
 * position.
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
import lormetia.touristmaps.model.Article;

public class ServiceAdapter2 extends RecyclerView.Adapter {
    /**
     * Held by reference without copying, so later changes need an adapter notify call to appear.
     */
    private final List<Article> services;
    private ItemClickListener clickListener;
    public ServiceAdapter2(List<Article> services, ItemClickListener clickListener) {
        this.services = services;
        this.clickListener = clickListener;
    }

    public ServiceViewHolder newServiceHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_service_list, parent, false);
        return new ServiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates a ServiceViewHolder.
        ServiceViewHolder viewHolder=(ServiceViewHolder)holder;
        bindServiceHolder(viewHolder, position);
    }

    public void bindServiceHolder(ServiceViewHolder vh, int position) {
        vh.serviceName.setText(services.get(position).getTitle());
        vh.serviceDesc.setText(services.get(position).getContent());
        String url="http://media.example/app/images/offers/";
        // fit() defers the load until the ImageView is measured, and centerCrop() scales the image
        // to fill it, cropping the overflow.
        Picasso.get().load(url+services.get(position).getImage())
                .fit()
                .centerCrop()
                .into(vh.serviceImage);
    }


    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newServiceHolder(parent, viewType);
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final TextView serviceName;
        public final TextView serviceDesc;
        public ImageView serviceImage;
        public ServiceViewHolder(View itemView) {
            super(itemView);
            serviceName = (TextView) itemView.findViewById(R.id.serviceName);
            serviceDesc = (TextView) itemView.findViewById(R.id.serviceDesc);
            serviceImage=(ImageView)itemView.findViewById(R.id.serviceImage);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // The position can be NO_POSITION (-1) while an update is pending, and it is passed on
            // unchecked.
            clickListener.onItemClick(view, getAdapterPosition());

        }
    }
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
