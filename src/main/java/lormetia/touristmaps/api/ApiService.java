/*
 * Declares the backend's HTTP endpoints as Retrofit methods and builds the single Retrofit
 * instance they are served through. Each method only describes a request. Paths are relative to
 * API_DOMAIN, the Authorization header carries the caller's token on per-user calls, and Gson
 * turns each JSON reply into the declared type. Calls that return Object get Gson's generic maps
 * and lists, so callers read no typed fields from them. Login, signup and profile edits each send
 * a push token as their firebase field.
 */
package lormetia.touristmaps.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import lormetia.touristmaps.MyApplication;
import lormetia.touristmaps.model.Article;
import lormetia.touristmaps.model.Category;
import lormetia.touristmaps.model.Comment;
import lormetia.touristmaps.model.ContentBlock;
import lormetia.touristmaps.model.CountriesEnvelope;
import lormetia.touristmaps.model.Country;
import lormetia.touristmaps.model.ImageLink;
import lormetia.touristmaps.model.MapMarker;
import lormetia.touristmaps.model.MenuItem2;
import lormetia.touristmaps.model.Place;
import lormetia.touristmaps.model.PlacesEnvelope;
import lormetia.touristmaps.model.User;
import lormetia.touristmaps.model.Sections.Section;

/**
 * HTTP endpoints of the backend, served through one shared client instance.
 */
public interface ApiService {

    /**
     * Read from the setting touristmaps.api (a system property), which points the app at another
     * backend; the default is the real one. Must keep its trailing slash. Relative paths such as "sliders" then resolve to
     * ".../api/sliders"; without the slash, the last segment "api" would be replaced instead.
     */
    String API_DOMAIN = System.getProperty("touristmaps.api", "https://backend.example/api/");
    /**
     * Interface fields are implicitly static final, so this instance is built once, when the
     * interface is first initialized. MyApplication.getHttpClient() is called at that moment, and
     * the client it builds handles every request made through this instance.
     */
    Retrofit retrofit = new Retrofit.Builder().baseUrl(API_DOMAIN)
            .client(MyApplication.getHttpClient().build())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    @GET("sliders")
    Call<ImageLink> getSliders();

    @GET("places")
    Call<MapMarker> getPlaces(@Query("country_id") int countryId);

    @GET("myfavouritelist")
    Call<PlacesEnvelope> getFavourites(@Header("Authorization") String token);

    /**
     * This is a GET that puts the place id in the query string rather than in a form body. The
     * token still goes in the Authorization header.
     */
    @GET("addtofavourites")
    Call<Object> addToFavourites(@Header("Authorization") String token, @Query("place_id") String placeId);

    @FormUrlEncoded
    @POST("rate")
    Call<Object> ratePlace(@Header("Authorization") String token, @Field("place_id") String placeId, @Field("rate") Float rate);

    /**
     * Login needs no Authorization header. The push token travels as the firebase form field next
     * to the credentials.
     */
    @FormUrlEncoded
    @POST("login")
    Call<User> login(@Field("username") String username,
                    @Field("password") String password, @Field("firebase") String token);

    @FormUrlEncoded
    @POST("sendcontactus")
    Call<Object> sendContactUs(@Header("Authorization") String token, @Field("name") String name,
                              @Field("email") String email, @Field("title") String title, @Field("content") String content);

    @Multipart
    @POST("editprofile")
    Call<User> updateProfileWithPhoto(@Header("Authorization") String token, @Part("fullname") RequestBody name,
                                     @Part("phone") RequestBody phone, @Part("email") RequestBody email,
                                     @Part("username") RequestBody username, @Part("password") RequestBody password,
                                     @Part("confirm_password") RequestBody confirmPass,
                                     @Part("firebase") RequestBody firebaseToken, @Part MultipartBody.Part photo);

    @Multipart
    @POST("editprofile")
    Call<User> updateProfile(@Header("Authorization") String token, @Part("fullname") RequestBody name,
                            @Part("phone") RequestBody phone, @Part("email") RequestBody email,
                            @Part("username") RequestBody username, @Part("password") RequestBody password,
                            @Part("confirm_password") RequestBody confirmPass,
                            @Part("firebase") RequestBody firebaseToken);

    /**
     * Wire names come from the annotations, not the parameter names: lng is sent as lon and
     * logoUrl as offer_link. Each entry of photos becomes its own part.
     */
    @Multipart
    @POST("addplace")
    Call<Object> addPlace(@Header("Authorization") String token, @Part("name") RequestBody placeName, @Part("country_id") RequestBody countryId, @Part("place_type_id") RequestBody placeTypeId,
                         @Part("address") RequestBody address, @Part("lat") RequestBody lat, @Part("lon") RequestBody lng,
                         @Part("description") RequestBody description, @Part("offer_link") RequestBody logoUrl,
                         @Part("booking_link") RequestBody bookingURL, @Part MultipartBody.Part[] photos);

    /**
     * Like updateProfileWithPhoto, but with no Authorization header. signUp below is the same
     * request without the photo part.
     */
    @Multipart
    @POST("signup")
    Call<User> signUpWithPhoto(@Part("fullname") RequestBody name,
                              @Part("phone") RequestBody phone, @Part("email") RequestBody email,
                              @Part("username") RequestBody username, @Part("password") RequestBody password,
                              @Part("confirm_password") RequestBody confirmPass,
                              @Part("firebase") RequestBody firebaseToken, @Part MultipartBody.Part photo);

    @Multipart
    @POST("signup")
    Call<User> signUp(@Part("fullname") RequestBody name,
                     @Part("phone") RequestBody phone, @Part("email") RequestBody email,
                     @Part("username") RequestBody username, @Part("password") RequestBody password,
                     @Part("confirm_password") RequestBody confirmPass,
                     @Part("firebase") RequestBody firebaseToken);

    /**
     * Posts a comment on a place to the addpost path, with the comment text sent as the content
     * field.
     */
    @FormUrlEncoded
    @POST("addpost")
    Call<Object> addComment(@Header("Authorization") String token, @Field("place_id") String placeId,
                           @Field("content") String comment);

    @GET("continents")
    Call<Category> getContinents();

    @GET("countries")
    Call<CountriesEnvelope> getCountries(@Query("continent_id") int continentId);

    @GET("notifications")
    Call<Comment> getNotifications(@Header("Authorization") String token);

    /**
     * Guidebooks, ambassadors and external links share the Section reply type, so all three
     * replies are parsed with the same field layout.
     */
    @GET("guidebooks")
    Call<Section> getGuidebooks();

    /**
     * A POST with only a query parameter. Retrofit sends an empty body and puts place_id in the
     * URL.
     */
    @POST("findplace")
    Call<Place> findPlace(@Query("place_id") int placeId);

    @GET("offers")
    Call<Article> getOffers();

    @GET("findcountry")
    Call<Country> findCountry(@Query("country_id") int countryId);

    @GET("ambassadors")
    Call<Section> getAmbassadors();

    @GET("aboutus")
    Call<ContentBlock> getAboutUs();


    @GET("contactlinks")
    Call<MenuItem2> getContactLinks();


    @GET("externalLinks")
    Call<Section> getExternalLinks();

}
