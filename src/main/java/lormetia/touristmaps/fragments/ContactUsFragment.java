/*
 * A contact form with name, email, title and content fields. Tapping the button hides the keyboard
 * and calls submitForm. submitForm validates every field; if all pass, it shows the progress view
 * and sends the message through Retrofit with a bearer token read from shared preferences. Every
 * callback path in enqueueMessage hides the progress view again. A success clears all four fields,
 * and a 401 also clears the stored user data. The host must implement ResultCallback to receive
 * the screen title.
 */
package lormetia.touristmaps.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Objects;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.api.ApiService;

public class ContactUsFragment extends Fragment {

    private ResultCallback listener;
    private EditText  nameField;
    private EditText emailField;
    private EditText titleField;
    private EditText contentField;
    /**
     * A single view whose visibility showProgress toggles while a send is in flight.
     */
    private View progressView;
    private Button sendButton;
    /**
     * Attempts to send new message.
     */

    private void enqueueMessage(Call<Object> call) {
        // On success all four fields are emptied so the form is ready for a new message. On other
        // outcomes the typed text is kept.
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    response.body();
                    Toast.makeText(MyApplication.getContext(),  "تم الارسال بنجاح ", Toast.LENGTH_LONG).show();
                    emailField.setText("");
                    nameField.setText("");
                    titleField.setText("");
                    contentField.setText("");
                    Log.d("Retrofit", "Succeeded");
                } else {
                    // On 401 the progress view is hidden, user data is cleared through
                    // MyApplication.clearUserData and a toast is shown. The early return skips
                    // both the shared log and the showProgress(false) at the end.
                    if (response.code() == 401) {
                        showProgress(false);
                        MyApplication.clearUserData();
                        Toast.makeText(MyApplication.getContext(),  "يجب عليك تسجيل الدخول من جديد اولا ", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        try {
                            if (response.errorBody() != null) {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                Toast.makeText(MyApplication.getContext(), jObjError.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        Log.d("Retrofit", "Failed");
                    }
                    // Reached only by non-401 error responses, because the 401 branch has already
                    // returned.
                    Log.d("Retrofit", response.toString());
                }
                // Hides the progress view after a success or a non-401 error.
                showProgress(false);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(MyApplication.getContext(),  "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
                showProgress(false);
            }


        });

    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    /**
     * Shows or hides the progress UI.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The fade duration uses the platform's short animation time.
            int shortAnimTime = progressView.getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set both before the fade starts and again when it ends, so the view
            // holds the requested state at both points.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Below that API level there is no fade; visibility is simply switched.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    private void submitForm() {
        String name = nameField.getText().toString();
        String email = emailField.getText().toString();
        String title = titleField.getText().toString();
        String content = contentField.getText().toString();

        // Every field is checked on each submit, so all errors show at once. focusView ends at the
        // last failing field in the order name, email, title, content. For example, an empty name
        // and an empty content mark both, and focus goes to the content field.
        boolean cancel = false;
        View focusView = null;
        // Earlier errors are cleared first, so a corrected field loses its old message.
        nameField.setError(null);
        emailField.setError(null);
        contentField.setError(null);
        titleField.setError(null);
        // Check for a valid  name.
        if (TextUtils.isEmpty(name)) {
            nameField.setError("من فضلك ادخل الاسم");
            focusView = nameField;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        // Check for a valid title.
        if (TextUtils.isEmpty(title)) {
            titleField.setError(getString(R.string.error_field_required));
            focusView = titleField;
            cancel = true;
        }
        if (TextUtils.isEmpty(content)) {
            contentField.setError(getString(R.string.error_field_required));
            focusView = contentField;
            cancel = true;
        }


        if (cancel) {
            // There was an error; focus the last form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the message.
            showProgress(true);
            // Reads the token stored under "user_server_token" in the private "User_Data"
            // preferences, with an empty string as the default.
            SharedPreferences userData = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE);
            String token = userData.getString("user_server_token", "");
            ApiService lApiService = ApiService.retrofit.create(ApiService.class);
            // The token goes out as "Bearer " plus its value, followed by the field texts exactly
            // as typed, without trimming.
            Call<Object> responseCall = lApiService.sendContactUs("Bearer "+token,name, email,title,content);
            enqueueMessage(responseCall);

        }

    }
    /**
     * Accepts any text that contains "@": "a@" passes and "ab" fails.
     */
    private boolean isValidEmail(String email) {
        return email.contains("@");
    }

    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    public ContactUsFragment() {
        //Default Constructor
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        View layoutView = aInflater.inflate(R.layout.fragment_contactus, aContainer, false);

        // Set up the  form.
        nameField = (EditText)layoutView.findViewById(R.id.name);
        emailField = (EditText)layoutView.findViewById(R.id.email);
        titleField = (EditText)layoutView.findViewById(R.id.messageTitle);
        contentField= (EditText)layoutView.findViewById(R.id.messageContent);
        progressView = layoutView.findViewById(R.id.signup_progress);
        sendButton = (Button)layoutView.findViewById(R.id.sendMessage);
        // Hides the soft keyboard before validating, so error messages and the progress view are
        // not covered by it.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires getActivity(); requireNonNull throws if it is null, and then the form is not
                // submitted. The keyboard is hidden through the button's window.
                InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity())
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                submitForm();
            }
        });

        // Runs on every onCreateView, so the host title is reset each time the view is rebuilt.
        setActivityTitle();
        return layoutView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResultCallback) {
            listener = (ResultCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setActivityTitle() {
        if (listener != null) {
            listener.onResult(" اتصل بنا ");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes setActivityTitle a no-op while the fragment is detached.
        listener = null;
    }
}
