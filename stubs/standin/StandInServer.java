// Stand-in for the app's backend, Google Places and Geocoding, the more-apps list and the push-token
// registration: one small HTTP server on a free localhost port (none of them can be reached here).
// It does the work from what the app sends: accounts and tokens, tracking sessions and their
// locations, the paged feeds, the apps list and places from the data files in stubs/standin/data.
// Start it in-process with start(), or from the command line (see the README).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StandInServer {

    static final class Account {
        final String email, name;
        String password;

        Account(String email, String name, String password) {
            this.email = email;
            this.name = name;
            this.password = password;
        }
    }

    static final class Session {
        final int id;
        final Account owner;
        final String name;
        String status = "Active";
        final List<Object[]> locations = new ArrayList<>(); // {latitude, longitude, created ms}

        Session(int id, Account owner, String name) {
            this.id = id;
            this.owner = owner;
            this.name = name;
        }
    }

    private final HttpServer server;
    private final File dataDir;
    private final String websiteUrl;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Account> resetTokens = new HashMap<>();
    private final Map<Integer, Session> sessions = new HashMap<>();
    private final List<Map<String, String>> pushRegistrations = new ArrayList<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();

    private StandInServer(int port, File dataDir, String websiteUrl) throws IOException {
        this.dataDir = dataDir;
        this.websiteUrl = websiteUrl;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts on a free port with the data files in stubs/standin/data. */
    public static StandInServer start(String websiteUrl) throws IOException {
        return new StandInServer(0, new File(System.getProperty("standin.data", "stubs/standin/data")), websiteUrl);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last password-reset token issued for an e-mail address (it would go out by e-mail). */
    public synchronized String resetTokenFor(String email) {
        for (Map.Entry<String, Account> entry : resetTokens.entrySet()) {
            if (entry.getValue().email.equalsIgnoreCase(email)) return entry.getKey();
        }
        return null;
    }

    /** The push registrations received, oldest first. */
    public synchronized List<Map<String, String>> getPushRegistrations() {
        return new ArrayList<>(pushRegistrations);
    }

    /** The locations kept for a tracking session, as {latitude, longitude}. */
    public synchronized List<double[]> locationsOf(String sharingId) {
        List<double[]> points = new ArrayList<>();
        Session session = sessions.get(Integer.parseInt(sharingId));
        if (session != null) {
            for (Object[] location : session.locations) points.add(new double[]{(Double) location[0], (Double) location[1]});
        }
        return points;
    }

    /** How many requests have come in for a path, e.g. "/api/ShareLocation/FindLocationWithHistory". */
    public synchronized int requestsTo(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    public synchronized String statusOf(String sharingId) {
        Session session = sessions.get(Integer.parseInt(sharingId));
        return session == null ? null : session.status;
    }

    // ---- HTTP plumbing ----

    private static final class Reply {
        final int status;
        final String type, body;
        final byte[] bytes;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.bytes = null;
        }

        Reply(byte[] bytes, String type) {
            this.status = 200;
            this.type = type;
            this.body = null;
            this.bytes = bytes;
        }
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString());
    }

    private static Reply error(int status, String message) {
        return json(status, new JSONObject(Collections.singletonMap("error", message)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (this) {
                requestCounts.merge(path, 1, Integer::sum);
                reply = route(exchange.getRequestMethod(), path, parseForm(query), body,
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (JSONException | NumberFormatException e) {
            reply = error(400, "The request is invalid.");
        } catch (IOException e) {
            reply = error(404, "Not found.");
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private Reply route(String method, String path, Map<String, String> query, String body, String authorization)
            throws IOException, JSONException {
        if (path.equals("/token")) return token(parseForm(body));
        if (path.equals("/register.php")) {
            pushRegistrations.add(parseForm(body));
            return new Reply(200, "text/plain", "OK");
        }
        if (path.startsWith("/images/")) {
            return new Reply(Files.readAllBytes(new File(dataDir, path.substring(8)).toPath()), "image/png");
        }
        if (path.startsWith("/maps/api/place/nearbysearch/")) return nearby(query);
        if (path.startsWith("/maps/api/geocode/")) return geocode(query);
        if (path.equals("/api/ourapps")) return json(200, data("apps.json"));
        if (path.startsWith("/api/health/") || path.startsWith("/api/selfdefence/")) return feedPage(path);
        if (path.startsWith("/api/Account/")) {
            String action = path.substring("/api/Account/".length());
            if (action.equals("ForgotPassword")) return forgotPassword(new JSONObject(body));
            if (authorization == null || !authorization.startsWith("Basic ")) return error(401, "Authorization has been denied for this request.");
            if (action.equals("Register")) return register(new JSONObject(body));
            if (action.equals("ResetPassword")) return resetPassword(new JSONObject(body));
        }
        if (path.startsWith("/api/ShareLocation/")) return shareLocation(path.substring("/api/ShareLocation/".length()), new JSONObject(body), authorization);
        return error(404, "No resource matches " + path + ".");
    }

    // ---- accounts ----

    private Reply token(Map<String, String> form) {
        Account account = accounts.get(String.valueOf(form.get("username")).toLowerCase());
        if (!"password".equals(form.get("grant_type")) || account == null || !account.password.equals(form.get("password"))) {
            return error(400, "The user name or password is incorrect.");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        JSONObject reply = new JSONObject();
        put(reply, "access_token", token);
        put(reply, "token_type", "bearer");
        put(reply, "expires_in", 1209599);
        put(reply, "userName", account.email);
        return json(200, reply);
    }

    private Reply register(JSONObject request) {
        String email = request.optString("Email"), password = request.optString("Password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(400, "The Email field is not a valid e-mail address.");
        if (password.length() < 6) return error(400, "The Password must be at least 6 characters long.");
        if (!password.equals(request.optString("ConfirmPassword"))) return error(400, "The password and confirmation password do not match.");
        if (accounts.containsKey(email.toLowerCase())) return error(400, "Email '" + email + "' is already taken.");
        Account account = new Account(email, request.optString("Name"), password);
        accounts.put(email.toLowerCase(), account);
        JSONObject reply = new JSONObject();
        put(reply, "Id", UUID.randomUUID().toString());
        put(reply, "Email", email);
        put(reply, "Name", account.name);
        return json(200, reply);
    }

    private Reply forgotPassword(JSONObject request) {
        String email = request.optString("RegisteredEmailAddress");
        Account account = accounts.get(email.toLowerCase());
        if (account == null) return new Reply(404, "text/plain", "No account is registered with " + email + ".");
        resetTokens.values().remove(account);
        resetTokens.put(UUID.randomUUID().toString().replace("-", ""), account);
        return new Reply(200, "text/plain", "A link to reset your password has been sent to " + email + ".");
    }

    private Reply resetPassword(JSONObject request) {
        Account account = resetTokens.get(request.optString("Token"));
        if (account == null || !account.email.equalsIgnoreCase(request.optString("UserName"))) return error(400, "Invalid token.");
        if (request.optString("NewPassword").length() < 6) return error(400, "The Password must be at least 6 characters long.");
        account.password = request.optString("NewPassword");
        resetTokens.values().remove(account);
        return json(200, new JSONObject(Collections.singletonMap("Message", "Your password has been reset.")));
    }

    // ---- tracking sessions ----

    private static final int[] STATUS_CODES = {1, 0, -1};
    private static final String[] STATUS_NAMES = {"Active", "Paused", "Stopped"};

    private Reply shareLocation(String action, JSONObject request, String authorization) throws JSONException {
        if (action.equals("FindLocationWithHistory") || action.equals("FindLocation")) {
            Session session = sessions.get(request.getInt("Sharingid"));
            if (session == null) return error(404, "No sharing session " + request.optString("Sharingid") + ".");
            return findLocation(session, action.equals("FindLocation") ? null : request.optString("SinceDateTime", null));
        }
        Account account = authorization == null ? null : tokens.get(authorization.replaceFirst("(?i)^bearer\\s+", ""));
        if (account == null) return error(401, "Authorization has been denied for this request.");
        if (action.equals("Start")) {
            Session session = new Session(sessions.size() + 1, account, request.optString("Name", account.name));
            sessions.put(session.id, session);
            session.locations.add(new Object[]{request.getDouble("Latitude"), request.getDouble("Longitude"), System.currentTimeMillis()});
            JSONObject reply = sessionReply(session);
            put(reply, "SharingUrl", websiteUrl + "/SharedLocation?SharingId=" + session.id);
            return json(200, reply);
        }
        Session session = sessions.get(request.getInt("Sharingid"));
        if (session == null || session.owner != account) return error(404, "No sharing session " + request.optString("Sharingid") + ".");
        if (action.equals("UpdateLocation")) {
            if (!session.status.equals("Active")) return json(200, sessionReply(session));
            session.locations.add(new Object[]{request.getDouble("Latitude"), request.getDouble("Longitude"), System.currentTimeMillis()});
            return json(200, sessionReply(session));
        }
        if (session.status.equals("Stopped")) return json(200, sessionReply(session));
        if (action.equals("Pause")) session.status = "Paused";
        else if (action.equals("UnPause")) session.status = "Active";
        else if (action.equals("Cancel")) session.status = "Stopped";
        else return error(404, "No action " + action + ".");
        return json(200, sessionReply(session));
    }

    private static JSONObject sessionReply(Session session) {
        JSONObject reply = new JSONObject();
        put(reply, "Sharingid", String.valueOf(session.id));
        put(reply, "SessionStatus", session.status);
        return reply;
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Locations created after since (all of them without one); only the latest for FindLocation. */
    private Reply findLocation(Session session, String since) throws JSONException {
        long after = Long.MIN_VALUE;
        if (since != null && !since.isEmpty()) {
            try {
                after = utc().parse(since).getTime();
            } catch (ParseException e) {
                return error(400, "SinceDateTime is not a date.");
            }
        }
        JSONObject reply = new JSONObject();
        int index = java.util.Arrays.asList(STATUS_NAMES).indexOf(session.status);
        put(reply, "Status", STATUS_CODES[index]);
        put(reply, "Name", session.name);
        JSONArray locations = new JSONArray();
        List<Object[]> points = since == null && !session.locations.isEmpty()
                ? session.locations.subList(session.locations.size() - 1, session.locations.size()) : session.locations;
        for (Object[] point : points) {
            if ((Long) point[2] <= after) continue;
            JSONObject location = new JSONObject();
            put(location, "Latitude", String.valueOf(point[0]));
            put(location, "Longitude", String.valueOf(point[1]));
            put(location, "CreatedOn", utc().format(new Date((Long) point[2])));
            locations.put(location);
        }
        put(reply, "Locations", locations);
        return json(200, reply);
    }

    // ---- feeds, apps and places from the data files ----

    private Object data(String name) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)
                .replace("{base}", getUrl());
        return text.trim().startsWith("[") ? new JSONArray(text) : new JSONObject(text);
    }

    /** /api/{feed}/{pageSize}/{page}/ : that page of the feed, empty past the end. */
    private Reply feedPage(String path) throws IOException, JSONException {
        String[] parts = path.split("/");
        JSONArray all = (JSONArray) data(parts[2] + ".json");
        int size = Integer.parseInt(parts[3]), page = Integer.parseInt(parts[4]);
        JSONArray items = new JSONArray();
        for (int i = page * size; i < Math.min(all.length(), (page + 1) * size); i++) items.put(all.get(i));
        return json(200, items);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The places of the data file within radius metres of the point (any type when types is absent), nearest first. */
    private List<JSONObject> placesNear(double lat, double lng, double radius, String type) throws IOException, JSONException {
        JSONArray all = (JSONArray) data("places.json");
        List<JSONObject> near = new ArrayList<>();
        final Map<JSONObject, Double> distances = new HashMap<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject place = all.getJSONObject(i);
            double d = distance(lat, lng, place.getDouble("lat"), place.getDouble("lng"));
            if (d <= radius && (type == null || type.equals(place.getString("type")))) {
                near.add(place);
                distances.put(place, d);
            }
        }
        near.sort(Comparator.comparing(distances::get));
        return near;
    }

    private static JSONObject geometry(JSONObject place) throws JSONException {
        JSONObject location = new JSONObject();
        put(location, "lat", place.getDouble("lat"));
        put(location, "lng", place.getDouble("lng"));
        return new JSONObject(Collections.singletonMap("location", location));
    }

    /**
     * Unlike Google's Nearby Search, no key is checked and radius defaults to 50000 instead of
     * being required. Every match comes back on one page with no next_page_token, ordered by
     * distance rather than by prominence. The types value is compared whole, so a pipe-separated
     * list matches nothing.
     */
    private Reply nearby(Map<String, String> query) throws IOException, JSONException {
        String[] location = query.get("location").split(",");
        JSONArray results = new JSONArray();
        for (JSONObject place : placesNear(Double.parseDouble(location[0]), Double.parseDouble(location[1]),
                Double.parseDouble(query.getOrDefault("radius", "50000")), query.get("types"))) {
            JSONObject result = new JSONObject();
            put(result, "name", place.getString("name"));
            put(result, "vicinity", place.getString("vicinity"));
            put(result, "icon", getUrl() + "/images/" + place.getString("type") + ".png");
            put(result, "reference", place.getString("id"));
            put(result, "types", new JSONArray(Collections.singletonList(place.getString("type"))));
            put(result, "geometry", geometry(place));
            results.put(result);
        }
        return placesReply(results);
    }

    /** The addresses within 5 km of the position, nearest first. */
    private Reply geocode(Map<String, String> query) throws IOException, JSONException {
        // Google's reverse geocoding needs a key and describes the given point itself, most
        // specific address first. Here each data-file place within 5 km gives its vicinity as an
        // address, so an area with none yields ZERO_RESULTS. Results carry only formatted_address
        // and geometry, without the address components, place id or types that Google returns.
        String[] latlng = query.get("latlng").split(",");
        JSONArray results = new JSONArray();
        for (JSONObject place : placesNear(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]), 5000, null)) {
            JSONObject result = new JSONObject();
            put(result, "formatted_address", place.getString("vicinity"));
            put(result, "geometry", geometry(place));
            results.put(result);
        }
        return placesReply(results);
    }

    private static Reply placesReply(JSONArray results) {
        JSONObject reply = new JSONObject();
        put(reply, "results", results);
        put(reply, "status", results.length() == 0 ? "ZERO_RESULTS" : "OK");
        return json(200, reply);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Command line: [port] [website URL]; serves until stopped. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(System.getProperty("standin.data", "stubs/standin/data")),
                args.length > 1 ? args[1] : "https://app.vendor.example");
        System.out.println("Stand-in server on " + server.getUrl());
    }
}
