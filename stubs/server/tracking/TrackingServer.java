// Stands in for the tracking API (https://api.dranetec.com/api/v1|v2/...) and its logs endpoint,
// which can't be had: the JDK's com.sun.net.httpserver on 127.0.0.1 (a free port), users,
// actions, events, push tokens and log lines kept in memory. Request bodies may be gzipped; PATCH
// may come as POST with X-HTTP-Method-Override. Every call needs "Authorization: Token <key>".
// Events posted in bulk are stored, and an action.completed event completes its action; a user's
// placeline is computed from the day's stored events, ETA and simulated routes from the points given.
package server.tracking;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

public class TrackingServer {

    private static final List<String> FINISHED = Arrays.asList("completed", "autocompleted", "canceled", "autocanceled");

    private final HttpServer http;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> actions = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> pushTokens = new ArrayList<>();
    private final List<JsonObject> heartbeats = new ArrayList<>();
    private final List<String> logLines = new ArrayList<>();
    private final Map<String, String> lastHeaders = new HashMap<>();
    private boolean autoTracking;
    private JsonArray transmissionPredicates = new JsonArray();
    private int configVersion;
    private int nextId;

    private TrackingServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static TrackingServer start() throws IOException {
        return new TrackingServer();
    }

    /** The base URL, in place of https://api.dranetec.com (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Where device logs are posted. */
    public String logsUrl() {
        return url() + "/api/v1/logs_file/";
    }

    /** Forgets everything stored and goes back to the default SDK config. */
    public synchronized void reset() {
        users.clear();
        actions.clear();
        events.clear();
        pushTokens.clear();
        heartbeats.clear();
        logLines.clear();
        lastHeaders.clear();
        autoTracking = false;
        transmissionPredicates = new JsonArray();
        configVersion = 1;
    }

    /** Sets the SDK config's tracking rule "auto"; the config gets a new id. */
    public synchronized void setAutoTracking(boolean auto) {
        autoTracking = auto;
        configVersion++;
    }

    /** Adds a transmission rule to the SDK config: events are posted at once while the expression holds. */
    public synchronized void flushWhen(String expression) {
        JsonObject rule = new JsonObject();
        rule.add(expression, JsonParser.parseString("{\"result\": {\"batch_duration\": 300, \"batch_size\": 50,"
                + " \"preferred_channel\": \"http\", \"ttl\": -1, \"flush\": true}}"));
        transmissionPredicates.add(rule);
        configVersion++;
    }

    public synchronized JsonObject user(String id) {
        return users.get(id);
    }

    public synchronized JsonObject action(String id) {
        return actions.get(id);
    }

    /** Every action stored, in the order created. */
    public synchronized List<JsonObject> actions() {
        return new ArrayList<>(actions.values());
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<JsonObject> pushTokens() {
        return new ArrayList<>(pushTokens);
    }

    public synchronized List<JsonObject> heartbeats() {
        return new ArrayList<>(heartbeats);
    }

    public synchronized List<String> logLines() {
        return new ArrayList<>(logLines);
    }

    /** A header of the last request that reached the API. */
    public synchronized String lastHeader(String name) {
        return lastHeaders.get(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String response;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty key passes. Only a missing header, another scheme or a blank key gets
            // 401, whereas token authentication in REST frameworks also refuses a key it does not
            // know.
            if (auth == null || !auth.startsWith("Token ") || auth.trim().equals("Token")) {
                status = 401;
                response = "{\"detail\": \"Authentication credentials were not provided.\"}";
            } else {
                String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
                if (method == null)
                    method = exchange.getRequestMethod();
                Object[] result;
                synchronized (this) {
                    for (String name : new String[]{"Authorization", "User-Agent"})
                        lastHeaders.put(name, exchange.getRequestHeaders().getFirst(name));
                    result = route(method, exchange.getRequestURI().getPath(),
                            query(exchange.getRequestURI().getRawQuery()), body(exchange));
                }
                status = (Integer) result[0];
                response = String.valueOf(result[1]);
            }
        } catch (RuntimeException e) {
            status = 400;
            response = "{\"detail\": " + new Gson().toJson(String.valueOf(e)) + "}";
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
            in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static JsonObject json(String body) {
        JsonElement element = body.isEmpty() ? null : JsonParser.parseString(body);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static Object[] answer(int status, Object body) {
        return new Object[]{status, body};
    }

    private static JsonObject results(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject item : list)
            array.add(item);
        JsonObject results = new JsonObject();
        results.add("results", array);
        return results;
    }

    private Object[] route(String method, String path, Map<String, String> query, String body) {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        String at = method + " " + path.replaceAll("^/api/v[12]", "");
        Object[] mapView = routeMapView(at, p, query);
        if (mapView != null)
            return mapView;
        if (at.equals("POST /users/get_or_create/"))
            return answer(201, getOrCreateUser(json(body)));
        if (at.equals("GET /users/"))
            return answer(200, results(find(users, "unique_id", query.get("unique_id"), null)));
        if (at.matches("(GET|PATCH) /users/[^/]+/")) {
            JsonObject user = users.get(p[3]);
            if (user == null)
                return answer(404, "{\"detail\": \"Not found.\"}");
            if (method.equals("PATCH"))
                copy(json(body), user, "name", "phone", "unique_id");
            return answer(200, user);
        }
        if (at.matches("GET /users/[^/]+/actions/"))
            return answer(200, results(pending(p[3])));
        if (at.matches("POST /users/[^/]+/complete_actions/")) {
            String key = query.containsKey("action_unique_id") ? "unique_id" : "collection_id";
            List<JsonObject> completed = new ArrayList<>();
            for (JsonObject action : find(actions, key, query.get("action_" + key), null)) {
                if (p[3].equals(str(action, "user_id")) && !finished(action)) {
                    complete(action, json(body));
                    completed.add(action);
                }
            }
            return answer(200, results(completed));
        }
        if (at.equals("POST /actions/"))
            return answer(201, createAction(json(body)));
        if (at.equals("GET /actions/")) {
            for (String key : new String[]{"unique_id", "collection_id", "short_code"}) {
                if (query.containsKey(key))
                    return answer(200, results(find(actions, key, query.get(key), query.get("type"))));
            }
            return answer(200, results(new ArrayList<>(actions.values())));
        }
        if (at.equals("POST /actions/edit_destination/")) {
            List<JsonObject> edited = find(actions, "collection_id", query.get("action_collection_id"), null);
            for (JsonObject action : edited)
                copy(json(body), action, "expected_place");
            return answer(200, results(edited));
        }
        if (at.matches("(GET|PATCH) /actions/[^/]+/|POST /actions/[^/]+/complete/")) {
            JsonObject action = actions.get(p[3]);
            if (action == null)
                return answer(404, "{\"detail\": \"Not found.\"}");
            if (method.equals("PATCH"))
                copy(json(body), action, "expected_place", "type", "unique_id", "collection_id", "expected_at", "metadata");
            if (at.endsWith("/complete/"))
                complete(action, json(body));
            return answer(200, action);
        }
        if (at.matches("GET /users/[^/]+/placeline/")) {
            if (!users.containsKey(p[3]))
                return answer(404, "{\"detail\": \"Not found.\"}");
            return answer(200, placeline(users.get(p[3]), query));
        }
        if (at.equals("GET /get_eta/")) {
            JsonObject eta = new JsonObject();
            eta.addProperty("eta", Math.round(distance(point(query.get("origin")), point(query.get("destination")))
                    / speed(query.get("vehicle_type"))));
            return answer(200, eta);
        }
        if (at.equals("GET /simulate/"))
            return answer(200, simulate(point(query.get("origin")), point(query.get("destination"))));
        if (at.equals("GET /sdk_config/config/"))
            return answer(200, config());
        if (at.equals("POST /sdk_heartbeat/"))
            return answer(200, heartbeat(json(body)));
        if (at.equals("POST /gcmdevices/")) {
            pushTokens.add(json(body));
            return answer(201, "{}");
        }
        if (at.equals("POST /sdk_data/bulk/"))
            return bulk(JsonParser.parseString(body).getAsJsonArray());
        if (at.equals("POST /logs_file/")) {
            logLines.addAll(Arrays.asList(body.split("\n")));
            return answer(201, "{}");
        }
        return answer(404, "{\"detail\": \"Not found.\"}");
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private String newId(String prefix) {
        return prefix + "-" + (++nextId);
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key))
                to.add(key, from.get(key));
        }
    }

    private static boolean finished(JsonObject action) {
        return FINISHED.contains(str(action, "status"));
    }

    private static List<JsonObject> find(Map<String, JsonObject> all, String key, String value, String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : all.values()) {
            if (value != null && value.equals(str(item, key)) && (type == null || type.equals(str(item, "type"))))
                found.add(item);
        }
        return found;
    }

    /** The user with the given unique_id, or a new one. */
    private JsonObject getOrCreateUser(JsonObject params) {
        String uniqueId = str(params, "unique_id");
        if (uniqueId != null && !find(users, "unique_id", uniqueId, null).isEmpty())
            return find(users, "unique_id", uniqueId, null).get(0);
        JsonObject user = new JsonObject();
        String id = newId("user");
        user.addProperty("id", id);
        user.addProperty("lookup_id", id);
        user.addProperty("created_at", now());
        user.addProperty("is_tracking", false);
        copy(params, user, "name", "phone", "unique_id");
        users.put(id, user);
        return user;
    }

    private JsonObject createAction(JsonObject params) {
        if (str(params, "user_id") == null || !users.containsKey(str(params, "user_id")))
            throw new IllegalArgumentException("user_id: User does not exist");
        JsonObject action = new JsonObject();
        String id = newId("action");
        String shortCode = Integer.toString(100000 + nextId, 36).toUpperCase(Locale.US);
        action.addProperty("id", id);
        action.addProperty("lookup_id", id);
        action.addProperty("short_code", shortCode);
        action.addProperty("status", "created");
        action.addProperty("created_at", now());
        action.addProperty("assigned_at", now());
        action.addProperty("tracking_url", url() + "/track/" + shortCode);
        copy(params, action, "user_id", "type", "unique_id", "collection_id", "expected_place",
                "expected_at", "metadata");
        actions.put(id, action);
        return action;
    }

    private List<JsonObject> pending(String userId) {
        List<JsonObject> pending = new ArrayList<>();
        for (JsonObject action : actions.values()) {
            if (userId.equals(str(action, "user_id")) && !finished(action))
                pending.add(action);
        }
        return pending;
    }

    private static void complete(JsonObject action, JsonObject completion) {
        action.addProperty("status", "completed");
        String time = str(completion, "completion_time");
        action.addProperty("completed_at", time != null ? time : now());
        if (completion.has("completion_location") && completion.get("completion_location").isJsonObject()) {
            JsonObject place = new JsonObject();
            place.add("location", completion.get("completion_location"));
            action.add("completed_place", place);
        }
    }

    private JsonObject config() {
        JsonObject config = JsonParser.parseString("{\"sdk_config\": {"
                + "\"collection_rules\": {\"default_rule\": {\"location.collection_frequency\": 10,"
                + " \"location.displacement\": 30, \"activity.collection_frequency\": 5}, \"predicates\": []},"
                + "\"transmission_rules\": {\"default_rule\": {\"batch_duration\": 300, \"batch_size\": 50,"
                + " \"preferred_channel\": \"http\", \"ttl\": -1, \"flush\": false}, \"predicates\": []},"
                + "\"tracking_rules\": {\"default_rule\": {\"auto\": false}, \"predicates\": []}}}").getAsJsonObject();
        config.addProperty("id", "sdk-config-" + configVersion);
        config.getAsJsonObject("sdk_config").getAsJsonObject("tracking_rules")
                .getAsJsonObject("default_rule").addProperty("auto", autoTracking);
        config.getAsJsonObject("sdk_config").getAsJsonObject("transmission_rules")
                .add("predicates", transmissionPredicates.deepCopy());
        return config;
    }

    /** Tells the SDK to fetch the config when it runs another one than the current. */
    private JsonObject heartbeat(JsonObject heartbeat) {
        heartbeats.add(heartbeat);
        JsonArray list = new JsonArray();
        if (!("sdk-config-" + configVersion).equals(str(heartbeat, "sdk_config_id"))) {
            JsonObject event = new JsonObject();
            event.addProperty("type", "sdk_config.changed");
            list.add(event);
        }
        JsonObject response = new JsonObject();
        response.add("events", list);
        return response;
    }

    /**
     * Stores the events; an event of an unknown user is refused, and the answer then lists, in
     * order, {} for each event kept and the reason for each refused.
     */
    private Object[] bulk(JsonArray posted) {
        JsonArray answers = new JsonArray();
        boolean refused = false;
        for (JsonElement element : posted) {
            JsonObject event = element.getAsJsonObject();
            JsonObject answer = new JsonObject();
            if (!users.containsKey(str(event, "user_id"))) {
                JsonArray reason = new JsonArray();
                reason.add("User does not exist");
                answer.add("user_id", reason);
                refused = true;
            } else {
                events.add(event);
                if ("action.completed".equals(str(event, "type")))
                    completeFromEvent(event);
            }
            answers.add(answer);
        }
        return refused ? answer(400, answers) : answer(201, "[]");
    }

    private void completeFromEvent(JsonObject event) {
        JsonObject data = event.has("data") ? event.getAsJsonObject("data") : new JsonObject();
        JsonObject completion = new JsonObject();
        completion.addProperty("completion_time", str(event, "recorded_at"));
        if (event.has("location") && event.get("location").isJsonObject())
            completion.add("completion_location", event.getAsJsonObject("location").get("geojson"));
        for (JsonObject action : actions.values()) {
            boolean match = data.has("action_id") ? str(data, "action_id").equals(str(action, "id"))
                    : str(data, "unique_id") != null && str(data, "unique_id").equals(str(action, "unique_id"));
            if (match && str(event, "user_id").equals(str(action, "user_id")) && !finished(action))
                complete(action, completion);
        }
    }

    /** "lat,lng" as {lat, lng}. */
    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Metres per second of a vehicle type; a car when none is given. */
    private static double speed(String vehicleType) {
        if ("walking".equals(vehicleType))
            return 1.4;
        return "bicycle".equals(vehicleType) ? 4 : 10;
    }

    private static long millis(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("time: " + time);
        }
    }

    /**
     * Points {lat, lng, epoch seconds} as a time-aware polyline: encoded-polyline values, each the
     * change from the point before.
     */
    private static String timeAwarePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long[] last = new long[3];
        for (double[] point : points) {
            long[] now = {Math.round(point[0] * 1e5), Math.round(point[1] * 1e5), (long) point[2]};
            for (int i = 0; i < 3; i++) {
                long value = now[i] - last[i];
                value = value < 0 ? ~(value << 1) : value << 1;
                for (; value >= 0x20; value >>= 5)
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                out.append((char) (value + 63));
            }
            last = now;
        }
        return out.toString();
    }

    /** A straight route at a car's speed, a point every 2 s from now. */
    private static JsonObject simulate(double[] origin, double[] destination) {
        int steps = Math.max(1, (int) Math.ceil(distance(origin, destination) / speed(null) / 2));
        long start = System.currentTimeMillis() / 1000;
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            points.add(new double[]{origin[0] + (destination[0] - origin[0]) * i / steps,
                    origin[1] + (destination[1] - origin[1]) * i / steps, start + 2 * i});
        }
        JsonObject route = new JsonObject();
        route.addProperty("time_aware_polyline", timeAwarePolyline(points));
        return route;
    }

    /**
     * The user with the day's placeline: one segment per activity of the events recorded between
     * min_recorded_at and max_recorded_at, holding the locations recorded in it (a stop's place is
     * its first) and, for an unknown one sent without a reason, the reason "no_reason"; totals by
     * activity, and the actions created that day.
     */
    private JsonObject placeline(JsonObject user, Map<String, String> query) {
        String min = query.get("min_recorded_at");
        String max = query.get("max_recorded_at");
        Map<String, JsonObject> activities = new LinkedHashMap<>();
        Map<String, List<JsonObject>> locations = new HashMap<>();
        String lastAt = null;
        List<JsonObject> day = new ArrayList<>();
        for (JsonObject event : events) {
            String at = str(event, "recorded_at");
            if (str(user, "id").equals(str(event, "user_id")) && at != null
                    && at.compareTo(min) >= 0 && at.compareTo(max) <= 0)
                day.add(event);
        }
        day.sort((a, b) -> str(a, "recorded_at").compareTo(str(b, "recorded_at")));
        for (JsonObject event : day) {
            lastAt = str(event, "recorded_at");
            if (!event.has("activity") || !event.get("activity").isJsonObject())
                continue;
            JsonObject activity = event.getAsJsonObject("activity");
            String lookupId = str(activity, "lookup_id");
            if (!activities.containsKey(lookupId) || activity.has("ended_at"))
                activities.put(lookupId, activity);
            locations.computeIfAbsent(lookupId, k -> new ArrayList<>());
            if ("location.changed".equals(str(event, "type")) && event.has("location"))
                locations.get(lookupId).add(event.getAsJsonObject("location"));
        }
        JsonArray segments = new JsonArray();
        Map<String, JsonObject> summary = new LinkedHashMap<>();
        for (String name : new String[]{"distance_by_activity", "duration_by_activity", "steps_by_activity"})
            summary.put(name, new JsonObject());
        for (Map.Entry<String, JsonObject> entry : activities.entrySet()) {
            JsonObject activity = entry.getValue();
            JsonObject segment = new JsonObject();
            segment.addProperty("id", entry.getKey());
            copy(activity, segment, "type", "started_at", "ended_at", "step_count", "unknown_reason");
            if ("unknown".equals(str(activity, "type")) && !activity.has("unknown_reason"))
                segment.addProperty("unknown_reason", "no_reason");
            List<double[]> points = new ArrayList<>();
            double distance = 0;
            for (JsonObject location : locations.get(entry.getKey())) {
                JsonArray coordinates = location.getAsJsonObject("geojson").getAsJsonArray("coordinates");
                double[] point = {coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble(),
                        millis(str(location, "recorded_at")) / 1000};
                if (!points.isEmpty())
                    distance += distance(points.get(points.size() - 1), point);
                points.add(point);
            }
            String end = activity.has("ended_at") ? str(activity, "ended_at") : lastAt;
            double duration = (millis(end) - millis(str(activity, "started_at"))) / 1000.0;
            segment.addProperty("distance", Math.round(distance));
            segment.addProperty("duration", duration);
            if (!points.isEmpty()) {
                segment.addProperty("location_time_series", timeAwarePolyline(points));
                if ("stop".equals(str(activity, "type"))) {
                    JsonObject place = new JsonObject();
                    place.add("location", locations.get(entry.getKey()).get(0).get("geojson"));
                    segment.add("place", place);
                }
            }
            segments.add(segment);
            String key = "unknown".equals(str(activity, "type"))
                    ? "unknown_" + (activity.has("unknown_reason") ? str(activity, "unknown_reason") : "")
                    : str(activity, "type");
            double[] values = {Math.round(distance), duration,
                    activity.has("step_count") ? activity.get("step_count").getAsDouble() : 0};
            int i = 0;
            for (JsonObject totals : summary.values()) {
                double value = values[i++];
                for (String name : new String[]{key, "total"})
                    totals.addProperty(name, (totals.has(name) ? totals.get(name).getAsDouble() : 0) + value);
            }
        }
        JsonObject placeline = user.deepCopy();
        placeline.add("placeline", segments);
        JsonObject activitySummary = new JsonObject();
        summary.forEach(activitySummary::add);
        placeline.add("activity_summary", activitySummary);
        JsonArray dayActions = new JsonArray();
        for (JsonObject action : actions.values()) {
            String created = str(action, "created_at");
            if (str(user, "id").equals(str(action, "user_id")) && created.compareTo(min) >= 0 && created.compareTo(max) <= 0)
                dayActions.add(action);
        }
        placeline.add("actions", dayActions);
        placeline.addProperty("timeline_date", query.get("date"));
        if (lastAt != null)
            placeline.addProperty("last_heartbeat_at", lastAt);
        return placeline;
    }
    // The library's map view: tracked actions and place search, computed from the
    // stored actions and events.

    /** The answer to a request of the library's map view, or null for any other request. */
    private Object[] routeMapView(String at, String[] p, Map<String, String> query) {
        if (at.equals("GET /actions/track/")) {
            List<JsonObject> found = new ArrayList<>();
            for (String key : new String[]{"id", "unique_id", "collection_id", "short_code"}) {
                for (String value : query.containsKey(key) ? query.get(key).split(",") : new String[0]) {
                    for (JsonObject action : find(actions, key, value, null))
                        found.add(tracked(action));
                }
            }
            return answer(200, results(found));
        }
        if (at.equals("GET /places/search/"))
            return answer(200, results(searchPlaces(query.get("q"), query.get("lat"), query.get("lng"))));
        return null;
    }

    /**
     * The action as its tracker sees it: its user, the user's last location and activity, the
     * route since the action was created, the straight way left to the expected place and the ETA
     * at the speed of that route.
     */
    private JsonObject tracked(JsonObject stored) {
        JsonObject action = stored.deepCopy();
        String userId = str(stored, "user_id");
        action.add("user", users.get(userId));
        List<JsonObject> route = userEvents(userId, "location.changed", str(stored, "created_at"), str(stored, "completed_at"));
        List<JsonObject> all = userEvents(userId, "location.changed", null, str(stored, "completed_at"));
        List<JsonObject> activities = userEvents(userId, "activity.started", null, null);
        if (!activities.isEmpty())
            action.add("activity", activities.get(activities.size() - 1).get("activity"));
        double distance = length(route);
        action.addProperty("distance", Math.round(distance));
        JsonObject display = new JsonObject();
        display.addProperty("distance_unit", "km");
        if (finished(stored))
            display.addProperty("status_text", str(stored, "status").substring(0, 1).toUpperCase(Locale.US) + str(stored, "status").substring(1));
        action.add("display", display);
        long end = finished(stored) ? millis(str(stored, "completed_at")) : System.currentTimeMillis();
        action.addProperty("duration", (end - millis(str(stored, "created_at"))) / 1000);
        if (!route.isEmpty()) {
            action.addProperty("route", encode(route, false));
            action.add("started_place", place(route.get(0)));
        }
        if (all.isEmpty())
            return action;
        JsonObject last = all.get(all.size() - 1);
        JsonObject location = last.getAsJsonObject("location").deepCopy();
        location.addProperty("recorded_at", str(last, "recorded_at"));
        action.add("location", location);
        action.add("place", place(last));
        JsonObject expected = action.has("expected_place") ? action.getAsJsonObject("expected_place") : null;
        if (finished(stored) || expected == null || !expected.has("location"))
            return action;
        JsonObject target = new JsonObject();
        target.add("location", expected.get("location"));
        action.addProperty("expected_route", encode(Arrays.asList(last, target), false));
        long span = route.size() < 2 ? 0 : millis(str(route.get(route.size() - 1), "recorded_at")) - millis(str(route.get(0), "recorded_at"));
        if (distance > 0 && span > 0) {
            double left = length(Arrays.asList(last, target));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            action.addProperty("eta", format.format(new Date(System.currentTimeMillis() + (long) (left / distance * span))));
        }
        return action;
    }

    /** The expected and completed places of the actions whose name or address holds q, nearest first. */
    private List<JsonObject> searchPlaces(String q, String lat, String lng) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject action : actions.values()) {
            for (String key : new String[]{"expected_place", "completed_place"}) {
                JsonObject place = action.has(key) && action.get(key).isJsonObject() ? action.getAsJsonObject(key) : null;
                String text = place == null ? "" : (place.has("name") ? str(place, "name") : "") + " "
                        + (place.has("address") ? str(place, "address") : "");
                if (q != null && text.toLowerCase(Locale.US).contains(q.toLowerCase(Locale.US)) && !found.contains(place))
                    found.add(place);
            }
        }
        if (lat != null && lng != null) {
            final JsonObject near = new JsonObject();
            near.add("location", JsonParser.parseString("{\"type\": \"Point\", \"coordinates\": [" + lng + ", " + lat + "]}"));
            found.sort((a, b) -> Double.compare(length(Arrays.asList(near, a)), length(Arrays.asList(near, b))));
        }
        return found;
    }

    /**
     * The user's events of the type (any when null) recorded from from to to (open when null), in
     * the order they were recorded.
     */
    private List<JsonObject> userEvents(String userId, String type, String from, String to) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : events) {
            String at = str(event, "recorded_at");
            if (userId.equals(str(event, "user_id")) && (type == null || type.equals(str(event, "type")))
                    && (from == null || at.compareTo(from) >= 0) && (to == null || at.compareTo(to) <= 0))
                found.add(event);
        }
        found.sort((a, b) -> str(a, "recorded_at").compareTo(str(b, "recorded_at")));
        return found;
    }

    private static void add(JsonObject totals, String key, long value) {
        totals.addProperty(key, (totals.has(key) ? totals.get(key).getAsLong() : 0) + value);
    }

    /** [latitude, longitude] of an event's location, or of a place. */
    private static double[] point(JsonObject holder) {
        JsonObject location = holder.getAsJsonObject("location");
        JsonArray coordinates = (location.has("geojson") ? location.getAsJsonObject("geojson") : location).getAsJsonArray("coordinates");
        return new double[]{coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble()};
    }

    private static JsonObject place(JsonObject event) {
        double[] point = point(event);
        JsonObject place = new JsonObject();
        place.add("location", JsonParser.parseString("{\"type\": \"Point\", \"coordinates\": [" + point[1] + ", " + point[0] + "]}"));
        return place;
    }

    /** Metres along the points (haversine). */
    private static double length(List<JsonObject> points) {
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            double[] a = point(points.get(i - 1));
            double[] b = point(points.get(i));
            double h = Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2) + Math.cos(Math.toRadians(a[0]))
                    * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
            metres += 2 * 6371000 * Math.asin(Math.sqrt(h));
        }
        return metres;
    }

    /**
     * Google's encoded polyline of the points (1e-5 degrees), with each point's time in seconds as
     * a third value when timed (the time-aware polyline the library decodes).
     */
    private static String encode(List<JsonObject> points, boolean timed) {
        StringBuilder out = new StringBuilder();
        long[] previous = new long[3];
        for (JsonObject point : points) {
            double[] latLng = point(point);
            long[] value = {Math.round(latLng[0] * 1e5), Math.round(latLng[1] * 1e5),
                    timed ? millis(str(point, "recorded_at")) / 1000 : 0};
            for (int i = 0; i < (timed ? 3 : 2); i++) {
                long delta = value[i] - previous[i];
                long bits = delta < 0 ? ~(delta << 1) : delta << 1;
                for (; bits >= 0x20; bits >>= 5)
                    out.append((char) ((0x20 | (bits & 0x1f)) + 63));
                out.append((char) (bits + 63));
                previous[i] = value[i];
            }
        }
        return out.toString();
    }
}
