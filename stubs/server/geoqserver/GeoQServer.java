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
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers {@code /1.0/json/auth}, {@code /1.0/json/auth/user} and
 * {@code /1.0/json/exec/{api}/{service}[/{id}][/upload]} as the SDK sends them. The area of a service
 * is its name without the last segment (soa.api.group), the operation is the last segment (join).
 * Every reply is HTTP 200 with the JSON envelope the services parse.
 */
public class GeoQServer {

    /** An application the server knows: every login must send this apikey or APP_APIKEY. */
    public static final String APIKEY = "geoq-apikey";

    /** The Blu Radio app's apikey; initDevice names the app's connection "YOUR_GEOQ_APP_KEY" after it. */
    public static final String APP_APIKEY = "YOUR_GEOQ_APP_KEY";

    /** The secret key of both applications (application login). */
    public static final String SECRETKEY = "geoq-secretkey";

    private static final String USER = "soa.api.user";

    private static final String LOCATION = "soa.api.user.location";

    private static final String PLACE = "soa.api.place";

    private static final String STORAGE = "soa.api.storage";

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

    /** account id to every position its location updates sent, oldest first (for heat-geohashes) */
    private final Map<String, List<JsonObject>> tracks = new HashMap<String, List<JsonObject>>();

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
        if (!APIKEY.equals(params.get("apikey")) && !APP_APIKEY.equals(params.get("apikey"))) {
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
        if (id == null && operation.matches("get-file|delete-file")) {
            // no id: the node at appname and path
            JsonObject node = node(params.get("appname"), params.get("path"));
            id = node == null ? params.get("path") : text(node, "resourceId");
        }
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
                return ok(render(area, create(area, record, account)));
            case "send-form":
            case "deploy":
                return ok(resourceIds(text(create(area, record, account), "resourceId")));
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
                return update(area, id == null ? account : id, record);
            case "add-properties-file":
                // the properties (extra) of the node at path, which is made when missing
                found = node(params.get("appname"), params.get("path"));
                return found == null ? ok(resourceIds(text(create(area, record, account), "resourceId"))) : update(area, text(found, "resourceId"), record);
            case "add-file-to-folder":
                // a copy of the file at fromPath, under the same name in the folder toPath
                found = node(params.get("appname"), params.get("fromPath"));
                if (found == null) {
                    return error("1004", "unknown " + params.get("fromPath"));
                }
                JsonObject copy = found.deepCopy();
                copy.addProperty("path", params.get("toPath") + "/" + params.get("fromPath").substring(params.get("fromPath").lastIndexOf('/') + 1));
                return ok(resourceIds(text(create(area, copy, account), "resourceId")));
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
                if (area.equals(STORAGE)) {
                    return ok(tree(params.get("appname"), params.containsKey("path") ? params.get("path").replaceAll("/+$", "") : ""));
                }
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
            case "heat-geohashes":
                return heat(tracks.containsKey(id) ? tracks.get(id) : new ArrayList<JsonObject>(), params);
            case "find-geocells":
                return geocells(params);
            case "generate-kml":
                return kml(id, account);
            case "apply":
                return apply(params);
            case "login-app":
                // the account with that user name and password, and a new session of it
                String user = findAccount("userName", params.get("username"), params.get("password"));
                if (user == null) {
                    return error("1004", "wrong user or password");
                }
                JsonArray extras = new JsonArray();
                extras.add(extra("resourceId", user));
                extras.add(extra("token", newToken(user)));
                return ok(extras);
            case "info-app":
                // the app's parameters: the properties of its storage nodes
                JsonArray parameters = new JsonArray();
                for (JsonObject node : area(STORAGE).values()) {
                    if (equal(node, "appname", params.get("appname")) && node.has("extra")) {
                        parameters.addAll(node.getAsJsonArray("extra"));
                    }
                }
                return ok(parameters);
            case "find-location":
            case "find-postal-code":
                // places with location in their name (find-location) or that postalCode extra; countryCode is an extra too
                if (params.containsKey("location")) {
                    params.put("name", params.remove("location"));
                }
                return page(query(PLACE, operation, params), params);
            case "find-location-cell":
                // the place with the extras mcc, net, area and cell of a mobile cell
                List<JsonObject> cells = query(PLACE, operation, params);
                return cells.isEmpty() ? error("1004", "unknown cell") : ok(cells.get(0));
            case "tracking-info":
                // the point, with the id of the place whose circle (radius in metres) holds it
                JsonObject info = new JsonObject();
                info.addProperty("latitude", params.get("latitude"));
                info.addProperty("longitude", params.get("longitude"));
                for (JsonObject place : area(PLACE).values()) {
                    params.put("distance", place.has("radius") ? text(place, "radius") : "0");
                    if (near(place, params)) {
                        info.addProperty("resourceId", text(place, "resourceId"));
                    }
                }
                return ok(info);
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
     * first update; each position sent gets the server time when it has no timestamp and is added
     * to the account's track. layer.update also moves places in (addPlacesIds) and out
     * (deletePlacesIds) of the layer.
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
        // the bulk updates send their positions, oldest first, as a JSON array in updates (the last one stays)
        JsonArray positions = new JsonArray();
        positions.add(record);
        JsonElement updates = area.equals(LOCATION) ? record.remove("updates") : null;
        if (updates != null) {
            positions.addAll(JsonParser.parseString(updates.getAsString()).getAsJsonArray());
        }
        for (JsonElement each : positions) {
            JsonObject position = each.getAsJsonObject();
            if (area.equals(LOCATION) && !position.has("timestamp")) {
                position.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            }
            if (area.equals(LOCATION) && position.has("latitude")) {
                tracks.computeIfAbsent(id, account -> new ArrayList<JsonObject>()).add(position);
            }
            for (Map.Entry<String, JsonElement> entry : position.entrySet()) {
                stored.add(entry.getKey(), entry.getValue());
            }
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
     * any other parameter must equal the field of that name or be an extra {name, value} of the record.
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
                    match = equal(record, field(area, param.getKey()), value) || hasExtra(record, param.getKey(), value);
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

    private static boolean hasExtra(JsonObject record, String name, String value) {
        return record.has("extra") && record.getAsJsonArray("extra").contains(extra(name, value));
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
     * user.heat-geohashes: the positions of that year and month (1-12, UTC) as geohashes of 7
     * characters, most frequent first, split into morning (6 to 14 h), afternoon (14 to 22 h) and
     * night. The positions are not kept per app, so app selects nothing.
     */
    private static JsonObject heat(List<JsonObject> track, Map<String, String> params) {
        List<Map<String, Integer>> ranges = new ArrayList<Map<String, Integer>>();
        for (int i = 0; i < 3; i++) {
            ranges.add(new LinkedHashMap<String, Integer>());
        }
        for (JsonObject position : track) {
            if (!text(position, "timestamp").matches("\\d+")) {
                continue;
            }
            ZonedDateTime time = Instant.ofEpochMilli(Long.parseLong(text(position, "timestamp"))).atZone(ZoneOffset.UTC);
            if (time.getYear() == Integer.parseInt(params.get("year")) && time.getMonthValue() == Integer.parseInt(params.get("month"))) {
                int range = time.getHour() < 6 || time.getHour() >= 22 ? 2 : time.getHour() < 14 ? 0 : 1;
                ranges.get(range).merge(geohash(position, 7), 1, Integer::sum);
            }
        }
        JsonObject heats = new JsonObject();
        String[] names = {"morningHeats", "afternoonHeats", "nightHeats"};
        for (int i = 0; i < 3; i++) {
            JsonArray geohashes = new JsonArray();
            ranges.get(i).entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(heat -> geohashes.add(heat.getKey()));
            heats.add(names[i], geohashes);
        }
        return ok(heats);
    }

    /**
     * user.location.find-geocells: one GeohashCell per place lying in the geohash cell of depth
     * characters (6 when not sent) around the point, or in its eight neighbours when neighbours is
     * true. The cell carries the place's id, tag, time window and extra (as metadata).
     */
    private JsonObject geocells(Map<String, String> params) {
        int depth = params.containsKey("depth") ? Integer.parseInt(params.get("depth")) : 6;
        // a cell of depth characters spans 5 * depth bits, the odd ones of longitude
        double height = 180 / Math.pow(2, 5 * depth / 2);
        double width = 360 / Math.pow(2, (5 * depth + 1) / 2);
        int reach = "true".equals(params.get("neighbours")) ? 1 : 0;
        Set<String> cells = new HashSet<String>();
        for (int row = -reach; row <= reach; row++) {
            for (int column = -reach; column <= reach; column++) {
                cells.add(geohash(Double.parseDouble(params.get("latitude")) + row * height,
                        Double.parseDouble(params.get("longitude")) + column * width, depth));
            }
        }
        JsonArray found = new JsonArray();
        for (JsonObject place : area("soa.api.place").values()) {
            String cell = place.has("latitude") && place.has("longitude") ? geohash(place, depth) : null;
            if (cells.contains(cell)) {
                JsonObject geocell = resourceId(cell);
                geocell.addProperty("placeId", text(place, "resourceId"));
                for (String field : new String[] {"tag", "events", "timeFrom", "timeTo", "days"}) {
                    geocell.add(field, place.get(field));
                }
                geocell.add("metadata", place.get("extra"));
                found.add(geocell);
            }
        }
        return ok(found);
    }

    /** layer.generate-kml: a KML document of the layer's places, kept as a file of the storage area. */
    private JsonObject kml(String id, String account) {
        JsonObject layer = area("soa.api.layer").get(id);
        if (layer == null) {
            return error("1004", "unknown " + id);
        }
        StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>")
                .append(text(layer, "name")).append("</name>");
        for (JsonObject place : area("soa.api.place").values()) {
            if (equal(place, "layerId", id)) {
                kml.append("<Placemark><name>").append(text(place, "name")).append("</name><Point><coordinates>")
                        .append(text(place, "longitude")).append(',').append(text(place, "latitude")).append("</coordinates></Point></Placemark>");
            }
        }
        JsonObject file = new JsonObject();
        file.addProperty("path", "/" + id + ".kml");
        file.addProperty("fileFolderType", "file");
        file.addProperty("content", kml.append("</Document></kml>").toString());
        return ok(resourceId(text(create("soa.api.storage", file, account), "resourceId")));
    }

    private static String geohash(JsonObject position, int length) {
        return geohash(Double.parseDouble(text(position, "latitude")), Double.parseDouble(text(position, "longitude")), length);
    }

    /** Base 32 geohash: bits halve longitude and latitude in turn, longitude first. */
    private static String geohash(double latitude, double longitude, int length) {
        double[][] ranges = {{-180, 180}, {-90, 90}};
        double[] coordinates = {longitude, latitude};
        StringBuilder geohash = new StringBuilder();
        for (int bit = 0, value = 0; geohash.length() < length; bit++) {
            double[] range = ranges[bit % 2];
            double middle = (range[0] + range[1]) / 2;
            boolean upper = coordinates[bit % 2] >= middle;
            range[upper ? 0 : 1] = middle;
            value = value * 2 + (upper ? 1 : 0);
            if (bit % 5 == 4) {
                geohash.append("0123456789bcdefghjkmnpqrstuvwxyz".charAt(value));
                value = 0;
            }
        }
        return geohash.toString();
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

    /** The storage node of that app at that path. */
    private JsonObject node(String appname, String path) {
        for (JsonObject node : area(STORAGE).values()) {
            if (equal(node, "appname", appname) && equal(node, "path", path)) {
                return node;
            }
        }
        return null;
    }

    /** storage.list: the node at path (a folder of that path if none is stored) with the nodes one level below as children, and so on. */
    private JsonObject tree(String appname, String path) {
        JsonObject node = node(appname, path) == null ? new JsonObject() : node(appname, path).deepCopy();
        node.addProperty("path", path);
        node.addProperty("appname", appname);
        JsonArray children = new JsonArray();
        for (JsonObject each : area(STORAGE).values()) {
            String child = text(each, "path");
            if (equal(each, "appname", appname) && child != null && !child.equals(path)
                    && child.substring(0, Math.max(0, child.lastIndexOf('/'))).equals(path)) {
                children.add(tree(appname, child));
            }
        }
        node.add("children", children);
        return node;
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

    private static JsonObject extra(String name, String value) {
        JsonObject extra = new JsonObject();
        extra.addProperty("name", name);
        extra.addProperty("value", value);
        return extra;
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
