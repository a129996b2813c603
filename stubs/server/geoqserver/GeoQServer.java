// Stand-in for the GeoQ server (the SDK's cloud back end): logins, tokens and one in-memory store per service area, on 127.0.0.1.
package geoqserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers {@code /1.0/json/auth}, {@code /1.0/json/auth/user} and
 * {@code /1.0/json/exec/{api}/{service}[/{id}][/upload]} as the SDK sends them. The area of a service
 * is its name without the last segment (soa.api.group), the operation is the last segment (join).
 * Every reply is HTTP 200 with the JSON envelope the services parse.
 */
public class GeoQServer {

    /** The only application the server knows: every login must send this apikey. */
    public static final String APIKEY = "geoq-apikey";

    /** The secret key of that application (application login). */
    public static final String SECRETKEY = "geoq-secretkey";

    private static final String USER = "soa.api.user";

    private static final String LOCATION = "soa.api.user.location";

    /** Request names of the user services and the Account fields they fill. */
    private static final Map<String, String> ACCOUNT_FIELDS = new HashMap<String, String>();

    static {
        ACCOUNT_FIELDS.put("username", "userName");
        ACCOUNT_FIELDS.put("platform", "mobilePlatform");
        ACCOUNT_FIELDS.put("device", "mobileDevice");
        ACCOUNT_FIELDS.put("version", "mobileVersion");
        ACCOUNT_FIELDS.put("deviceId", "mobileDeviceId");
        ACCOUNT_FIELDS.put("notificationsToken", "mobileToken");
    }

    private final HttpServer server;

    private final Gson gson = new Gson();

    /** token to account id (null for application and anonymous sessions without an account) */
    private final Map<String, String> sessions = new HashMap<String, String>();

    /** area to (resource id to record) */
    private final Map<String, Map<String, JsonObject>> store = new HashMap<String, Map<String, JsonObject>>();

    /** ticket of an asynchronous or scheduled call to its state */
    private final Map<String, JsonObject> batches = new HashMap<String, JsonObject>();

    /** password-lost ticket to account id */
    private final Map<String, String> passwordTickets = new HashMap<String, String>();

    private int lastId = 0;

    private GeoQServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/1.0/json/", this::handle);
    }

    public static GeoQServer start() throws IOException {
        GeoQServer geoQServer = new GeoQServer();
        geoQServer.server.start();
        return geoQServer;
    }

    /** The environment for GeoQSDK.setEnvironment(url[, connection]); the SDK adds "/1.0/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath().substring("/1.0/json/".length());
        boolean upload = path.endsWith("/upload");
        // GET services send their params in the query, POST services in a form body.
        Map<String, String> params = new LinkedHashMap<String, String>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        if (!upload) {
            decode(new String(body, StandardCharsets.UTF_8), params);
        }
        JsonObject reply;
        try {
            if (path.equals("auth") || path.equals("auth/user")) {
                reply = login(path, params);
            } else if (path.startsWith("exec/")) {
                reply = exec(exchange.getRequestMethod(), exchange.getRequestHeaders(), path, upload, params, body);
            } else {
                reply = error("1000", "unknown url " + path);
            }
        } catch (RuntimeException e) {
            reply = error("1000", e.toString());
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static void decode(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // logins
    // ---------------------------------------------------------------------------------------------

    /**
     * Application: apikey + secretkey. User: user (user name or email) + password. Device:
     * refreshToken. Anonymous: apikey only. Each issues a new token.
     */
    private JsonObject login(String path, Map<String, String> params) {
        if (!APIKEY.equals(params.get("apikey"))) {
            return error("1004", "unknown apikey");
        }
        String account = null;
        if (path.equals("auth")) {
            if (!SECRETKEY.equals(params.get("secretkey"))) {
                return error("1004", "wrong secretkey");
            }
        } else if (params.containsKey("refreshToken")) {
            account = findAccount("refreshToken", params.get("refreshToken"), null);
            if (account == null) {
                return error("1004", "unknown refresh token");
            }
        } else if (params.containsKey("user")) {
            account = findAccount("userName", params.get("user"), params.get("password"));
            if (account == null) {
                account = findAccount("email", params.get("user"), params.get("password"));
            }
            if (account == null) {
                return error("1004", "wrong user or password");
            }
        }
        JsonObject authenticate = new JsonObject();
        authenticate.addProperty("token", newToken(account));
        authenticate.addProperty("serializerClass", "json");
        authenticate.addProperty("resourceId", account);
        JsonObject reply = envelope("OK", "0", "", null);
        reply.addProperty("type", "AUTHENTICATION");
        reply.add("authenticate", authenticate);
        return reply;
    }

    /** Id of the account whose field equals value (and whose password equals password, if given). */
    private String findAccount(String field, String value, String password) {
        for (JsonObject account : area(USER).values()) {
            if (equal(account, field, value) && (password == null || equal(account, "password", password))) {
                return text(account, "resourceId");
            }
        }
        return null;
    }

    private String newToken(String account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return token;
    }

    // ---------------------------------------------------------------------------------------------
    // services
    // ---------------------------------------------------------------------------------------------

    /**
     * Checks the token (1006 when missing or unknown) and the method: reads come by GET, writes
     * (create, update, delete, join, send...) by POST. A call with the header async: true is run
     * at once and its outcome kept under a ticket; one with a scheduled cron is only kept. Both
     * are answered with the ticket, which scheduler.info-async reads.
     */
    private JsonObject exec(String method, Headers headers, String path, boolean upload, Map<String, String> params, byte[] body) {
        String token = headers.getFirst("token");
        if (token == null || !sessions.containsKey(token)) {
            return error("1006", "unknown or expired token");
        }
        // exec/{api}/{service}[/{id}][/upload]
        String[] parts = path.split("/", 4);
        String service = parts[2];
        String id = parts.length > 3 ? parts[3] : null;
        if (upload) {
            id = id.equals("upload") ? null : id.substring(0, id.length() - "/upload".length());
        }
        String area = service.substring(0, service.lastIndexOf('.'));
        String operation = service.substring(service.lastIndexOf('.') + 1);
        if (operation.matches("active-profile|apply|count.*|find.*|get-file|heat-geohashes|info.*|list.*|login-app|nearby|subscription|tracking-info")
                != method.equals("GET")) {
            return error("1000", method + " not allowed for " + service);
        }
        JsonObject record = record(area, params);
        if (upload) {
            record.addProperty("content", new String(body, StandardCharsets.UTF_8));
        }
        String scheduled = headers.getFirst("scheduled");
        if (!"true".equals(headers.getFirst("async")) && scheduled == null) {
            return run(area, operation, id, token, params, record);
        }
        String ticket = "ticket-" + (++lastId);
        JsonObject batch = new JsonObject();
        batch.addProperty("ticket", ticket);
        batch.addProperty("service", service);
        if (scheduled != null) {
            batch.addProperty("status", "SCHEDULED");
            batch.addProperty("scheduled", scheduled);
            batch.addProperty("timezone", headers.getFirst("timezone"));
        } else {
            JsonObject outcome = run(area, operation, id, token, params, record);
            batch.addProperty("status", "DONE");
            batch.addProperty("response", text(outcome, "response"));
            batch.addProperty("messageCode", text(outcome, "messageCode"));
            batch.addProperty("message", text(outcome, "message"));
            batch.add("result", outcome.get("data"));
        }
        batches.put(ticket, batch);
        JsonObject reply = ok(null);
        reply.addProperty("ticket", ticket);
        return reply;
    }

    private JsonObject run(String area, String operation, String id, String token, Map<String, String> params, JsonObject record) {
        String account = sessions.get(token);
        switch (operation) {
            case "create":
            case "create-anonymous":
                if (area.equals(USER)) {
                    return createAccount(operation, token, record);
                }
                return ok(render(area, create(area, record, account)));
            case "create-folder":
            case "upload-file":
            case "send":
            case "send-form":
                return ok(render(area, create(area, record, account)));
            case "info":
            case "get-file":
                JsonObject found = area(area).get(id);
                return found == null ? error("1004", "unknown " + id) : ok(render(area, found));
            case "active-profile":
                // the caller's own location record; its extra carries the tracking profile
                found = area(LOCATION).get(account);
                return ok(found == null ? new JsonObject() : found);
            case "update":
            case "update-location":
            case "update-location-fast":
            case "update-location-bulk":
            case "update-bulk":
            case "notify-device":
            case "add-properties-file":
                return update(area, id == null ? account : id, record);
            case "delete":
            case "delete-file":
                return area(area).remove(id) == null ? error("1004", "unknown " + id) : ok(resourceIds(id));
            case "delete-list":
                JsonArray deleted = new JsonArray();
                for (Iterator<JsonObject> it = area(area).values().iterator(); it.hasNext(); ) {
                    JsonObject each = it.next();
                    if (account != null && account.equals(text(each, "owner"))) {
                        deleted.add(resourceId(text(each, "resourceId")));
                        it.remove();
                    }
                }
                return ok(deleted);
            case "join":
            case "subscribe":
            case "leave":
            case "unsubscribe":
                return membership(area, operation, id, params.containsKey("id") ? params.get("id") : account);
            case "list":
            case "find":
            case "find-username":
            case "find-groupname":
            case "find-placename":
            case "find-name":
            case "find-source":
            case "find-target":
            case "list-in-group":
            case "subscription":
            case "nearby":
                if (operation.equals("subscription") && !params.containsKey("id")) {
                    params.put("id", account);
                }
                return page(query(area, operation, params), params);
            case "count":
            case "count-events":
            case "count-source":
            case "count-target":
                JsonObject count = new JsonObject();
                count.addProperty("totalItems", String.valueOf(query(area, operation, params).size()));
                return ok(count);
            case "password-lost":
                return passwordLost(params);
            case "password-change":
                String owner = passwordTickets.remove(params.get("ticket"));
                if (owner == null || area(USER).get(owner) == null) {
                    return error("1004", "unknown ticket");
                }
                area(USER).get(owner).addProperty("password", params.get("password"));
                return ok(resourceIds(owner));
            case "apply":
                return apply(params);
            case "info-async":
                found = batches.get(params.get("ticket"));
                return found == null ? error("1004", "unknown ticket") : ok(found);
            default:
                return error("1000", "unknown service " + area + "." + operation);
        }
    }

    /** The request parameters as a record: Account field names in the user area, extra/events as lists. */
    private JsonObject record(String area, Map<String, String> params) {
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> param : params.entrySet()) {
            String name = field(area, param.getKey());
            String value = param.getValue();
            if (name.equals("extra") || name.equals("events")) {
                JsonElement list = value.trim().startsWith("[") ? JsonParser.parseString(value) : new JsonArray();
                if (name.equals("extra") && !value.trim().startsWith("[")) {
                    JsonObject extra = new JsonObject();
                    extra.addProperty("name", "extra");
                    extra.addProperty("value", value);
                    list.getAsJsonArray().add(extra);
                }
                record.add(name, list);
            } else {
                record.addProperty(name, value);
            }
        }
        return record;
    }

    private static String field(String area, String param) {
        return area.equals(USER) && ACCOUNT_FIELDS.containsKey(param) ? ACCOUNT_FIELDS.get(param) : param;
    }

    private JsonObject create(String area, JsonObject record, String account) {
        String id = area.substring(area.lastIndexOf('.') + 1) + "-" + (++lastId);
        record.addProperty("resourceId", id);
        record.addProperty("owner", account);
        area(area).put(id, record);
        return record;
    }

    /**
     * user.create / user.create-anonymous: a new account with a token and a refresh token. A device
     * already registered answers WARNING with its refresh token as ticket; a taken user name ERROR
     * 1005. A session without account that registers a device becomes that account's session (the
     * SDK goes on with the anonymous token after create-anonymous).
     */
    private JsonObject createAccount(String operation, String token, JsonObject record) {
        for (JsonObject account : area(USER).values()) {
            if (operation.equals("create-anonymous") && record.has("mobileDeviceId")
                    && equal(account, "mobileDeviceId", text(record, "mobileDeviceId"))) {
                JsonObject warning = envelope("WARNING", "0", "device already registered", render(USER, account));
                warning.addProperty("ticket", text(account, "refreshToken"));
                return warning;
            }
            if (record.has("userName") && equal(account, "userName", text(record, "userName"))) {
                return error("1005", "user name already exists");
            }
        }
        String id = text(create(USER, record, null), "resourceId");
        record.addProperty("refreshToken", UUID.randomUUID().toString());
        if (operation.equals("create-anonymous") && sessions.get(token) == null) {
            sessions.put(token, id);
        }
        JsonObject data = render(USER, record);
        data.addProperty("token", newToken(id));
        data.addProperty("refreshToken", text(record, "refreshToken"));
        return ok(data);
    }

    /**
     * Merges the parameters into the record. Location records (one per account) are created on the
     * first update and get the server time when no timestamp is sent. layer.update also moves
     * places in (addPlacesIds) and out (deletePlacesIds) of the layer.
     */
    private JsonObject update(String area, String id, JsonObject record) {
        JsonObject stored = area(area).get(id);
        if (id == null || (stored == null && !area.equals(LOCATION))) {
            return error("1004", "unknown " + id);
        }
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("resourceId", id);
            area(LOCATION).put(id, stored);
        }
        if (area.equals(LOCATION) && !record.has("timestamp")) {
            record.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        }
        for (String links : new String[] {"addPlacesIds", "deletePlacesIds"}) {
            JsonElement placeIds = record.remove(links);
            for (String placeId : placeIds == null ? new String[0] : placeIds.getAsString().split("[\\s,\\[\\]\"]+")) {
                JsonObject place = area("soa.api.place").get(placeId);
                if (place != null && links.equals("addPlacesIds")) {
                    place.addProperty("layerId", id);
                } else if (place != null && equal(place, "layerId", id)) {
                    place.remove("layerId");
                }
            }
        }
        for (Map.Entry<String, JsonElement> entry : record.entrySet()) {
            stored.add(entry.getKey(), entry.getValue());
        }
        return ok(resourceIds(id));
    }

    /** join/subscribe and leave/unsubscribe: the member (id, or the caller's account) of the resource in the path. */
    private JsonObject membership(String area, String operation, String id, String member) {
        JsonObject stored = area(area).get(id);
        if (stored == null || member == null) {
            return error("1004", stored == null ? "unknown " + id : "no account to join");
        }
        if (!stored.has("members")) {
            stored.add("members", new JsonArray());
        }
        JsonArray members = stored.getAsJsonArray("members");
        members.remove(new JsonPrimitive(member));
        if (operation.equals("join") || operation.equals("subscribe")) {
            members.add(member);
        }
        return ok(resourceIds(id));
    }

    /**
     * Records of the area that match every parameter: items/offset page, name is a substring in
     * the find services, id a member (subscription), accounts a comma list of ids (user.list),
     * groupId a group holding the account (user.list-in-group), latitude/longitude/distance a
     * circle in metres (nearby; users are answered as Device objects from their last location);
     * any other parameter must equal the field of that name.
     */
    private List<JsonObject> query(String area, String operation, Map<String, String> params) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject stored : area(area).values()) {
            JsonObject record = render(area, stored);
            JsonObject position = record;
            if (operation.equals("nearby") && area.equals(USER)) {
                position = area(LOCATION).get(text(record, "resourceId"));
                if (position == null) {
                    continue;
                }
                record = device(record, position);
            }
            if (matches(area, operation, stored, params) && (!operation.equals("nearby") || near(position, params))) {
                found.add(record);
            }
        }
        return found;
    }

    private boolean matches(String area, String operation, JsonObject record, Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            String value = param.getValue();
            boolean match;
            switch (param.getKey()) {
                case "items":
                case "offset":
                case "latitude":
                case "longitude":
                case "distance":
                    continue;
                case "id":
                    match = value != null && isMember(record, value);
                    break;
                case "accounts":
                    match = Arrays.asList(value.split("\\s*,\\s*")).contains(text(record, "resourceId"));
                    break;
                case "groupId":
                    JsonObject group = area("soa.api.group").get(value);
                    match = group != null && isMember(group, text(record, "resourceId"));
                    break;
                case "name":
                    String name = text(record, area.equals(USER) ? "userName" : "name");
                    match = name != null && (operation.startsWith("find") ? name.toLowerCase().contains(value.toLowerCase()) : name.equals(value));
                    break;
                default:
                    match = equal(record, field(area, param.getKey()), value);
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private static boolean isMember(JsonObject record, String member) {
        return record.has("members") && record.getAsJsonArray("members").contains(new JsonPrimitive(member));
    }

    private static boolean near(JsonObject position, Map<String, String> params) {
        if (!position.has("latitude") || !position.has("longitude")) {
            return false;
        }
        double latitude1 = Math.toRadians(Double.parseDouble(text(position, "latitude")));
        double latitude2 = Math.toRadians(Double.parseDouble(params.get("latitude")));
        double longitudes = Math.toRadians(Double.parseDouble(text(position, "longitude")) - Double.parseDouble(params.get("longitude")));
        double haversine = Math.pow(Math.sin((latitude2 - latitude1) / 2), 2)
                + Math.cos(latitude1) * Math.cos(latitude2) * Math.pow(Math.sin(longitudes / 2), 2);
        double metres = 2 * 6371000 * Math.asin(Math.sqrt(haversine));
        return metres <= Double.parseDouble(params.get("distance"));
    }

    /** A user.nearby result: soa.api.user.Device built from the account and its last location. */
    private static JsonObject device(JsonObject account, JsonObject location) {
        JsonObject device = new JsonObject();
        device.add("account", account);
        device.add("location", location);
        try {
            device.addProperty("lastUpdateTimestamp", Long.parseLong(text(location, "timestamp")));
        } catch (NumberFormatException e) {
            // a timestamp that is not in milliseconds is left out
        }
        return device;
    }

    /** The list from offset, at most items long, with its paging. */
    private JsonObject page(List<JsonObject> found, Map<String, String> params) {
        int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
        int items = params.containsKey("items") ? Integer.parseInt(params.get("items")) : found.size();
        JsonArray data = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + items; i++) {
            data.add(found.get(i));
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("items", String.valueOf(data.size()));
        paging.addProperty("totalItems", String.valueOf(found.size()));
        paging.addProperty("offset", String.valueOf(offset));
        JsonObject reply = ok(data);
        reply.add("paging", paging);
        return reply;
    }

    /** Issues a ticket for the account with that email or user name; password-change takes it back. */
    private JsonObject passwordLost(Map<String, String> params) {
        String account = params.containsKey("email") ? findAccount("email", params.get("email"), null) : null;
        if (account == null && params.containsKey("username")) {
            account = findAccount("userName", params.get("username"), null);
        }
        if (account == null) {
            return error("1004", "unknown user");
        }
        String ticket = UUID.randomUUID().toString();
        passwordTickets.put(ticket, account);
        JsonObject reply = ok(resourceIds(account));
        reply.addProperty("ticket", ticket);
        return reply;
    }

    /**
     * template.apply: the uploaded content of the template with that name (and type/subType when
     * sent), each ${variable} replaced by its value from the JSON object in variables.
     */
    private JsonObject apply(Map<String, String> params) {
        Map<String, String> filter = new HashMap<String, String>(params);
        filter.remove("appname");
        JsonElement variables = JsonParser.parseString(String.valueOf(filter.remove("variables")));
        List<JsonObject> found = query("soa.api.template", "apply", filter);
        if (found.isEmpty()) {
            return error("1004", "unknown template " + params.get("name"));
        }
        String value = found.get(0).has("content") ? text(found.get(0), "content") : "";
        if (variables.isJsonObject()) {
            for (Map.Entry<String, JsonElement> variable : variables.getAsJsonObject().entrySet()) {
                value = value.replace("${" + variable.getKey() + "}", variable.getValue().getAsString());
            }
        }
        JsonObject applied = new JsonObject();
        applied.addProperty("resourceId", text(found.get(0), "resourceId"));
        applied.addProperty("value", value);
        return ok(applied);
    }

    // ---------------------------------------------------------------------------------------------
    // helpers
    // ---------------------------------------------------------------------------------------------

    private Map<String, JsonObject> area(String name) {
        if (!store.containsKey(name)) {
            store.put(name, new LinkedHashMap<String, JsonObject>());
        }
        return store.get(name);
    }

    /** A copy to send; accounts go without their password and refresh token. */
    private static JsonObject render(String area, JsonObject record) {
        JsonObject copy = record.deepCopy();
        if (area.equals(USER)) {
            copy.remove("password");
            copy.remove("refreshToken");
        }
        return copy;
    }

    private static String text(JsonObject record, String field) {
        JsonElement value = record.get(field);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static boolean equal(JsonObject record, String field, String value) {
        return value != null && value.equals(text(record, field));
    }

    private static JsonObject resourceId(String id) {
        JsonObject resourceId = new JsonObject();
        resourceId.addProperty("resourceId", id);
        return resourceId;
    }

    private static JsonArray resourceIds(String id) {
        JsonArray ids = new JsonArray();
        ids.add(resourceId(id));
        return ids;
    }

    private static JsonObject envelope(String response, String code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", response);
        reply.addProperty("messageCode", code);
        reply.addProperty("message", message);
        reply.addProperty("type", "EXECUTION");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject ok(JsonElement data) {
        return envelope("OK", "0", "", data);
    }

    private static JsonObject error(String code, String message) {
        return envelope("ERROR", code, message, null);
    }
}
