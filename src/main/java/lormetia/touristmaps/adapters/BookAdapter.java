/*
 * Shows Sections.Section items as rows of fragment_service_list, each with a title, content text
 * and an image loaded by Picasso from a fixed base path plus the item's image name.
 * onCreateViewHolder delegates to newBookHolder, and onBindViewHolder casts to BookViewHolder and
 * delegates to bindBookHolder. Each row forwards its clicks to the ItemClickListener along with
 * its adapter position.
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

public class BookAdapter extends RecyclerView.Adapter {
    /**
     * Held as passed in, not copied, so changes to the list only show after the adapter is
     * notified.
     */
    private final List<Sections.Section> books;
    private ItemClickListener clickListener;
    public BookAdapter(List<Sections.Section> books, ItemClickListener clickListener) {
        this.books = books;
        this.clickListener=clickListener;
    }

    public BookViewHolder newBookHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_service_list, parent, false);
        return new BookViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a BookViewHolder.
        BookViewHolder viewHolder=(BookViewHolder)holder;
        bindBookHolder(viewHolder, position);
    }

    public void bindBookHolder(BookViewHolder vh, int position) {
        vh.bookName.setText(books.get(position).getTitle());
        vh.bookDesc.setText(books.get(position).getContent());
        String url="http://media.example/app/images/books/";
        // fit() waits until the ImageView has a size, and centerCrop() fills it, cropping whatever
        // overflows.
        Picasso.get().load(url+books.get(position).getImage())
                .fit()
                .centerCrop()
                .into(vh.bookImage);
    }
    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newBookHolder(parent, viewType);
    }

    public class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView bookName;
        public final TextView bookDesc;
        public ImageView bookImage;
        public BookViewHolder(View itemView) {
            super(itemView);
            bookName = (TextView) itemView.findViewById(R.id.serviceName);
            bookDesc = (TextView) itemView.findViewById(R.id.serviceDesc);
            bookImage=(ImageView)itemView.findViewById(R.id.serviceImage);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the item is removed
            // or layout is pending, and that value reaches the listener unchanged.
            clickListener.onItemClick(view, getAdapterPosition());

        }
    }
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
