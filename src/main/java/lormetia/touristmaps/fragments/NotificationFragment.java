/*
 * Shows the signed-in user's notifications in a list and keeps a copy of each new one in a private
 * preferences file. onCreateView binds the views, resets the application's unread count and
 * reports the screen title to the host through ResultCallback. It then starts fetchNotifications,
 * which sends the stored user token as a Bearer header. The asynchronous reply lands in enqueue's
 * callback, which fills the shared notifications list, saves entries not yet stored and sets the
 * adapter; tapping a row opens a dialog with that entry's content. A 401 reply clears the user
 * data, and other error replies show the server's message field in a toast.
 */
package lormetia.touristmaps.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.adapters.NotificationAdapter;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.Comment;

/**
 * Row taps from NotificationAdapter come back through OnNotificationClickListener to onItemClick,
 * with their position in notifications.
 */
public class NotificationFragment extends Fragment implements NotificationAdapter.OnNotificationClickListener{

    /**
     * Replaced on each successful response that has a body; onItemClick indexes it by adapter
     * position, so it must be the same list the adapter was built from.
     */
    private List<Comment> notifications;
    private RecyclerView recyclerView;
    /**
     * Made visible only when the reply leaves the list null or empty.
     */
    TextView noDataView;
    /**
     * Set in onAttach and cleared in onDetach; updateTitle checks it for null before use.
     */
    private ResultCallback listener;

    public NotificationFragment() {
    }

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    private void enqueue(Call<Comment> call) {
        call.enqueue(new Callback<Comment>() {
            @Override
            public void onResponse(Call<Comment> call, Response<Comment> response) {
                // isSuccessful covers HTTP 2xx codes; any other code goes to the error branch
                // below.
                if (response.isSuccessful()) {
                    Comment body = response.body();
                    // A null body leaves notifications as it was, so an earlier list, or null on
                    // first load, decides the branch below.
                    if (body != null){
                        notifications = body.getData();
                    }

                    if (notifications != null && notifications.size() > 0){
                        final SharedPreferences prefs = MyApplication.getContext().
                                getSharedPreferences("notification_items", Context.MODE_PRIVATE);
                        final SharedPreferences.Editor e = prefs.edit();
                        // Store every notification that has not been saved yet, marked as "no"
                        for(int i = 0; i < notifications.size(); i++){
                            // The notification id is the preferences key, so an id that is already
                            // stored keeps its saved set, including its status, and is not
                            // overwritten.
                            if (!prefs.contains(notifications.get(i).getId())){
                                // A Set keeps no order and merges equal strings, so each value
                                // carries its field's name.
                                Set<String> itemData = new HashSet<>();
                                itemData.add("title:" + notifications.get(i).getTitle());
                                itemData.add("content:" + notifications.get(i).getContent());
                                // Status is set on the in-memory object too, so the adapter sees
                                // it for newly stored items; for example, id "7" with title "A"
                                // and content "B" is saved as the set {"title:A", "content:B",
                                // "status:no"}.
                                notifications.get(i).setStatus("no");
                                String status= notifications.get(i).getStatus();
                                itemData.add("status:" + status);
                                e.putStringSet(notifications.get(i).getId(), itemData);
                            }
                        }

                        // apply writes the batch asynchronously, once the loop has queued every
                        // new entry.
                        e.apply();
                        NotificationAdapter notificationAdapter = new NotificationAdapter(notifications,
                                NotificationFragment.this);
                        // Each successful, non-empty response builds a new adapter that replaces
                        // any previous one.
                        recyclerView.setAdapter(notificationAdapter);
                    }else {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataView.setText("لا توجد اخطارات حاليا ");
                    }
                } else {
                    // On 401 the stored user data is cleared and a sign-in prompt is shown,
                    // instead of the server's error message.
                    if (response.code() == 401){
                        MyApplication.clearUserData();
                        Toast.makeText(MyApplication.getContext(), "يجب عليك تسجيل الدخول اولا ", Toast.LENGTH_LONG)
                                .show();
                    }else {
                        try {
                            if (response.errorBody() != null) {
                                // errorBody().string() consumes the body; if it is not JSON or has
                                // no message key, the catch shows the exception's message instead.
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                Toast.makeText(MyApplication.getContext(), jObjError.getString("message"), Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Comment> call, Throwable t) {
                // Reached when no HTTP response could be obtained; the user sees a fixed retry
                // message and the throwable is logged.
                Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى",Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
            }
        });
    }

    private void fetchNotifications(){
        String authHeader = "Bearer "+ MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE)
                .getString("user_server_token", "");

        // A service proxy is created from the shared Retrofit instance on each fetch.
        ApiService client = ApiService.retrofit.create(ApiService.class);
        Call<Comment> notificationsCall = client.getNotifications(authHeader);
        enqueue(notificationsCall);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.notificationRecycler) ;
        // Opening this screen resets the shared unread counter to zero before the fetch starts.
        MyApplication.unreadCount= 0;
        noDataView = (TextView) view.findViewById(R.id.noData);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getContext()));
        // updateTitle runs after onAttach, so the listener is already set unless onDetach() has cleared
        // it.
        updateTitle();
        fetchNotifications();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ResultCallback; any other host fails when the fragment
        // is attached.
        if (context instanceof ResultCallback)
            listener = (ResultCallback) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onItemClick(View v, int position) {
        // The dialog uses the notification_dialog layout, and its close text view dismisses it.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        View mView = getLayoutInflater().inflate(R.layout.notification_dialog, null);
        TextView notificationContent = (TextView) mView.findViewById(R.id.notificationContent);
        final TextView closeDialog = (TextView) mView.findViewById(R.id.closeDialoge);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.show();
        // position comes from the adapter built over this same notifications list.
        notificationContent.setText(notifications.get(position).getContent());
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void updateTitle(){
        if (listener != null)
            listener.onResult("الاخطارات");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, a later updateTitle call does nothing.
        listener = null;
    }
}
