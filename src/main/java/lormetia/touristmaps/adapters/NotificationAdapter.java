package lormetia.touristmaps.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.model.Comment;

/**
 * NotificationAdapter Adapter Class the adapter used by the RecyclerView of our Notifications
 */

public class NotificationAdapter extends RecyclerView.Adapter {

    // notifications => array of our notifications
    private final List<Comment> notifications;

    // Listener Interface
    private OnNotificationClickListener listener;


    /**
     * Constructor of our Notification Adapter
     * @param items  : the list of our notifications
     * @param listener : On Notification Click Listener
     */
    public NotificationAdapter(List<Comment> items, OnNotificationClickListener listener) {
        // The list is kept as passed, not copied.
        notifications = items;
        this.listener = listener;
        // Rows not yet approved are counted once, on load
        for (Comment item : items) {
            if (item.getApproved().equals("no"))
                MyApplication.unreadCount++;
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNotificationHolder(parent, viewType);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNotificationHolder((NotificationViewHolder) holder, position);

    }

    // Method to create the Holders
    public NotificationViewHolder createNotificationHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);

        return new NotificationViewHolder(view);
    }

    /**
     * Method to bind the Holders
     * @param holder : ViewHolder class of notifications
     * @param position position of current notification item
     */
    public void bindNotificationHolder(final NotificationViewHolder holder, int position) {

        holder.contentText.setText(notifications.get(position).getContent());
        // Keeps the first ten characters of the timestamp. A shorter string throws
        // StringIndexOutOfBoundsException.
        holder.timeText.setText(notifications.get(position).getCreatedAt().substring(0,10));

        // Approval is compared as text. Anything other than exactly "no" counts as read, and a
        // null value throws.
        if(notifications.get(position).getApproved().equals("no")) {
            holder.itemView.setBackgroundColor(Color.LTGRAY);
        }else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }
    }



    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView contentText;
        final TextView timeText;


        /**
         * NotificationViewHolder class constructor
         * @param itemView the item view
         */
        NotificationViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.notificationTime);
            contentText = (TextView) itemView.findViewById(R.id.notificationText);

            // add click Listener to current ViewHolder
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition());
        }
    }


    public interface OnNotificationClickListener {
        void onItemClick(View view, int position);
    }
}
