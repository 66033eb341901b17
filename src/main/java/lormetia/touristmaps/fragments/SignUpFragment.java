/*
 * Collects the sign-up form, checks it locally and sends it to the backend as a multipart request,
 * with or without a profile photo. attemptSignUp validates the fields and builds the call.
 * requestSignUp runs the call asynchronously and, on success, writes the returned account into two
 * SharedPreferences files before swapping the container to the profile screen. The chosen photo
 * passes from pickProfileImage to attemptSignUp through profileImageFile, and the entered user
 * name reaches the success callback through the userName field. The progress view is shown before
 * the call and hidden again on every callback path.
 */
package lormetia.touristmaps.fragments;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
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

/**
 * Registers a new account (the "sign up" of the login dialog), then signs it in and shows the profile.
 */
public class SignUpFragment extends Fragment {

    /**
     * Compressed copy of the picked photo in the cache directory. It stays null until a pick gets
     * this far, and it decides whether signUpWithPhoto or signUp is called.
     */
    private File profileImageFile = null;
    /**
     * Set from the form on every attempt; userName is read back later in the success callback to
     * fill the login preferences.
     */
    String userName, password;
    private EditText userNameInput, nameInput, emailInput, phoneInput, passwordInput, confirmPasswordInput;
    private ImageView profileImageView;
    private Button countryButton;
    private View progressView;
    /**
     * The host activity, which onAttach requires to implement ResultCallback; it is cleared in
     * onDetach, so setActivityTitle does nothing after detaching.
     */
    private ResultCallback listener;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    /**
     * Enqueues the call, so both callbacks run later on the main thread; the progress view stays
     * up until one of them calls showProgress(false).
     */
    private void requestSignUp(Call<User> call) {
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Only 2xx responses take this branch; any other status is reported from the error
                // body below.
                if (response.isSuccessful()) {
                    // The account sits inside the body's data object, so the outer User is only a
                    // wrapper; requireNonNull throws NullPointerException here when the body is
                    // missing.
                    User user = Objects.requireNonNull(response.body()).getData();
                    // Account details go to the User_Data file, while the user name and remember
                    // flag go to User_Login below; the keys are plain strings, so any reader must
                    // use exactly these names.
                    SharedPreferences.Editor dataEditor = MyApplication.getContext().getSharedPreferences("User_Data", Context.MODE_PRIVATE).edit();
                    dataEditor.putString("full_name", user.getFullName());
                    dataEditor.putString("email", user.getEmail());
                    dataEditor.putString("phone", user.getPhone());
                    dataEditor.putString("profile_image", user.getImage());
                    dataEditor.putString("user_firebase_token", user.getFirebase());
                    dataEditor.putString("user_server_token", user.getAccessToken());
                    // The same access token is stored under both user_server_token and
                    // send_edit_token.
                    dataEditor.putString("send_edit_token", user.getAccessToken());
                    dataEditor.apply();
                    // userName is the value captured by the attempt that started this call, not
                    // re-read from the input.
                    SharedPreferences.Editor loginEditor = MyApplication.getContext().getSharedPreferences("User_Login", Context.MODE_PRIVATE).edit();
                    loginEditor.putString("user_name", userName);
                    // remember is forced to true, so a new account is always marked as remembered.
                    loginEditor.putBoolean("remember", true);
                    loginEditor.apply();

                    Toast.makeText(MyApplication.getContext(), "تم التسجيل بنجاح", Toast.LENGTH_LONG).show();
                    // commitAllowingStateLoss lets the replace go through even if the response
                    // arrives after the activity saved its state, and the getActivity check skips
                    // it once the fragment is detached.
                    if (getActivity() != null)
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.countryContainer, ProfileFragment.create()).commitAllowingStateLoss();
                    Log.d("Retrofit", "Succeeded");
                } else {
                    try {
                        if (response.errorBody() != null) {
                            // The error body is read as a JSON object with a message key. A
                            // non-JSON body or a missing key lands in the catch, which shows the
                            // exception text instead; a null error body shows nothing.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Toast.makeText(MyApplication.getContext(), jObjError.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                // Runs after both the success and the error branch, so the progress view is hidden
                // whatever the status code.
                showProgress(false);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Failures with no usable HTTP response show a fixed toast and also hide the
                // progress view.
                Toast.makeText(MyApplication.getContext(), "حدث خطا فى تحميل البيانات من فضلك حاول مرة اخرى", Toast.LENGTH_SHORT).show();
                Log.d("Retrofit", t.toString());
                showProgress(false);
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden view takes no layout space.
     */
    private void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens a bottom-sheet gallery picker without a camera tile, and does nothing when the
     * fragment is detached.
     */
    private void pickProfileImage() {
        if (getActivity() != null)
            new TedBottomPicker.Builder(getActivity())
                    .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                        @Override
                        public void onImageSelected(Uri uri) {
                            try {
                                // Decodes the full image from the content resolver and shows it at
                                // once, then writes a JPEG copy for upload.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                                profileImageView.setImageBitmap(bitmap);
                                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                                // A quality of 40 out of 100 trades detail for a smaller upload.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, outStream);
                                // The file name is fixed, so each new pick overwrites the previous
                                // copy and only the last photo is sent.
                                profileImageFile = new File(MyApplication.getContext().getCacheDir(), "signup.jpg");
                                // profileImageFile is assigned before the write, so if the write
                                // throws it still points at the file, and its exists() check then
                                // decides whether a photo part is sent.
                                FileOutputStream fo = new FileOutputStream(profileImageFile);
                                fo.write(outStream.toByteArray());
                                fo.close();
                            } catch (IOException e) {
                                e.printStackTrace();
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
     * Validates the form, marks every failing field, and sends the request only when all checks
     * pass. It is reached both from the button and from the keyboard action on the confirmation
     * field.
     */
    private void attemptSignUp() {
        String name = nameInput.getText().toString();
        // The phone number sent is the country button's text followed directly by the typed
        // digits, with no separator.
        String phone = countryButton.getText().toString() + phoneInput.getText().toString();
        String email = emailInput.getText().toString();
        userName = userNameInput.getText().toString();
        password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // focusView ends up on the last failing field in check order (password, email, user name,
        // confirmation); for example, an empty email plus a mismatched confirmation focuses the
        // confirmation field.
        boolean cancel = false;
        View focusView = null;
        // Old errors are cleared first so that fields which now pass lose their message; name and
        // phone are never checked or marked.
        emailInput.setError(null);
        passwordInput.setError(null);
        userNameInput.setError(null);
        confirmPasswordInput.setError(null);

        // The length rule applies only to a non-empty password: "abcd" (length 4) fails, "abcde"
        // passes, and an empty password is left to the confirmation check.
        if (!TextUtils.isEmpty(password) && password.length() <= 4) {
            passwordInput.setError(getString(R.string.error_invalid_password));
            focusView = passwordInput;
            cancel = true;
        }
        // The format check only looks for an @ anywhere in the text, so "a@" passes.
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.error_field_required));
            focusView = emailInput;
            cancel = true;
        } else if (!email.contains("@")) {
            emailInput.setError(getString(R.string.error_invalid_email));
            focusView = emailInput;
            cancel = true;
        }
        if (TextUtils.isEmpty(userName)) {
            userNameInput.setError(getString(R.string.error_field_required));
            focusView = userNameInput;
            cancel = true;
        }
        // An empty confirmation is reported as required; otherwise it must equal the password
        // exactly, including case.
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
            // focusView cannot be null here, because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else {
            showProgress(true);
            // Every field goes as its own text/plain part, including the confirmation.
            ApiService apiService = ApiService.retrofit.create(ApiService.class);
            RequestBody nameBody = RequestBody.create(MediaType.parse("text/plain"), name);
            RequestBody phoneBody = RequestBody.create(MediaType.parse("text/plain"), phone);
            RequestBody emailBody = RequestBody.create(MediaType.parse("text/plain"), email);
            RequestBody userNameBody = RequestBody.create(MediaType.parse("text/plain"), userName);
            RequestBody passwordBody = RequestBody.create(MediaType.parse("text/plain"), password);
            RequestBody confirmPasswordBody = RequestBody.create(MediaType.parse("text/plain"), confirmPassword);
            // The push token comes from a separate firebase_token preferences file; when it is
            // absent, the literal "test firebase" is sent instead.
            SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("firebase_token", Context.MODE_PRIVATE);
            RequestBody firebaseToken = RequestBody.create(MediaType.parse("text/plain"), preferences.getString("user_firebase_token", "test firebase"));

            Call<User> call;
            // The photo part is added only when a pick produced a file that still exists;
            // otherwise the photo-less endpoint gets the same seven text parts.
            if (profileImageFile != null && profileImageFile.exists()) {
                RequestBody profileImageBody = RequestBody.create(MediaType.parse("image/*"), profileImageFile);
                // The part's form name is image, and its file name is the cached file's name,
                // signup.jpg.
                MultipartBody.Part photo_file =
                        MultipartBody.Part.createFormData("image", profileImageFile.getName(), profileImageBody);
                call = apiService.signUpWithPhoto(nameBody, phoneBody, emailBody, userNameBody, passwordBody,
                        confirmPasswordBody, firebaseToken, photo_file);
            } else {
                call = apiService.signUp(nameBody, phoneBody, emailBody, userNameBody, passwordBody,
                        confirmPasswordBody, firebaseToken);
            }
            requestSignUp(call);
        }
    }

    /**
     * Asks for permission to write to external storage each time the view is created; a grant
     * triggers nothing, and a denial only toasts the denied permission names.
     */
    private void requestStoragePermission() {
        TedPermission.with(getContext())
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        Toast.makeText(getContext(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
                    }
                })
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View root = inflater.inflate(R.layout.fragment_signup, container, false);
        profileImageView = root.findViewById(R.id.profile_image);
        nameInput = root.findViewById(R.id.name);
        phoneInput = root.findViewById(R.id.phoneNum);
        emailInput = root.findViewById(R.id.email);
        userNameInput = root.findViewById(R.id.userName);
        passwordInput = root.findViewById(R.id.password);
        confirmPasswordInput = root.findViewById(R.id.passwordApprov);
        progressView = root.findViewById(R.id.signup_progress);
        countryButton = root.findViewById(R.id.countrySelect);
        Button signupButton = root.findViewById(R.id.signupButton);
        signupButton.setText("تسجيل");

        confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key of a hardware keyboard, so both it and the soft
                // keyboard's Done submit the form; other actions return false and keep their
                // default handling.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptSignUp();
                    return true;
                }
                return false;
            }
        });

        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getContext(), view);
                // Adds one entry per country, up to the shorter of the two arrays, each titled as
                // dial code, comma, name.
                for (int i = 0; i < Countries.dialCodes.length && i < Countries.names.length; i++) {
                    popupMenu.getMenu().add(Countries.dialCodes[i] + ", " + Countries.names[i]);
                }
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Keeps the text before the first comma: a title "X, Y" puts "X" on the
                        // button, which attemptSignUp later prefixes to the phone number.
                        countryButton.setText(menuItem.getTitle().toString().split(",")[0]);
                        return true;
                    }
                });
            }
        });

        // One listener is shared by the add icon and the photo itself, so either one opens the
        // picker.
        View.OnClickListener pickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickProfileImage();
            }
        };
        root.findViewById(R.id.profile_image_add).setOnClickListener(pickListener);
        profileImageView.setOnClickListener(pickListener);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignUp();
            }
        });

        // Passes the title to the host through the listener set in onAttach, which runs before
        // onCreateView.
        setActivityTitle();
        requestStoragePermission();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ResultCallback fails at attach time with a
        // RuntimeException, rather than later when the title is set.
        if (context instanceof ResultCallback) {
            listener = (ResultCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void setActivityTitle() {
        if (listener != null) {
            listener.onResult(" انشاء حساب جديد ");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
