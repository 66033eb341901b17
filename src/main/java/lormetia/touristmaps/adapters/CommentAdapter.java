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
import lormetia.touristmaps.model.Interaction;
import lormetia.touristmaps.model.Rating;

/**
 * CommentAdapter class is the adapter used by the RecyclerView of Place Comments
 */

public class CommentAdapter extends RecyclerView.Adapter {

    /**
     * comments sets the row count. ratings is only searched by user id and may be any length,
     * including empty.
     */
    private final List<Interaction> comments;
    private final List<Rating> ratings;


    /**
     * Constructor Of Our Comment Adapter
     * @param items: the list of our comments
     * @param ratings: the list of user ratings
     */
    public CommentAdapter(List<Interaction> items, List<Rating> ratings) {
        comments = items;
        this.ratings = ratings;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentHolder(parent, viewType);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCommentHolder((CommentViewHolder) holder, position);

    }

    // Method to create the Holders
    public CommentViewHolder createCommentHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_list_item, parent, false);

        return new CommentViewHolder(view);
    }

    // Method to bind the Holders
    public void bindCommentHolder(final CommentViewHolder holder, int position) {

        holder.userName.setText(comments.get(position).getUser().getFullName());
        // Keeps the first ten characters of the timestamp. A shorter string throws
        // StringIndexOutOfBoundsException.
        holder.time.setText(comments.get(position).getCreatedAt().substring(0,10));
        holder.text.setText(comments.get(position).getContent());

        // show the rating that the comment's author gave, none when the author gave none
        holder.rating.setRating(0);
        for(int i = 0; i< ratings.size(); i++){
            // Each match overwrites the previous one, so the last rating by the same user wins.
            // A null user id on the comment throws.
            if (comments.get(position).getUserId().equals(ratings.get(i).getUserId())){
                // The rate is stored as text, for example "4" gives 4.0. Non-numeric text throws
                // NumberFormatException.
                holder.rating.setRating(Float.parseFloat(ratings.get(i).getRate()));
            }
        }

        Picasso.get().load("http://images-server.example/app/images/users/" +
                comments.get(position).getUser().getImage()).fit()
                .centerCrop().into(holder.userImage);
    }



    public class CommentViewHolder extends RecyclerView.ViewHolder {
        final TextView userName;
        final TextView time;
        final RatingBar rating;
        final TextView text;
        ImageView userImage;
        CommentViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.commentUserName);
            time = (TextView) itemView.findViewById(R.id.commentUserTime);
            rating = (RatingBar) itemView.findViewById(R.id.commentRate);
            userImage = (ImageView) itemView.findViewById(R.id.commentUserImage);
            text = (TextView) itemView.findViewById(R.id.comment);

        }
    }
}
