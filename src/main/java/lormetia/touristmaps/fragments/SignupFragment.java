/*
 * Lets a signed-in user edit their profile. onCreateView binds the form, fills name, phone, email
 * and picture from the "User_Data" preferences, and wires the dial-code popup, the image picker
 * and the storage-permission check. attemptSubmit validates the fields and builds text/plain
 * multipart parts, plus an image part when a picked file exists. It sends them through ApiService
 * with a bearer token. requestProfileUpdate handles the asynchronous reply: it writes the returned
 * fields back to the same preferences and swaps the container to ProfileFragment. The host
 * activity must implement ResultCallback, which receives the screen title.
 */
package lormetia.touristmaps.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.squareup.picasso.Picasso;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.R;
import lormetia.touristmaps.ResultCallback;
import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.api.Countries;
import lormetia.touristmaps.model.User;

public class SignupFragment extends Fragment {

    /**
     * The image picked on this screen; a submit attaches it as long as the file still exists.
     */
    private File profileImageFile = null;
    /**
     * In this class these are overwritten from the form at the start of every attemptSubmit and
     * read only inside that method.
     */
    String userName, password;
    /**
     * Becomes true after the first successful update and is not set back to false anywhere in this
     * class.
     */
    boolean dataUpdated = false;
    // UI references.
    private EditText userNameInput, nameInput, emailInput, phoneInput, passwordInput, confirmPasswordInput;
    private ImageView profileImageView;
    private Button countryButton, signupButton;
    private View formView, progressView;
    /**
     * Set from the host in onAttach and cleared in onDetach, so it is null outside that span;
     * updateTitle checks for this.
     */
    private ResultCallback listener;
    private TextView profileImageAddText;

    /**
     * Enqueues the call so it runs off the main thread; Retrofit on Android delivers onResponse
     * and onFailure back on the main thread, so the views and toasts below can be touched
     * directly. The spinner shown by attemptSubmit is hidden here on every path except a 401.
     */
    private void requestProfileUpdate(Call<User> call) {
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    dataUpdated = true;
                    // A successful response with no body throws NullPointerException here, before
                    // any preference is written or the spinner is hidden.
                    User user = Objects.requireNonNull(response.body()).getData();


                    // Store values at the time of the successful update.
                    SharedPreferences settings = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("full_name", user.getFullName());
                    editor.putString("email", user.getEmail());
                    editor.putString("phone", user.getPhone());
                    editor.putString("profile_image", user.getImage());
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so a later loadSavedData already sees these values.
                    editor.apply();

                    Toast.makeText(MyApplication.getContext(), "تم التعديل بنجاح ", Toast.LENGTH_LONG).show();

                    // dataUpdated was just set to true, so on this path only the getActivity() null check
                    // decides whether the ProfileFragment step runs.
                    if (getActivity() != null && dataUpdated)
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.countryContainer, ProfileFragment.create()).commitAllowingStateLoss();
                    Log.d("Retrofit", "Succeeded");
                } else {
                    // The early return skips the showProgress(false) call below, because the
                    // fragment is replaced by ProfileFragment instead.
                    if (response.code() == 401) {
                        // Unauthorized: the stored session is no longer valid.
                        MyApplication.clearUserData();
                        if (getActivity() != null) {
                            Toast.makeText(MyApplication.getContext(), "يجب عليك تسجيل الدخول من جديد", Toast.LENGTH_LONG).show();
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.countryContainer, ProfileFragment.create()).commitAllowingStateLoss();
                        }
                        return;
                    } else {
                        // The error body is read once as a string and parsed as JSON with a
                        // "message" key. A non-JSON body or a missing key throws JSONException,
                        // and the catch shows the exception text instead.
                        try {
                            if (response.errorBody() != null) {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                Toast.makeText(MyApplication.getContext(), jObjError.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Reached after a success and after any non-401 error response.
                showProgress(false);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Called for network failures and for bodies that could not be converted, not for
                // HTTP error codes.
                Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
                showProgress(false);
            }
        });

    }

    /**
     * Shows or hides the progress UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Uses the platform's short animation duration so the fade matches system transitions.
            int shortAnimTime = progressView.getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set before the fade starts so a fade-in is drawn. onAnimationEnd
            // applies the same value again once alpha reaches 1 or 0.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads back the keys that requestProfileUpdate writes. An empty or missing "profile_image"
     * skips Picasso, so the layout's default picture stays. Missing text keys fall back to a fixed
     * placeholder string. Picasso's fit() waits until the image view has been measured before
     * loading.
     */
    private void loadSavedData() {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE);
        String profileImage = preferences.getString("profile_image", "");
        if (!profileImage.isEmpty())
            Picasso.get()
                    .load("http://citysights.example/site/images/users/" + profileImage).fit()
                    .centerCrop()
                    .into(profileImageView);
        nameInput.setText(preferences.getString("full_name", "حصل خطا"));
        phoneInput.setText(preferences.getString("phone", "حصل خطا"));
        emailInput.setText(preferences.getString("email", "حصل خطا"));
    }

    /**
     * Does nothing when the fragment is detached. The selection callback decodes the chosen image,
     * shows it and writes a compressed copy for the next submit.
     */
    private void pickProfileImage() {
        if (getActivity() != null)
            new TedBottomPicker.Builder(getActivity())
                    .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                        @Override
                        public void onImageSelected(Uri myUri) {
                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), myUri);
                                profileImageView.setImageBitmap(bitmap);

                                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                                // Re-encodes as JPEG at quality 40 in memory, which shrinks the
                                // upload compared with the decoded bitmap.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, outStream);
                                // Always the same file name in the cache directory, so each pick
                                // replaces the previous file's contents.
                                profileImageFile = new File(MyApplication.getContext().getCacheDir(), "test.jpg");
                                profileImageFile.createNewFile();
                                try (FileOutputStream fo = new FileOutputStream(profileImageFile)) {
                                    fo.write(outStream.toByteArray());
                                }


                            } catch (IOException e) {
                                e.printStackTrace();
                                profileImageFile = null;
                            }
                        }
                    })
                    .setPeekHeight(1400)
                    .showTitle(false)
                    .setEmptySelectionText("انت لم تختار اى صوره حتى الان")
                    .showCameraTile(false)
                    .setCompleteButtonText("Done")
                    .create()
                    .show(getActivity().getSupportFragmentManager());
    }


    /**
     * The phone sent is the dial code on the country button joined directly to the typed number,
     * for example "+20" and "1001234567" give "+201001234567". Name and phone are sent as typed,
     * even when empty.
     */
    private void attemptSubmit() {
        String name = nameInput.getText().toString();
        String phone = countryButton.getText().toString() + phoneInput.getText().toString();
        String email = emailInput.getText().toString();
        userName = userNameInput.getText().toString();
        password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        boolean cancel = false;
        View focusView = null;
        // Reset errors.
        emailInput.setError(null);
        passwordInput.setError(null);
        userNameInput.setError(null);
        confirmPasswordInput.setError(null);

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
            passwordInput.setError(getString(R.string.error_invalid_password));
            focusView = passwordInput;
            cancel = true;
        }


        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.error_field_required));
            focusView = emailInput;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailInput.setError(getString(R.string.error_invalid_email));
            focusView = emailInput;
            cancel = true;
        }

        // check for userName
        if (TextUtils.isEmpty(userName)) {
            userNameInput.setError(getString(R.string.error_field_required));
            focusView = userNameInput;
            cancel = true;
        }

        // Checks run in the order password, email, user name, confirm, and each failure overwrites
        // focusView. For example, if both email and confirm fail, the confirm field gets focus.
        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordInput.setError(getString(R.string.error_field_required));
            focusView = confirmPasswordInput;
            cancel = true;
        } else if (!password.equals(confirmPassword)) {
            confirmPasswordInput.setError(getString(R.string.error_incorrect_password));
            focusView = confirmPasswordInput;
            cancel = true;
        }


        if (cancel) {
            // There was an error; focus the last form field that failed validation.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the profile update request.
            showProgress(true);
            ApiService apiService =
                    ApiService.retrofit.create(ApiService.class);

            // The header is "Bearer " followed by the token stored under "send_edit_token" in the
            // same preferences file loadSavedData reads.
            String token = "Bearer " + MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE)
                    .getString("send_edit_token", "");

            RequestBody nameBody, phoneBody, emailBody, userNameBody,
                    passwordBody, confirmPasswordBody;

            nameBody = RequestBody.create(MediaType.parse("text/plain"), name);
            phoneBody = RequestBody.create(MediaType.parse("text/plain"), phone);
            emailBody = RequestBody.create(MediaType.parse("text/plain"), email);
            userNameBody = RequestBody.create(MediaType.parse("text/plain"), userName);
            passwordBody = RequestBody.create(MediaType.parse("text/plain"), password);
            confirmPasswordBody = RequestBody.create(MediaType.parse("text/plain"), confirmPassword);
            // This token comes from a separate preferences file; a fixed fallback string is sent
            // when the key is absent.
            SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("firebase_token", Context.MODE_PRIVATE);
            RequestBody firebaseToken = RequestBody.create(MediaType.parse("text/plain"), preferences.getString("user_firebase_token", "test firebase"));

            Call<User> call;
            // The exists check covers a cache file removed since it was picked; in that case the
            // request is sent without the image part.
            if (profileImageFile != null && profileImageFile.exists()) {
                // Sent as form field "image", using the cached file's name as the upload file
                // name.
                RequestBody profileImageBody = RequestBody.create(MediaType.parse("image/*"), profileImageFile);
                MultipartBody.Part photo_file =
                        MultipartBody.Part.createFormData("image", profileImageFile.getName(), profileImageBody);
                call = apiService.updateProfileWithPhoto(token, nameBody, phoneBody, emailBody, userNameBody, passwordBody,
                        confirmPasswordBody, firebaseToken, photo_file);
            } else {
                call = apiService.updateProfile(token, nameBody, phoneBody, emailBody, userNameBody, passwordBody,
                        confirmPasswordBody, firebaseToken);
            }
            // From here requestProfileUpdate's callbacks decide when the spinner is hidden.
            requestProfileUpdate(call);
        }
    }

    /**
     * Runs on every onCreateView. A grant does nothing extra. A denial toasts the denied
     * permission names, and TedPermission also shows its denied message pointing to the settings
     * screen.
     */
    private void requestStoragePermission() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(getContext(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        TedPermission.with(getContext())
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }


    private boolean isValidEmail(String email) {
        // Only looks for an "@" anywhere, so "a@" and "@b" both count as valid.
        return email.contains("@");
    }

    /**
     * Creates the fragment with no arguments bundle; everything it shows comes from saved
     * preferences.
     */
    public static SignupFragment newInstance() {
        return new SignupFragment();
    }


    private boolean isValidPassword(String password) {
        // Check for minimum length
        return password.length() > 4;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_signup, container, false);

        // Set up the form.
        profileImageView = root.findViewById(R.id.profile_image);
        nameInput = root.findViewById(R.id.name);
        phoneInput = root.findViewById(R.id.phoneNum);
        emailInput = root.findViewById(R.id.email);
        userNameInput = root.findViewById(R.id.userName);
        passwordInput = root.findViewById(R.id.password);
        confirmPasswordInput = root.findViewById(R.id.passwordApprov);
        progressView = root.findViewById(R.id.signup_progress);
        countryButton = root.findViewById(R.id.countrySelect);
        formView = root.findViewById(R.id.signup_form);
        signupButton = root.findViewById(R.id.signupButton);
        // Relabels the shared signup layout's button for editing an existing profile.
        signupButton.setText("تغير البيانات");
        profileImageAddText = root.findViewById(R.id.profile_image_add);

        confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL also covers a hardware Enter key, so both routes submit like the
                // button. getActivity() or a missing focused view makes requireNonNull throw here.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                    assert imm != null;
                    imm.hideSoftInputFromWindow(Objects.requireNonNull(getActivity().getCurrentFocus()).getWindowToken(), 0);
                    attemptSubmit();
                    return true;
                }
                return false;
            }
        });

        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getContext(), view);
                // The loop stops at the shorter of the two arrays, so codes and names pair by
                // index without reading past either end.
                for (int i = 0; i < Countries.dialCodes.length && i < Countries.names.length; i++) {
                    popupMenu.getMenu().add(Countries.dialCodes[i] + ", " + Countries.names[i]);
                }

                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        String selectedItem = menuItem.getTitle().toString();
                        // Titles have the form "code, name", so element 0 is the dial code alone,
                        // and only that goes on the button for attemptSubmit to prefix.
                        String[] countryAndCode = selectedItem.split(",");
                        countryButton.setText(countryAndCode[0]);
                        return true;
                    }
                });
            }
        });


        profileImageAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickProfileImage();
            }
        });

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickProfileImage();
            }
        });

        // Runs after every view reference above is assigned, since it writes into the image view
        // and three inputs.
        loadSavedData();

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                attemptSubmit();
            }
        });

        // onAttach has already run by this point, so the listener is set and the host receives the
        // title.
        updateTitle();
        requestStoragePermission();
        return root;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement ResultCallback; any other context makes attaching fail at once
        // with a RuntimeException.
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


    /**
     * Sends this screen's title text to the host through onResult; it is silently skipped while
     * detached.
     */
    public void updateTitle() {
        if (listener != null) {
            listener.onResult(" تعديل بياناتى ");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a late updateTitle from calling into an activity the
        // fragment has left.
        this.listener = null;
    }

}
