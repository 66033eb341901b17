package lormetia.touristmaps.api;

import b.b.c;
import b.b.e;
import b.b.f;
import b.b.i;
import b.b.l;
import b.b.o;
import b.b.q;
import b.b.t;
import b.b_2;
import b.s;

import okhttp3.ab;
import okhttp3.w;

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
import lormetia.touristmaps.model.Section;

/**
 * HTTP endpoints of the backend, served through one shared client instance.
 */
public interface ApiService {

    /**
     * Must keep its trailing slash. Relative paths such as "sliders" then resolve to
     * ".../api/sliders"; without the slash, the last segment "api" would be replaced instead.
     */
    String API_DOMAIN = "https://backend.example/api/";
    /**
     * Interface fields are implicitly static and final, so this instance is built once, when the
     * interface is first initialized, and is shared by every caller.
     */
    s retrofit = new s.a_2().a(API_DOMAIN)
            .a(MyApplication.getHttpClient().b())
            .a(b.a.a.a_2.a())
            .a();

    @f(a = "sliders")
    b_2<ImageLink> getSliders();

    @f(a = "places")
    b_2<MapMarker> getPlaces(@t(a = "country_id") int countryId);

    @f(a = "myfavouritelist")
    b_2<PlacesEnvelope> getFavourites(@i(a = "Authorization") String token);

    @f(a = "addtofavourites")
    b_2<Object> addToFavourites(@i(a = "Authorization") String token, @t(a = "place_id") String placeId);

    @e
    @o(a = "rate")
    b_2<Object> ratePlace(@i(a = "Authorization") String token, @c(a = "place_id") String placeId, @c(a = "rate") Float rate);

    /**
     * The token parameter is the value sent as "firebase", not the value passed as "Authorization"
     * to other methods.
     */
    @e
    @o(a = "login")
    b_2<User> login(@c(a = "username") String username,
                    @c(a = "password") String password, @c(a = "firebase") String token);

    @e
    @o(a = "sendcontactus")
    b_2<Object> sendContactUs(@i(a = "Authorization") String token, @c(a = "name") String name,
                              @c(a = "email") String email, @c(a = "title") String title, @c(a = "content") String content);

    @l
    @o(a = "editprofile")
    b_2<User> updateProfileWithPhoto(@i(a = "Authorization") String token, @q(a = "fullname") ab name,
                                     @q(a = "phone") ab phone, @q(a = "email") ab email,
                                     @q(a = "username") ab username, @q(a = "password") ab password,
                                     @q(a = "confirm_password") ab confirmPass,
                                     @q(a = "firebase") ab firebaseToken, @q w.b_2 photo);

    /**
     * Same path and part names as updateProfileWithPhoto, minus the photo argument.
     */
    @l
    @o(a = "editprofile")
    b_2<User> updateProfile(@i(a = "Authorization") String token, @q(a = "fullname") ab name,
                            @q(a = "phone") ab phone, @q(a = "email") ab email,
                            @q(a = "username") ab username, @q(a = "password") ab password,
                            @q(a = "confirm_password") ab confirmPass,
                            @q(a = "firebase") ab firebaseToken);

    /**
     * Part names differ from parameter names: logoUrl is sent as offer_link and lng as lon. Keep
     * the strings when renaming parameters.
     */
    @l
    @o(a = "addplace")
    b_2<Object> addPlace(@i(a = "Authorization") String token, @q(a = "name") ab placeName, @q(a = "country_id") ab countryId, @q(a = "place_type_id") ab placeTypeId,
                         @q(a = "address") ab address, @q(a = "lat") ab lat, @q(a = "lon") ab lng,
                         @q(a = "description") ab description, @q(a = "offer_link") ab logoUrl,
                         @q(a = "booking_link") ab bookingURL, @q w.b_2[] photos);

    @l
    @o(a = "signup")
    b_2<User> signUpWithPhoto(@q(a = "fullname") ab name,
                              @q(a = "phone") ab phone, @q(a = "email") ab email,
                              @q(a = "username") ab username, @q(a = "password") ab password,
                              @q(a = "confirm_password") ab confirmPass,
                              @q(a = "firebase") ab firebaseToken, @q w.b_2 photo);

    /**
     * Same path as signUpWithPhoto, minus the photo argument. Neither signup variant takes an
     * Authorization value.
     */
    @l
    @o(a = "signup")
    b_2<User> signUp(@q(a = "fullname") ab name,
                     @q(a = "phone") ab phone, @q(a = "email") ab email,
                     @q(a = "username") ab username, @q(a = "password") ab password,
                     @q(a = "confirm_password") ab confirmPass,
                     @q(a = "firebase") ab firebaseToken);

    @e
    @o(a = "addpost")
    b_2<Object> addComment(@i(a = "Authorization") String token, @c(a = "place_id") String placeId,
                           @c(a = "content") String comment);

    @f(a = "continents")
    b_2<Category> getContinents();

    @f(a = "countries")
    b_2<CountriesEnvelope> getCountries(@t(a = "continent_id") int continentId);

    @f(a = "notifications")
    b_2<Comment> getNotifications(@i(a = "Authorization") String token);

    @f(a = "guidebooks")
    b_2<Section> getGuidebooks();

    @o(a = "findplace")
    b_2<Place> findPlace(@t(a = "place_id") int placeId);

    @f(a = "offers")
    b_2<Article> getOffers();

    @f(a = "findcountry")
    b_2<Country> findCountry(@t(a = "country_id") int countryId);

    @f(a = "ambassadors")
    b_2<Section> getAmbassadors();

    @f(a = "aboutus")
    b_2<ContentBlock> getAboutUs();


    @f(a = "contactlinks")
    b_2<MenuItem2> getContactLinks();


    @f(a = "externalLinks")
    b_2<Section> getExternalLinks();

}
