// Stands in for the company's Odoo server, which can't be had: Odoo's JSON-RPC over HTTP (the JDK's
// com.sun.net.httpserver on 127.0.0.1, a free port), records kept in memory per model and seeded
// from a JSON file (seed.json beside this class unless another is given), and the server methods
// the app calls, each computed from the stored records.
package server.odoo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public class OdooServer {

    /** Job states of a driver's active list; a sub-contractor's assigned jobs add "dispatched". */
    private static final List<String> ACTIVE = Arrays.asList("accepted", "documents-received", "ongoing",
            "reaching", "leaving", "car-loaded", "reached-dropoff", "car-off-loaded", "reached-rta",
            "left-rta", "dropped-car");

    private final HttpServer http;
    private String seed;
    private String db;
    /** Per model: many2one field → co-model, one2many field → [line model, inverse field]. */
    private JSONObject many2one, one2many, defaults, recName;
    private final Map<String, TreeMap<Integer, JSONObject>> models = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();

    private OdooServer(String seed) throws IOException, JSONException {
        load(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/web/", this::handle);
        http.start();
    }

    /** Starts a server holding the records of seed (a JSON text, see seed.json). */
    public static OdooServer start(String seed) throws IOException, JSONException {
        return new OdooServer(seed);
    }

    /** The text of seed.json, the seed kept beside this class. */
    public static String bundledSeed() throws IOException {
        try (InputStream in = OdooServer.class.getResourceAsStream("seed.json")) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Replaces all records with seed's and ends every session. */
    public synchronized void load(String seed) throws JSONException {
        JSONObject data = new JSONObject(seed);
        this.seed = seed;
        db = data.getString("db");
        many2one = section(data, "many2one");
        one2many = section(data, "one2many");
        defaults = section(data, "defaults");
        recName = section(data, "rec_name");
        models.clear();
        sessions.clear();
        JSONObject records = data.getJSONObject("records");
        for (Iterator<String> names = records.keys(); names.hasNext(); ) {
            String model = names.next();
            JSONArray list = records.getJSONArray(model);
            for (int i = 0; i < list.length(); i++) {
                JSONObject record = list.getJSONObject(i);
                table(model).put(record.getInt("id"), record);
            }
        }
    }

    /** Back to the seed last loaded. */
    public void reset() throws JSONException {
        load(seed);
    }

    /** The records of model matching domain, all fields, as search_read answers them. */
    public synchronized JSONArray find(String model, JSONArray domain) throws JSONException {
        return searchRead(model, domain, null, 0, 0, null);
    }

    private static JSONObject section(JSONObject data, String name) {
        JSONObject section = data.optJSONObject(name);
        return section == null ? new JSONObject() : section;
    }

    private TreeMap<Integer, JSONObject> table(String model) {
        TreeMap<Integer, JSONObject> table = models.get(model);
        if (table == null) {
            models.put(model, table = new TreeMap<>());
        }
        return table;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        String cookie = null;
        try {
            JSONObject request = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            reply.put("jsonrpc", "2.0").put("id", request.opt("id"));
            JSONObject params = request.getJSONObject("params");
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                if (path.equals("/web/session/authenticate")) {
                    JSONObject user = login(params);
                    if (user != null) {
                        String sid = UUID.randomUUID().toString();
                        sessions.put(sid, user.getInt("id"));
                        cookie = "session_id=" + sid + "; Path=/";
                    }
                    reply.put("result", new JSONObject().put("uid", user == null ? false : user.get("id"))
                            .put("name", user == null ? false : user.get("name")).put("db", db));
                } else if (path.startsWith("/web/dataset/call_kw")) {
                    if (sessions.get(sessionOf(exchange)) == null) {
                        reply.put("error", error(100, "Odoo Session Expired", "Session expired"));
                    } else {
                        reply.put("result", callKw(params.getString("model"), params.getString("method"),
                                params.getJSONArray("args"), section(params, "kwargs")));
                    }
                } else {
                    reply.put("error", error(404, "Not Found", path));
                }
            }
        } catch (Exception e) {
            try {
                reply.put("error", error(200, "Odoo Server Error", String.valueOf(e.getMessage())));
            } catch (JSONException ignored) {
                // put with a non-null name does not throw
            }
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject error(int code, String message, String detail) throws JSONException {
        return new JSONObject().put("code", code).put("message", message)
                .put("data", new JSONObject().put("message", detail));
    }

    private static String sessionOf(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            if (cookie.trim().startsWith("session_id=")) {
                return cookie.trim().substring("session_id=".length());
            }
        }
        return null;
    }

    /** The res.users record of the login and password in params, or null. */
    private JSONObject login(JSONObject params) {
        // Logins are matched against the plain password field of the seeded res.users records,
        // whereas Odoo stores only password hashes and checks the given password against the hash.
        if (db.equals(params.optString("db"))) {
            for (JSONObject user : table("res.users").values()) {
                if (user.optString("login").equals(params.optString("login"))
                        && user.optString("password").equals(params.optString("password"))) {
                    return user;
                }
            }
        }
        return null;
    }

    private Object callKw(String model, String method, JSONArray args, JSONObject kwargs) throws JSONException {
        // Only search_read, read, create and write are answered generically here. Odoo's call_kw
        // reaches any public model method, so calls Odoo would answer, such as search,
        // search_count or unlink, fall through to serverMethod and come back as an error.
        switch (method) {
            case "search_read":
                return searchRead(model, kwargs.optJSONArray("domain"), kwargs.optJSONArray("fields"),
                        kwargs.optInt("offset"), kwargs.optInt("limit"), kwargs.optString("order", null));
            case "read":
                JSONArray ids = args.getJSONArray(0);
                JSONArray rows = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    rows.put(render(model, record(model, ids.getInt(i)), args.optJSONArray(1)));
                }
                return rows;
            case "create":
                return create(model, args.getJSONObject(0));
            case "write":
                JSONArray targets = args.getJSONArray(0);
                for (int i = 0; i < targets.length(); i++) {
                    write(model, record(model, targets.getInt(i)), args.getJSONObject(1));
                }
                return true;
            default:
                return serverMethod(model, method, args.getJSONObject(0));
        }
    }

    private JSONObject record(String model, int id) {
        JSONObject record = table(model).get(id);
        if (record == null) {
            throw new IllegalArgumentException("Record does not exist: " + model + "(" + id + ")");
        }
        return record;
    }

    private JSONArray searchRead(String model, JSONArray domain, JSONArray fields, int offset, int limit,
                                 String order) throws JSONException {
        List<JSONObject> found = matching(model, domain);
        Comparator<JSONObject> comparator = (a, b) -> 0;
        // With no order given, rows are sorted by id. Odoo instead uses the model's own _order,
        // which need not be id.
        for (String part : (order == null || order.trim().isEmpty() ? "id" : order).split(",")) {
            final String[] words = part.trim().split("\\s+");
            Comparator<JSONObject> one = (a, b) -> compare(value(model, a, words[0]), value(model, b, words[0]));
            comparator = comparator.thenComparing(words.length > 1 && words[1].equalsIgnoreCase("desc") ? one.reversed() : one);
        }
        found.sort(comparator);
        JSONArray rows = new JSONArray();
        for (int i = offset; i < found.size() && (limit <= 0 || i < offset + limit); i++) {
            rows.put(render(model, found.get(i), fields));
        }
        return rows;
    }

    /** Domain terms [field, operator, value], all of which must hold; operators =, != and in. */
    private List<JSONObject> matching(String model, JSONArray domain) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : table(model).values()) {
            boolean all = true;
            for (int i = 0; all && domain != null && i < domain.length(); i++) {
                // Odoo domains also take operators such as <, >, like, ilike and not in, plus the
                // prefix terms '&', '|' and '!'. Here any other operator raises an error. A bare
                // prefix term fails as well, since it is a string and getJSONArray cannot read it
                // as a term.
                JSONArray term = domain.getJSONArray(i);
                Object have = value(model, record, term.getString(0));
                String operator = term.getString(1);
                if (operator.equals("=") || operator.equals("!=")) {
                    all = same(have, term.get(2)) == operator.equals("=");
                } else if (operator.equals("in")) {
                    JSONArray values = term.getJSONArray(2);
                    all = false;
                    for (int j = 0; j < values.length(); j++) {
                        all |= same(have, values.get(j));
                    }
                } else {
                    throw new IllegalArgumentException("Invalid domain operator " + operator);
                }
            }
            if (all) {
                found.add(record);
            }
        }
        return found;
    }

    private List<JSONObject> where(String model, Object... terms) throws JSONException {
        JSONArray domain = new JSONArray();
        for (int i = 0; i < terms.length; i += 3) {
            domain.put(new JSONArray().put(terms[i]).put(terms[i + 1]).put(terms[i + 2]));
        }
        return matching(model, domain);
    }

    /** The stored value, else the model's default, else false; a many2one gives its id. */
    private Object value(String model, JSONObject record, String field) {
        Object value = record.has(field) ? record.opt(field) : section(defaults, model).opt(field);
        if (value instanceof JSONArray) {
            value = ((JSONArray) value).opt(0);
        }
        return value == null ? false : value;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** A record as read answers it: the fields asked for (all when none), many2one as [id, name]. */
    private JSONObject render(String model, JSONObject record, JSONArray fields) throws JSONException {
        JSONObject base = section(defaults, model);
        Set<String> names = new LinkedHashSet<>();
        if (fields == null || fields.length() == 0) {
            for (Iterator<String> keys = base.keys(); keys.hasNext(); ) {
                names.add(keys.next());
            }
            for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                names.add(keys.next());
            }
        } else {
            for (int i = 0; i < fields.length(); i++) {
                names.add(fields.getString(i));
            }
        }
        JSONObject row = new JSONObject().put("id", record.get("id"));
        for (String name : names) {
            Object value = record.has(name) ? record.get(name) : base.has(name) ? base.get(name) : false;
            String coModel = section(many2one, model).optString(name, null);
            if (coModel != null && value instanceof Number) {
                JSONObject target = table(coModel).get(((Number) value).intValue());
                value = new JSONArray().put(value)
                        .put(target == null ? false : target.opt(recName.optString(coModel, "name")));
            }
            row.put(name, value);
        }
        return row;
    }

    private int create(String model, JSONObject values) throws JSONException {
        TreeMap<Integer, JSONObject> table = table(model);
        int id = table.isEmpty() ? 1 : table.lastKey() + 1;
        JSONObject record = new JSONObject().put("id", id);
        table.put(id, record);
        write(model, record, values);
        return id;
    }

    private void write(String model, JSONObject record, JSONObject values) throws JSONException {
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String name = keys.next();
            Object value = values.get(name);
            JSONArray lines = section(one2many, model).optJSONArray(name);
            if (lines != null) {
                writeLines(lines.getString(0), lines.getString(1), record.getInt("id"), value);
                continue;
            }
            if (section(many2one, model).has(name)) {
                value = idOf(value);
            }
            record.put(name, value);
        }
        if (model.equals("driver.break")) {
            // the break's start and end time are the server's, set when break_type turns in / out
            String stamp = "in".equals(record.opt("break_type")) ? "inbreak_timestamp"
                    : "out".equals(record.opt("break_type")) ? "outbreak_timestamp" : null;
            if (stamp != null && !record.has(stamp)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                record.put(stamp, format.format(new Date()));
            }
        }
    }

    /** A many2one value given as an id, a numeric text or [id, name]; anything else is false. */
    private static Object idOf(Object value) {
        if (value instanceof JSONArray) {
            value = ((JSONArray) value).opt(0);
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = String.valueOf(value).trim();
        return text.matches("\\d+") ? Integer.valueOf(text) : (Object) false;
    }

    /**
     * One2many commands (a list, or its JSON text): [0, 0, values] adds a line, [1, id, values] writes one
     * (id 0 names no record, so, as with Odoo's browse(0), nothing is written).
     */
    private void writeLines(String lineModel, String inverse, int parentId, Object commands) throws JSONException {
        JSONArray list = commands instanceof JSONArray ? (JSONArray) commands : new JSONArray(String.valueOf(commands));
        for (int i = 0; i < list.length(); i++) {
            JSONArray command = list.getJSONArray(i);
            JSONObject values = command.getJSONObject(2);
            // Odoo defines one2many commands 0 through 6, covering delete, unlink, link, clear and
            // set as well. Only 0 and 1 are handled here; any other command raises an error, or
            // fails earlier when it has no values object at index 2.
            if (command.getInt(0) == 0) {
                create(lineModel, new JSONObject(values.toString()).put(inverse, parentId));
            } else if (command.getInt(0) == 1) {
                if (command.getInt(1) != 0) {
                    write(lineModel, record(lineModel, command.getInt(1)), values);
                }
            } else {
                throw new IllegalArgumentException("Unsupported one2many command " + command);
            }
        }
    }

    private Object serverMethod(String model, String method, JSONObject arg) throws JSONException {
        switch (model + "." + method) {
            case "res.users.getUserType":
                return userType(userOf(arg));
            case "drivers.menu.DriverDashboard":
                return driverDashboard(driverOf(userOf(arg)), "assigned_driver");
            case "res.users.SubContractorDriverDashboard":
                return driverDashboard(driverOf(userOf(arg)), "assigned_party_driver");
            case "drivers.menu.DriverProfile":
                return render("drivers.menu", driverOf(userOf(arg)), null);
            case "res.users.SubContractorProfile":
                return render("service.providers", providerOf(userOf(arg)), null);
            case "res.users.SubContractorDashboard":
                return providerDashboard(providerOf(userOf(arg)).getInt("id"));
            case "res.users.SubContractorFreeDrivers":
                return contacts(providerOf(userOf(arg)).getInt("id"), "!=");
            case "res.users.SubContractorEngagedDrivers":
                return contacts(providerOf(userOf(arg)).getInt("id"), "=");
            case "res.users.SubContractorDrivers":
                return contacts(providerOf(userOf(arg)).getInt("id"), null);
            case "res.users.DelegateTask":
                JSONObject job = record("claimed.service", arg.getInt("job_id"));
                JSONObject driver = record("drivers.menu", arg.getInt("assigning_to"));
                Object party = value("claimed.service", job, "assigned_party");
                if (Boolean.FALSE.equals(party) || !same(party, value("drivers.menu", driver, "assigned_party"))) {
                    return new JSONObject().put("Error", "Job " + job.opt("name") + " is not with the driver's provider.");
                }
                job.put("assigned_party_driver", driver.getInt("id"));
                return new JSONObject().put("Success", "Job " + job.opt("name") + " delegated to " + driver.opt("name") + ".");
            case "imc.clients.Vehicledetails_plate":
                JSONArray vehicles = new JSONArray();
                for (JSONObject vehicle : table("imc.clients").values()) {
                    if (vehicle.optString("vehicle_plate_no").trim().equalsIgnoreCase(arg.optString("plate_no").trim())) {
                        vehicles.put(render("imc.clients", vehicle, null));
                    }
                }
                return new JSONObject().put("vehicles", vehicles);
            default:
                throw new IllegalArgumentException("The method '" + method + "' does not exist on the model '" + model + "'");
        }
    }

    /** The user id of {"driver_id": uid} or {"driver_id": [uid]}. */
    private static int userOf(JSONObject arg) throws JSONException {
        JSONArray ids = arg.optJSONArray("driver_id");
        return ids != null ? ids.getInt(0) : arg.getInt("driver_id");
    }

    private JSONObject driverOf(int uid) throws JSONException {
        return only(where("drivers.menu", "related_user", "=", uid), "driver of user " + uid);
    }

    private JSONObject providerOf(int uid) throws JSONException {
        return only(where("service.providers", "user_id", "=", uid), "service provider of user " + uid);
    }

    private static JSONObject only(List<JSONObject> found, String what) {
        if (found.isEmpty()) {
            throw new IllegalArgumentException("No " + what);
        }
        return found.get(0);
    }

    /** A sub-contractor's user owns a service provider; a driver whose record names one is its driver. */
    private JSONObject userType(int uid) throws JSONException {
        List<JSONObject> providers = where("service.providers", "user_id", "=", uid);
        List<JSONObject> drivers = where("drivers.menu", "related_user", "=", uid);
        boolean provider = !providers.isEmpty();
        JSONObject driver = provider || drivers.isEmpty() ? null : drivers.get(0);
        boolean subDriver = driver != null && !Boolean.FALSE.equals(value("drivers.menu", driver, "assigned_party"));
        return new JSONObject().put("is_sub_contractor", provider)
                .put("is_driver", driver != null && !subDriver).put("is_sub_contractor_driver", subDriver)
                .put("sub_cont_id", provider ? providers.get(0).get("id") : false)
                .put("sub_cont_drv_id", subDriver ? driver.get("id") : false);
    }

    /** Counts of the driver's jobs by the states of the app's lists (active, history, later). */
    private JSONObject driverDashboard(JSONObject driver, String field) throws JSONException {
        int id = driver.getInt("id");
        return new JSONObject()
                .put("active_jobs", where("claimed.service", field, "=", id, "state", "in", new JSONArray(ACTIVE)).size())
                .put("completed_jobs", where("claimed.service", field, "=", id, "state", "=", "feedback").size())
                .put("future_jobs", where("claimed.service", field, "=", id, "state", "=", "dispatched").size())
                .put("garages", table("garages.menu").size());
    }

    private JSONObject providerDashboard(int provider) throws JSONException {
        List<String> assigned = new ArrayList<>(ACTIVE);
        assigned.add("dispatched");
        return new JSONObject()
                .put("total_assigned_jobs", where("claimed.service", "assigned_party", "=", provider,
                        "state", "in", new JSONArray(assigned)).size())
                .put("free_drivers", contacts(provider, "!=").length())
                .put("engaged_drivers", contacts(provider, "=").length());
    }

    /** The provider's drivers as {id, name, contact_no}: engaged ("="), free ("!=") or all (null). */
    private JSONArray contacts(int provider, String engaged) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject driver : engaged == null ? where("drivers.menu", "assigned_party", "=", provider)
                : where("drivers.menu", "assigned_party", "=", provider, "status", engaged, "engaged")) {
            list.put(new JSONObject().put("id", driver.get("id")).put("name", driver.opt("name"))
                    .put("contact_no", driver.opt("contact_no")));
        }
        return list;
    }
}
