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
        Integer userId;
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

    static class MessageRecord {
        int userId;
        String name, email, title, content, createdAt;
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
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<MessageRecord> messages = new ArrayList<>();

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
            synchronized (this) {
                Object body = route(session, new Request(session, files));
                // no body at all (204) where there is nothing to list, as for an empty favourites list
                return body == null ? NanoHTTPD.newFixedLengthResponse(Response.Status.NO_CONTENT, null, "")
                        : json(Response.Status.OK, body);
            }
        } catch (Failure f) {
            return message(f.status, f.getMessage());
        } catch (Exception e) {
            return message(Response.Status.INTERNAL_ERROR, String.valueOf(e));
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

        String required(String name) throws IOException, Failure {
            String value = field(name);
            if (value == null || value.trim().isEmpty()) {
                throw new Failure(Response.Status.BAD_REQUEST, "الحقل " + name + " مطلوب");
            }
            return value.trim();
        }

        int number(String name) throws IOException, Failure {
            try {
                return Integer.parseInt(required(name));
            } catch (NumberFormatException e) {
                throw new Failure(Response.Status.BAD_REQUEST, "قيمة غير صحيحة للحقل " + name);
            }
        }

        /**
         * Uploaded files under one part name, in order, as {saved path, original file name}:
         * nanohttpd keys repeated parts as name, name1, name2... in both the files and the parameters.
         */
        List<String[]> uploadsNamed(String name) {
            List<String[]> found = new ArrayList<>();
            for (int i = 0; files.containsKey(i == 0 ? name : name + i); i++) {
                String key = i == 0 ? name : name + i;
                List<String> fileNames = session.getParameters().get(key);
                String original = fileNames == null || fileNames.isEmpty() ? null : fileNames.get(0);
                found.add(new String[]{files.get(key), original});
            }
            return found;
        }

        UserRecord user() throws Failure {
            String header = session.getHeaders().get("authorization");
            Integer userId = null;
            if (header != null && header.startsWith("Bearer ")) {
                userId = tokens.get(header.substring("Bearer ".length()).trim());
            }
            if (userId == null) {
                throw new Failure(Response.Status.UNAUTHORIZED, "يجب عليك تسجيل الدخول اولا");
            }
            return userById(userId);
        }
    }

    private Object route(IHTTPSession session, Request request) throws Exception {
        String path = session.getUri();
        if (!path.startsWith("/api/")) {
            throw new Failure(Response.Status.NOT_FOUND, "not found: " + path);
        }
        path = path.substring("/api/".length());
        Method method = session.getMethod();
        switch (path) {
            case "sliders":
                expect(method, Method.GET);
                return object("subImages", data.sliders);
            case "continents":
                expect(method, Method.GET);
                return object("items", data.continents);
            case "countries":
                expect(method, Method.GET);
                return countries(request.number("continent_id"));
            case "places":
                expect(method, Method.GET);
                return markers(country(request.number("country_id")));
            case "findplace":
                expect(method, Method.POST);
                return object("data", placeJson(place(request.number("place_id")), null, true));
            case "findcountry":
                expect(method, Method.GET);
                return object("data", countryJson(country(request.number("country_id")), true));
            case "login":
                expect(method, Method.POST);
                return login(request);
            case "signup":
                expect(method, Method.POST);
                return signup(request);
            case "editprofile":
                expect(method, Method.POST);
                return editProfile(request);
            case "myfavouritelist":
                expect(method, Method.GET);
                return favourites(request.user());
            case "addtofavourites":
                expect(method, Method.GET);
                return addFavourite(request.user(), place(request.number("place_id")));
            case "rate":
                expect(method, Method.POST);
                return rate(request.user(), request);
            case "addpost":
                expect(method, Method.POST);
                return addComment(request.user(), request);
            case "notifications":
                expect(method, Method.GET);
                return notifications(request.user());
            case "sendcontactus":
                expect(method, Method.POST);
                return contactUs(request.user(), request);
            case "addplace":
                expect(method, Method.POST);
                return addPlace(request.user(), request);
            case "guidebooks":
                expect(method, Method.GET);
                return object("items", data.guidebooks);
            case "offers":
                expect(method, Method.GET);
                return object("data", data.offers);
            case "ambassadors":
                expect(method, Method.GET);
                return object("subsections", data.embassies);
            case "aboutus":
                expect(method, Method.GET);
                JsonObject payload = new JsonObject();
                payload.addProperty("text", data.about);
                return object("payload", payload);
            case "contactlinks":
                expect(method, Method.GET);
                return object("children", data.contactLinks);
            case "externalLinks":
                expect(method, Method.GET);
                return object("items", data.externalLinks);
            default:
                throw new Failure(Response.Status.NOT_FOUND, "not found: " + session.getUri());
        }
    }

    // ---- endpoints

    private JsonObject countries(int continentId) {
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
        String username = request.required("username");
        String password = request.required("password");
        for (UserRecord user : data.users) {
            if (user.username.equals(username) && user.password.equals(password)) {
                String firebase = request.field("firebase");
                if (firebase != null && !firebase.isEmpty()) {
                    user.firebase = firebase;
                }
                return userEnvelope(user, newToken(user));
            }
        }
        throw new Failure(Response.Status.BAD_REQUEST, "اسم المستخدم او كلمة المرور غير صحيحة");
    }

    private JsonObject signup(Request request) throws Exception {
        String username = request.required("username");
        String password = request.required("password");
        checkPasswords(password, request.field("confirm_password"));
        if (userByName(username) != null) {
            throw new Failure(Response.Status.CONFLICT, "اسم المستخدم مستخدم من قبل");
        }
        UserRecord user = new UserRecord();
        for (UserRecord other : data.users) {
            user.id = Math.max(user.id, other.id);
        }
        user.id++;
        user.username = username;
        user.password = password;
        user.fullName = request.field("fullname");
        user.email = request.field("email");
        user.phone = request.field("phone");
        user.firebase = request.field("firebase");
        user.image = keepUpload(request.uploadsNamed("image"), "user" + user.id, "");
        data.users.add(user);
        return userEnvelope(user, newToken(user));
    }

    private JsonObject editProfile(Request request) throws Exception {
        UserRecord user = request.user();
        String username = request.field("username");
        if (username != null && !username.trim().isEmpty()) {
            UserRecord owner = userByName(username.trim());
            if (owner != null && owner != user) {
                throw new Failure(Response.Status.CONFLICT, "اسم المستخدم مستخدم من قبل");
            }
            user.username = username.trim();
        }
        String password = request.field("password");
        if (password != null && !password.isEmpty()) {
            checkPasswords(password, request.field("confirm_password"));
            user.password = password;
        }
        String fullName = request.field("fullname");
        if (fullName != null) {
            user.fullName = fullName;
        }
        String email = request.field("email");
        if (email != null) {
            user.email = email;
        }
        String phone = request.field("phone");
        if (phone != null) {
            user.phone = phone;
        }
        String firebase = request.field("firebase");
        if (firebase != null && !firebase.isEmpty()) {
            user.firebase = firebase;
        }
        user.image = keepUpload(request.uploadsNamed("image"), "user" + user.id, user.image);
        String header = request.session.getHeaders().get("authorization");
        return userEnvelope(user, header.substring("Bearer ".length()).trim());
    }

    private JsonObject favourites(UserRecord user) throws Failure {
        JsonArray places = new JsonArray();
        for (FavouriteRecord favourite : data.favourites) {
            if (favourite.userId == user.id) {
                places.add(placeJson(place(favourite.placeId), user, false));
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
        float rate;
        try {
            rate = Float.parseFloat(request.required("rate"));
        } catch (NumberFormatException e) {
            rate = -1;
        }
        if (rate < 0 || rate > 5) {
            throw new Failure(Response.Status.BAD_REQUEST, "التقييم يجب ان يكون من 0 الى 5");
        }
        RatingRecord rating = null;
        for (RatingRecord existing : data.ratings) {
            if (existing.userId == user.id && existing.placeId == place.id) {
                rating = existing;
            }
        }
        if (rating == null) {
            rating = new RatingRecord();
            rating.userId = user.id;
            rating.placeId = place.id;
            data.ratings.add(rating);
        }
        rating.rate = rate;
        return done("تم التقييم");
    }

    private JsonObject addComment(UserRecord user, Request request) throws Exception {
        PlaceRecord place = place(request.number("place_id"));
        CommentRecord comment = new CommentRecord();
        comment.placeId = place.id;
        comment.userId = user.id;
        comment.content = request.required("content");
        comment.createdAt = now();
        data.comments.add(comment);
        return done("تم نشر التعليق");
    }

    private JsonObject notifications(UserRecord user) {
        JsonArray list = new JsonArray();
        for (int i = data.notifications.size() - 1; i >= 0; i--) {
            NotificationRecord notification = data.notifications.get(i);
            if (notification.userId == user.id) {
                JsonObject item = new JsonObject();
                item.addProperty("id", notification.id);
                item.addProperty("title", notification.title);
                item.addProperty("content", notification.content);
                item.addProperty("createdAt", notification.createdAt);
                item.addProperty("approved", notification.approved);
                item.addProperty("status", notification.approved);
                list.add(item);
            }
        }
        return object("data", list);
    }

    private JsonObject contactUs(UserRecord user, Request request) throws Exception {
        MessageRecord message = new MessageRecord();
        message.userId = user.id;
        message.name = request.field("name");
        message.email = request.field("email");
        message.title = request.field("title");
        message.content = request.required("content");
        message.createdAt = now();
        messages.add(message);
        notify(user, "تم استلام رسالتك", "شكرا لتواصلك معنا، سنرد على رسالتك \"" + message.title + "\" قريبا");
        return done("تم الارسال");
    }

    private JsonObject addPlace(UserRecord user, Request request) throws Exception {
        PlaceRecord place = new PlaceRecord();
        for (PlaceRecord other : data.places) {
            place.id = Math.max(place.id, other.id);
        }
        place.id++;
        place.userId = user.id;
        place.name = request.required("name");
        place.countryId = country(request.number("country_id")).countryId;
        place.categoryId = request.number("place_type_id");
        if (category(place.categoryId) == null) {
            throw new Failure(Response.Status.BAD_REQUEST, "نوع المكان غير صحيح");
        }
        place.address = request.field("address");
        place.city = "";
        place.lat = request.required("lat");
        place.lon = request.required("lon");
        try {
            Double.parseDouble(place.lat);
            Double.parseDouble(place.lon);
        } catch (NumberFormatException e) {
            throw new Failure(Response.Status.BAD_REQUEST, "الموقع غير صحيح");
        }
        place.description = request.field("description");
        place.offersUrl = request.field("offer_link");
        place.bookingUrl = request.field("booking_link");
        int n = 0;
        for (String[] upload : request.uploadsNamed("images[]")) {
            List<String[]> one = new ArrayList<>();
            one.add(upload);
            place.images.add(keepUpload(one, "place" + place.id + "_" + (++n), null));
        }
        data.places.add(place);
        notify(user, "تم استلام المكان", "تم رفع المكان \"" + place.name + "\" وفى انتظار الموافقة عليه");
        return done("تم رفع المكان");
    }

    // ---- JSON shapes

    private JsonObject countryJson(CountryRecord country, boolean withPlaces) {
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
                    places.add(placeJson(place, null, false));
                }
            }
            json.add("places", places);
        }
        return json;
    }

    /**
     * A place: rating is the average of its ratings (0 without any), avgRate the same or null
     * without any, rate the viewer's own rating when the viewer is known, else the average.
     */
    private JsonObject placeJson(PlaceRecord place, UserRecord viewer, boolean details) {
        JsonObject json = new JsonObject();
        json.addProperty("id", place.id);
        json.addProperty("name", place.name);
        json.addProperty("description", place.description);
        json.addProperty("address", place.address);
        json.addProperty("city", place.city);
        json.addProperty("lat", place.lat);
        json.addProperty("lon", place.lon);
        json.addProperty("countryId", String.valueOf(place.countryId));
        json.add("country", countryJson(countryOrNull(place.countryId), false));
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
        Float own = null;
        JsonArray ratings = new JsonArray();
        for (RatingRecord rating : data.ratings) {
            if (rating.placeId == place.id) {
                sum += rating.rate;
                count++;
                if (viewer != null && rating.userId == viewer.id) {
                    own = rating.rate;
                }
                JsonObject item = new JsonObject();
                item.addProperty("userId", rating.userId);
                item.addProperty("rate", rateText(rating.rate));
                item.add("user", publicUser(userById(rating.userId)));
                ratings.add(item);
            }
        }
        float average = count == 0 ? 0f : Math.round(sum / count * 10) / 10f;
        json.addProperty("avgRate", count == 0 ? null : average);
        json.addProperty("rate", own != null ? own : average);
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
                    item.add("user", publicUser(userById(comment.userId)));
                    comments.add(item);
                }
            }
            json.add("comments", comments);
            json.addProperty("bookingUrl", place.bookingUrl);
            json.addProperty("offersUrl", place.offersUrl);
        }
        return json;
    }

    private JsonObject publicUser(UserRecord user) {
        JsonObject json = new JsonObject();
        json.addProperty("fullName", user.fullName);
        json.addProperty("email", user.email);
        json.addProperty("image", user.image);
        return json;
    }

    private JsonObject userEnvelope(UserRecord user, String token) {
        JsonObject json = new JsonObject();
        json.addProperty("fullName", user.fullName);
        json.addProperty("email", user.email);
        json.addProperty("phone", user.phone);
        json.addProperty("image", user.image);
        json.addProperty("firebase", user.firebase);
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

    private static String rateText(float rate) {
        return rate == (int) rate ? String.valueOf((int) rate) : String.valueOf(rate);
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

    private String newToken(UserRecord user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        return token;
    }

    /** Keeps the first upload in memory under a generated file name; without one, answers otherwise. */
    private String keepUpload(List<String[]> found, String prefix, String otherwise) throws IOException {
        if (found.isEmpty()) {
            return otherwise;
        }
        String original = found.get(0)[1];
        String extension = original != null && original.lastIndexOf('.') >= 0
                ? original.substring(original.lastIndexOf('.')) : ".jpg";
        String fileName = prefix + "_" + UUID.randomUUID().toString().substring(0, 8) + extension;
        uploads.put(fileName, bytes(found.get(0)[0]));
        return fileName;
    }

    /** A saved part's content; nanohttpd gives an empty part the path "". */
    private static byte[] bytes(String path) throws IOException {
        return path.isEmpty() ? new byte[0] : Files.readAllBytes(Paths.get(path));
    }

    private void notify(UserRecord user, String title, String content) {
        NotificationRecord notification = new NotificationRecord();
        int id = 0;
        for (NotificationRecord other : data.notifications) {
            id = Math.max(id, Integer.parseInt(other.id));
        }
        notification.id = String.valueOf(id + 1);
        notification.userId = user.id;
        notification.title = title;
        notification.content = content;
        notification.createdAt = now();
        notification.approved = "no";
        data.notifications.add(notification);
    }

    private static void checkPasswords(String password, String confirm) throws Failure {
        if (confirm != null && !confirm.equals(password)) {
            throw new Failure(Response.Status.BAD_REQUEST, "كلمة المرور غير متطابقة");
        }
    }

    private UserRecord userByName(String username) {
        for (UserRecord user : data.users) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        return null;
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

    private CountryRecord countryOrNull(int id) {
        for (CountryRecord country : data.countries) {
            if (country.countryId == id) {
                return country;
            }
        }
        return null;
    }

    private CountryRecord country(int id) throws Failure {
        CountryRecord country = countryOrNull(id);
        if (country == null) {
            throw new Failure(Response.Status.NOT_FOUND, "الدولة غير موجودة");
        }
        return country;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void expect(Method method, Method declared) throws Failure {
        if (method != declared) {
            throw new Failure(Response.Status.METHOD_NOT_ALLOWED, "method " + method + " not allowed");
        }
    }

    private Response json(Response.Status status, Object body) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", gson.toJson(body));
    }

    private Response message(Response.Status status, String message) {
        return json(status, done(message));
    }
}
