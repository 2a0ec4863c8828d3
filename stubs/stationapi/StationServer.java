// Stand-in for the station web API (RadioUtils.baseUrl + "api/..."), which is not to be had here: a small local HTTP server over stubs/stations.json.
package stationapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves GET api/fmcolumn (filter, group, sort, page), api/addlisten, api/addfav, api/adderror
 * and the placeholder image images/station.png, on 127.0.0.1 and a free port. Counts live in
 * memory only; a new server starts again from the data file.
 */
public final class StationServer {
    private static final String JSON = "application/json; charset=utf-8";
    /** Query column names that the app sends for a field under another name in the data. */
    private static final Map<String, String> ALIASES = Map.of("fm_list_new.id", "new_id",
            "fm_city.city", "fm_city_name", "fm_language.language", "fm_language_name",
            "fm_genre_name", "fm_genre");
    /** Filters that match a whole value, ignoring case. */
    private static final String[] EXACT = {"fm_country_name", "fm_language_name", "fm_state_name",
            "fm_city_name", "fm_genre_name", "fm_id", "fm_genre_id", "fm_city_id", "fm_language_id"};
    private static final Comparator<JSONObject> BY_ID = (a, b) -> compare(a.opt("fm_id"), b.opt("fm_id"));

    private final HttpServer http;
    private final List<JSONObject> stations = new ArrayList<>(); // guarded by this
    private final byte[] image;

    private StationServer(HttpServer http, byte[] image) {
        this.http = http;
        this.image = image;
    }

    public static StationServer start() {
        try {
            JSONArray data = new JSONArray(new String(resource("/stations.json"), StandardCharsets.UTF_8));
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 0);
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "station-server");
                t.setDaemon(true);
                return t;
            });
            StationServer server = new StationServer(http, resource("/station.png"));
            for (int i = 0; i < data.length(); i++) server.stations.add(data.getJSONObject(i));
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("the station server did not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StationServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException(name + " is not on the classpath");
            return in.readAllBytes();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            switch (path) {
                case "/api/fmcolumn": send(exchange, 200, JSON, fmcolumn(query)); break;
                case "/api/addlisten": send(exchange, 200, JSON, increment(query.get("fm_id"), "fm_listen_count")); break;
                case "/api/addfav": send(exchange, 200, JSON, increment(query.get("fm_id"), "fm_fav_count")); break;
                case "/api/adderror": send(exchange, 200, JSON, increment(query.get("fm_id"), "fm_error_count")); break;
                case "/images/station.png": send(exchange, 200, "image/png", image); break;
                default: send(exchange, 404, JSON, error("unknown path " + path));
            }
        } catch (Exception e) {
            send(exchange, 400, JSON, error("bad request: " + e));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("result", "error").put("message", message).toString();
        } catch (Exception e) {
            return "{\"result\":\"error\"}";
        }
    }

    /** The query's parameters, decoded as UTF-8. */
    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (name.isEmpty()) continue;
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String column(String name) {
        name = name == null ? "" : name.trim();
        return ALIASES.getOrDefault(name, name);
    }

    /** The fallback for a missing or empty value, 0 for one that is not a number. */
    private static int number(String value, int fallback) {
        if (value == null || value.trim().isEmpty()) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Numbers compare as numbers, anything else as text ignoring case; a missing value is "". */
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a == null ? "" : a).compareToIgnoreCase(String.valueOf(b == null ? "" : b));
    }

    private static boolean matches(JSONObject station, Map<String, String> query) {
        for (String filter : EXACT) {
            String value = query.get(filter);
            if (value != null && !value.isEmpty() && !value.equalsIgnoreCase(station.optString(column(filter)))) {
                return false;
            }
        }
        String name = query.get("fm_name");
        return name == null || name.isEmpty()
                || station.optString("fm_name").toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT));
    }

    /** A copy of the station as answered: image and stream paths made absolute. */
    private JSONObject answerRow(JSONObject station) throws Exception {
        JSONObject row = new JSONObject(station.toString());
        for (String field : new String[] {"fm_image", "fm_stream"}) {
            String value = row.optString(field);
            if (!value.isEmpty() && !value.contains("://")) row.put(field, baseUrl() + value);
        }
        return row;
    }

    private String fmcolumn(Map<String, String> query) throws Exception {
        String group = column(query.get("groupcolumn"));
        String sort = column(query.get("sortcolumn"));
        boolean ascending = "ASC".equalsIgnoreCase(String.valueOf(query.get("sorttype")).trim());
        int page = number(query.get("page"), 1);
        int size = number(query.get("pagesize"), 150);
        if (page < 1 || size < 1) return error("page and pagesize must be positive numbers");

        List<JSONObject> rows = new ArrayList<>();
        synchronized (this) {
            for (JSONObject station : stations) if (matches(station, query)) rows.add(answerRow(station));
        }
        rows.sort(BY_ID);
        if (!group.isEmpty()) {
            Map<String, JSONObject> groups = new LinkedHashMap<>();
            for (JSONObject row : rows) {
                JSONObject first = groups.get(row.optString(group).toLowerCase(Locale.ROOT));
                if (first == null) groups.put(row.optString(group).toLowerCase(Locale.ROOT), row.put("columncount", 1));
                else first.put("columncount", first.getInt("columncount") + 1);
            }
            rows = new ArrayList<>(groups.values());
        }
        if (!sort.isEmpty()) {
            rows.sort((a, b) -> {
                int c = compare(a.opt(sort), b.opt(sort));
                return c != 0 ? (ascending ? c : -c) : BY_ID.compare(a, b);
            });
        }
        JSONArray data = new JSONArray();
        for (long i = (long) (page - 1) * size; i < Math.min(rows.size(), (long) page * size); i++) {
            data.put(rows.get((int) i));
        }
        return new JSONObject().put("result", "success").put("data", data).toString();
    }

    private synchronized String increment(String id, String field) throws Exception {
        if (id == null || id.trim().isEmpty()) return error("missing fm_id");
        for (JSONObject station : stations) {
            if (station.optString("fm_id").equals(id.trim())) {
                station.put(field, station.optLong(field) + 1);
                return new JSONObject().put("result", "success").toString();
            }
        }
        return error("unknown fm_id " + id);
    }
}
