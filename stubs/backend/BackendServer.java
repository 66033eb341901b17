// Stand-in for the app's backend server (ApiService.API_DOMAIN): serves every endpoint of
// ApiService under /api/ on 127.0.0.1, from state in memory seeded from /backend/data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

public class BackendServer {

    static class Data {
        JsonArray continents, categories, sliders, offers, guidebooks, embassies, externalLinks, contactLinks;
        List<CountryRecord> countries;
        List<PlaceRecord> places;
        List<UserRecord> users;
        List<RatingRecord> ratings;
        List<CommentRecord> comments;
        List<FavouriteRecord> favourites;
        List<NotificationRecord> notifications;
        String about;
    }

    static class CountryRecord {
        int countryId, continentId;
        boolean first;
        String name, description, image, flag;
    }

    static class PlaceRecord {
        int id, countryId, categoryId;
        String name, description, address, city, lat, lon, bookingUrl, offersUrl;
        List<String> images = new ArrayList<>();
    }

    static class UserRecord {
        int id;
        String username, password, fullName, email, phone, image, firebase;
    }

    static class RatingRecord {
        int placeId, userId;
        float rate;
    }

    static class CommentRecord {
        int placeId, userId;
        String content, createdAt;
    }

    static class FavouriteRecord {
        int userId, placeId;
    }

    static class NotificationRecord {
        String id, title, content, createdAt, approved;
        int userId;
    }

    /** The answer to a request that fails: an HTTP status and its message. */
    static class Failure extends Exception {
        final Response.Status status;

        Failure(Response.Status status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final NanoHTTPD http;
    private final Data data;
    private final Map<String, Integer> tokens = new HashMap<>();
    private int uploadCount;

    private BackendServer(int port) throws IOException {
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return BackendServer.this.serve(session);
            }
        };
        try (Reader reader = new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/data.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getListeningPort() + "/api/";
    }

    public void stop() {
        http.stop();
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + server.baseUrl());
        Thread.currentThread().join();
    }

    private Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST) {
                // nanohttpd decodes form text without a charset as US-ASCII; the app sends UTF-8
                String type = session.getHeaders().get("content-type");
                if (type != null && !type.toLowerCase().contains("charset")) {
                    session.getHeaders().put("content-type", type + "; charset=UTF-8");
                }
                session.parseBody(files);
            }
            synchronized (this) { // one request at a time; tests hold this lock to keep answers back (TestHost.leave)
                Object body = route(new Request(session, files));
                // no body at all (204) where there is nothing to list, as for an empty favourites list
                return body == null ? NanoHTTPD.newFixedLengthResponse(Response.Status.NO_CONTENT, null, "")
                        : json(Response.Status.OK, body);
            }
        } catch (Failure f) {
            return json(f.status, done(f.getMessage()));
        } catch (Exception e) {
            return json(Response.Status.INTERNAL_ERROR, done(String.valueOf(e)));
        }
    }

    /** The fields, files and caller of one request. Temporary files are read before serve returns. */
    class Request {
        final IHTTPSession session;
        final Map<String, String> files;

        Request(IHTTPSession session, Map<String, String> files) {
            this.session = session;
            this.files = files;
        }

        /**
         * A query, form or multipart field. nanohttpd saves a multipart part that has a
         * Content-Type (as Retrofit's text parts do) to a file, so it is read back from there.
         */
        String field(String name) throws IOException {
            if (files.containsKey(name)) {
                return new String(bytes(files.get(name)), StandardCharsets.UTF_8);
            }
            List<String> values = session.getParameters().get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        int number(String name) throws IOException {
            return Integer.parseInt(field(name));
        }

        UserRecord user() throws Failure {
            String header = session.getHeaders().get("authorization");
            Integer userId = header == null ? null : tokens.get(header.replaceFirst("^Bearer ", ""));
            if (userId == null) {
                throw new Failure(Response.Status.UNAUTHORIZED, "يجب عليك تسجيل الدخول اولا");
            }
            return userById(userId);
        }
    }

    private Object route(Request request) throws Exception {
        switch (request.session.getUri().replaceFirst("^/api/", "")) {
            case "sliders":
                return object("subImages", data.sliders);
            case "continents":
                return object("items", data.continents);
            case "countries":
                return countries(request.number("continent_id"));
            case "places":
                return markers(country(request.number("country_id")));
            case "findplace":
                return object("data", placeJson(place(request.number("place_id")), true));
            case "findcountry":
                return object("data", countryJson(country(request.number("country_id")), true));
            case "login":
                return login(request);
            case "signup":
                return signup(request);
            case "editprofile":
                return editProfile(request.user(), request);
            case "myfavouritelist":
                return favourites(request.user());
            case "addtofavourites":
                return addFavourite(request.user(), place(request.number("place_id")));
            case "rate":
                return rate(request.user(), request);
            case "addpost":
                return addComment(request.user(), request);
            case "notifications":
                return notifications(request.user());
            case "sendcontactus":
                return contactUs(request.user(), request);
            case "addplace":
                request.user();
                return addPlace(request);
            case "guidebooks":
                return object("items", data.guidebooks);
            case "offers":
                return object("data", data.offers);
            case "ambassadors":
                return object("subsections", data.embassies);
            case "aboutus":
                JsonObject payload = new JsonObject();
                payload.addProperty("text", data.about);
                return object("payload", payload);
            case "contactlinks":
                return object("children", data.contactLinks);
            case "externalLinks":
                return object("items", data.externalLinks);
            default:
                throw new Failure(Response.Status.NOT_FOUND, "not found: " + request.session.getUri());
        }
    }

    // ---- endpoints

    private JsonObject countries(int continentId) throws Failure {
        JsonArray first = new JsonArray();
        JsonArray other = new JsonArray();
        for (CountryRecord country : data.countries) {
            if (country.continentId == continentId) {
                (country.first ? first : other).add(countryJson(country, true));
            }
        }
        JsonObject body = new JsonObject();
        body.add("firstCountries", first);
        body.add("otherCountries", other);
        return object("body", body);
    }

    private JsonObject markers(CountryRecord country) {
        JsonArray places = new JsonArray();
        for (PlaceRecord place : data.places) {
            if (place.countryId == country.countryId) {
                JsonObject marker = new JsonObject();
                marker.addProperty("id", place.id);
                marker.addProperty("latitude", Double.parseDouble(place.lat));
                marker.addProperty("longitude", Double.parseDouble(place.lon));
                marker.add("category", category(place.categoryId));
                places.add(marker);
            }
        }
        return object("places", places);
    }

    private JsonObject login(Request request) throws Exception {
        for (UserRecord user : data.users) {
            if (user.username.equals(request.field("username")) && user.password.equals(request.field("password"))) {
                user.firebase = request.field("firebase");
                return userEnvelope(user);
            }
        }
        throw new Failure(Response.Status.BAD_REQUEST, "اسم المستخدم او كلمة المرور غير صحيحة");
    }

    private JsonObject signup(Request request) throws Exception {
        UserRecord user = new UserRecord();
        user.id = data.users.size() + 1;
        user.image = "";
        JsonObject answer = editProfile(user, request);
        data.users.add(user);
        return answer;
    }

    /** Sets the user's fields from the form; the username must not be another user's. */
    private JsonObject editProfile(UserRecord user, Request request) throws Exception {
        String username = request.field("username");
        for (UserRecord other : data.users) {
            if (other != user && username.equals(other.username)) {
                throw new Failure(Response.Status.CONFLICT, "اسم المستخدم مستخدم من قبل");
            }
        }
        user.username = username;
        user.password = request.field("password");
        user.fullName = request.field("fullname");
        user.email = request.field("email");
        user.phone = request.field("phone");
        user.firebase = request.field("firebase");
        if (request.files.containsKey("image")) {
            user.image = keepUpload("user" + user.id);
        }
        return userEnvelope(user);
    }

    private JsonObject favourites(UserRecord user) throws Failure {
        JsonArray places = new JsonArray();
        for (FavouriteRecord favourite : data.favourites) {
            if (favourite.userId == user.id) {
                places.add(placeJson(place(favourite.placeId), false));
            }
        }
        return places.size() == 0 ? null : object("places", places);
    }

    private JsonObject addFavourite(UserRecord user, PlaceRecord place) throws Failure {
        for (FavouriteRecord favourite : data.favourites) {
            if (favourite.userId == user.id && favourite.placeId == place.id) {
                throw new Failure(Response.Status.CONFLICT, "تم اضافته الى المفضلة من قبل");
            }
        }
        FavouriteRecord favourite = new FavouriteRecord();
        favourite.userId = user.id;
        favourite.placeId = place.id;
        data.favourites.add(favourite);
        return done("تم اضافته الى المفضلة");
    }

    private JsonObject rate(UserRecord user, Request request) throws Exception {
        PlaceRecord place = place(request.number("place_id"));
        data.ratings.removeIf(old -> old.userId == user.id && old.placeId == place.id);
        RatingRecord rating = new RatingRecord();
        rating.userId = user.id;
        rating.placeId = place.id;
        rating.rate = Float.parseFloat(request.field("rate"));
        data.ratings.add(rating);
        return done("تم التقييم");
    }

    private JsonObject addComment(UserRecord user, Request request) throws Exception {
        PlaceRecord place = place(request.number("place_id"));
        CommentRecord comment = new CommentRecord();
        comment.placeId = place.id;
        comment.userId = user.id;
        comment.content = request.field("content");
        comment.createdAt = now();
        data.comments.add(comment);
        return done("تم نشر التعليق");
    }

    private JsonObject notifications(UserRecord user) {
        JsonArray list = new JsonArray();
        for (int i = data.notifications.size() - 1; i >= 0; i--) {
            NotificationRecord notification = data.notifications.get(i);
            if (notification.userId == user.id) {
                JsonObject item = gson.toJsonTree(notification).getAsJsonObject();
                item.remove("userId");
                list.add(item);
            }
        }
        return object("data", list);
    }

    private JsonObject contactUs(UserRecord user, Request request) throws Exception {
        // the message is kept as one of the sender's notifications
        NotificationRecord message = new NotificationRecord();
        message.id = String.valueOf(data.notifications.size() + 1);
        message.userId = user.id;
        message.title = request.field("title");
        message.content = message.title + ": " + request.field("content");
        message.createdAt = now();
        message.approved = "no";
        data.notifications.add(message);
        return done("تم الارسال");
    }

    private JsonObject addPlace(Request request) throws Exception {
        if (request.field("lat") == null || request.field("lat").isEmpty()
                || request.field("lon") == null || request.field("lon").isEmpty()) {
            throw new Failure(Response.Status.BAD_REQUEST, "حدد موقع المكان على الخريطة");
        }
        PlaceRecord place = new PlaceRecord();
        place.id = data.places.size() + 1;
        place.name = request.field("name");
        place.countryId = request.number("country_id");
        place.categoryId = request.number("place_type_id");
        place.address = request.field("address");
        place.city = "";
        place.lat = request.field("lat");
        place.lon = request.field("lon");
        place.description = request.field("description");
        place.offersUrl = request.field("offer_link");
        place.bookingUrl = request.field("booking_link");
        // nanohttpd keys repeated parts as images[], images[]1, images[]2...
        for (String key = "images[]"; request.files.containsKey(key); key = "images[]" + place.images.size()) {
            place.images.add(keepUpload("place" + place.id));
        }
        data.places.add(place);
        return done("تم رفع المكان");
    }

    // ---- JSON shapes

    private JsonObject countryJson(CountryRecord country, boolean withPlaces) throws Failure {
        JsonObject json = new JsonObject();
        json.addProperty("countryId", country.countryId);
        json.addProperty("name", country.name);
        json.addProperty("description", country.description);
        json.addProperty("image", country.image);
        json.addProperty("flag", country.flag);
        if (withPlaces) {
            JsonArray places = new JsonArray();
            for (PlaceRecord place : data.places) {
                if (place.countryId == country.countryId) {
                    places.add(placeJson(place, false));
                }
            }
            json.add("places", places);
        }
        return json;
    }

    /** A place: rating and rate are the average of its ratings (0 without any), avgRate the same or null without any. */
    private JsonObject placeJson(PlaceRecord place, boolean details) throws Failure {
        JsonObject json = new JsonObject();
        json.addProperty("id", place.id);
        json.addProperty("name", place.name);
        json.addProperty("description", place.description);
        json.addProperty("address", place.address);
        json.addProperty("city", place.city);
        json.addProperty("lat", place.lat);
        json.addProperty("lon", place.lon);
        json.addProperty("countryId", String.valueOf(place.countryId));
        json.add("country", countryJson(country(place.countryId), false));
        json.add("category", category(place.categoryId));
        JsonArray images = new JsonArray();
        for (String image : place.images) {
            JsonObject link = new JsonObject();
            link.addProperty("fileName", image);
            images.add(link);
        }
        json.add("images", images);

        float sum = 0;
        int count = 0;
        JsonArray ratings = new JsonArray();
        for (RatingRecord rating : data.ratings) {
            if (rating.placeId == place.id) {
                sum += rating.rate;
                count++;
                JsonObject item = new JsonObject();
                item.addProperty("userId", rating.userId);
                item.addProperty("rate", String.valueOf(rating.rate));
                item.add("user", userJson(userById(rating.userId)));
                ratings.add(item);
            }
        }
        float average = count == 0 ? 0f : Math.round(sum / count * 10) / 10f;
        json.addProperty("avgRate", count == 0 ? null : average);
        json.addProperty("rate", average);
        json.addProperty("rating", average);
        if (details) {
            json.add("ratings", ratings);
            JsonArray comments = new JsonArray();
            for (CommentRecord comment : data.comments) {
                if (comment.placeId == place.id) {
                    JsonObject item = new JsonObject();
                    item.addProperty("userId", comment.userId);
                    item.addProperty("content", comment.content);
                    item.addProperty("createdAt", comment.createdAt);
                    item.add("user", userJson(userById(comment.userId)));
                    comments.add(item);
                }
            }
            json.add("comments", comments);
            json.addProperty("bookingUrl", place.bookingUrl);
            json.addProperty("offersUrl", place.offersUrl);
        }
        return json;
    }

    private JsonObject userJson(UserRecord user) {
        JsonObject json = new JsonObject();
        json.addProperty("fullName", user.fullName);
        json.addProperty("email", user.email);
        json.addProperty("image", user.image);
        return json;
    }

    /** The user with a fresh access token. */
    private JsonObject userEnvelope(UserRecord user) {
        JsonObject json = userJson(user);
        json.addProperty("phone", user.phone);
        json.addProperty("firebase", user.firebase);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        json.addProperty("accessToken", token);
        return object("data", json);
    }

    private JsonObject category(int id) {
        for (JsonElement category : data.categories) {
            if (category.getAsJsonObject().get("id").getAsInt() == id) {
                return category.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject json = new JsonObject();
        json.add(key, value);
        return json;
    }

    private static JsonObject done(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        return json;
    }

    // ---- state

    /** A new file name for an uploaded file; nothing serves uploads back, so the content is not kept. */
    private String keepUpload(String prefix) {
        return prefix + "_" + uploadCount++ + ".jpg";
    }

    /** A saved part's content; nanohttpd gives an empty part the path "". */
    private static byte[] bytes(String path) throws IOException {
        return path.isEmpty() ? new byte[0] : Files.readAllBytes(Paths.get(path));
    }

    private UserRecord userById(int id) {
        for (UserRecord user : data.users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    private PlaceRecord place(int id) throws Failure {
        for (PlaceRecord place : data.places) {
            if (place.id == id) {
                return place;
            }
        }
        throw new Failure(Response.Status.NOT_FOUND, "المكان غير موجود");
    }

    private CountryRecord country(int id) throws Failure {
        for (CountryRecord country : data.countries) {
            if (country.countryId == id) {
                return country;
            }
        }
        throw new Failure(Response.Status.NOT_FOUND, "الدولة غير موجودة");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Response json(Response.Status status, Object body) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", gson.toJson(body));
    }
}
