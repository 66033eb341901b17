// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase): this installation's token is a random UUID,
// made the first time it is asked for and kept in the app's SharedPreferences "com.google.firebase.iid" under
// "token". The caller hands no Context, so the app's is taken from Android's record of the running
// Application (AppGlobals.getInitialApplication()).
package com.google.firebase.iid;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(AppGlobals.getInitialApplication());
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences preferences = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        if (!preferences.contains("token")) {
            preferences.edit().putString("token", UUID.randomUUID().toString()).apply();
        }
        String token = preferences.getString("token", null);
        // The task is already complete on return; the real one completes later, once the token has
        // been fetched.
        return Tasks.forResult(() -> token);
    }
}
