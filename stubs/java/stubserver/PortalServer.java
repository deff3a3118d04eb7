/*
 * Stand-in for the app's own server (portal.example and api.example, /solar/dealer/*.php) and for
 * Google's directions and geocoding web services (maps.googleapis.com), which can't be had here.
 * It serves https on 127.0.0.1:443 with the certificate the build makes, reads its users,
 * complaints, products, customers, enquiries and places from portal-data.json (stubs/resources)
 * and keeps the changes the app makes in memory while it runs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
    private static final String SENT = "Message Succesfully Sent";
    private final HttpsServer server;
    private final JSONObject data;

    private PortalServer(HttpsServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts the server with a fresh copy of the data file. */
    public static PortalServer start() throws Exception {
        InputStream in = PortalServer.class.getResourceAsStream("/portal-data.json");
        JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream keys = new FileInputStream(System.getProperty("stub.keyStore"))) {
            keyStore.load(keys, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        PortalServer portal = new PortalServer(https, data);
        https.createContext("/", portal::handle);
        https.start();
        return portal;
    }

    public void stop() {
        server.stop(0);
    }

    /** The data as it stands now, changes included. */
    public synchronized JSONObject data() {
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> form = parseForm(query == null ? body : query + "&" + body);
            reply = answer(exchange.getRequestURI().getPath(), form);
        } catch (JSONException e) {
            reply = null;
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // As PHP reads a form: empty pairs are skipped and a later duplicate key wins.
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private synchronized String answer(String path, Map<String, String> form) throws JSONException {
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "login.php": {
                JSONObject user = find("users", "id", form.get("UserID"));
                boolean ok = user != null && user.getString("password").equals(form.get("Password"));
                return new JSONArray().put(new JSONObject().put("result", ok ? "SUCCESS" : "FAILED")
                        .put("UserType", ok ? user.getString("type") : "")).toString();
            }
            case "forgot_password_request.php":
                return new JSONObject().put("result", find("users", "id", form.get("UserID")) != null
                        ? SENT : "User Not Found").toString();
            case "changepassword.php": {
                JSONObject user = find("users", "id", form.get("PSN"));
                if (user == null || form.get("NEW") == null) {
                    return new JSONObject().put("result", "User Not Found").toString();
                }
                user.put("password", form.get("NEW"));
                return new JSONObject().put("result", "Password Changed").toString();
            }
            case "viewcomplaints.php":
                return select("complaints", "AssignedTo", form.get("UserID")).toString();
            case "update_complaint_status.php": {
                JSONObject complaint = find("complaints", "ID", form.get("ID"));
                if (complaint == null) {
                    return "Complaint Not Found";
                }
                complaint.put("ComplaintStatus", form.get("updatedStatus"));
                complaint.put("Remarks", form.get("remarks"));
                complaint.put("UpdatedOn", form.get("date"));
                return "Updated Successfully";
            }
            case "getproducts.php": {
                JSONArray products = new JSONArray();
                JSONArray names = data.getJSONArray("products");
                for (int i = 0; i < names.length(); i++) {
                    products.put(new JSONObject().put("Product", names.getString(i)));
                }
                return products.toString();
            }
            case "insertcustomer.php": {
                String serial = form.get("ProductSerialNumber");
                if (serial == null || serial.isEmpty() || find("customers", "ProductSerialNumber", serial) != null) {
                    return new JSONArray().put(new JSONObject().put("result", "Failed")
                            .put("response", "Serial Number Already Registered")).toString();
                }
                JSONObject customer = new JSONObject();
                for (String key : new String[]{"ProductSerialNumber", "Product", "PurchaseDate", "ValidUpto",
                        "Name", "DealerMobile", "Mobile", "Address"}) {
                    customer.put(key, form.get(key));
                }
                data.getJSONArray("customers").put(customer);
                return new JSONArray().put(new JSONObject().put("result", SENT)
                        .put("response", "Data Inserted Successfully")).toString();
            }
            case "viewenquries.php":
                return select("enquiries", "BillNo", form.get("BillNo")).toString();
            case "json":
                return path.endsWith("/geocode/json") ? geocode(form.get("address"))
                        : path.endsWith("/directions/json") ? directions(form.get("origin"), form.get("destination")) : null;
            default:
                return null;
        }
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    // The rows whose key equals value, without the key, which only the server keeps.
    private JSONArray select(String table, String key, String value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
                row.remove(key);
                found.put(row);
            }
        }
        return found;
    }

    /**
     * Google's Geocoding API resolves free-form addresses and needs an API key. This method only
     * returns a place whose stored address equals the trimmed query, ignoring case, and its result
     * holds just formatted_address and geometry.location. Every other query, including a missing
     * one, gives ZERO_RESULTS.
     */
    private String geocode(String address) throws JSONException {
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; address != null && i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("address").equalsIgnoreCase(address.trim())) {
                JSONObject location = new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"));
                return new JSONObject().put("status", "OK").put("results", new JSONArray().put(new JSONObject()
                        .put("formatted_address", place.getString("address"))
                        .put("geometry", new JSONObject().put("location", location)))).toString();
            }
        }
        return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray()).toString();
    }

    // A driving route along the streets' grid: north or south first, then east or west.
    private String directions(String origin, String destination) throws JSONException {
        String[] from = origin.split(",");
        String[] to = destination.split(",");
        double[] start = {Double.parseDouble(from[0]), Double.parseDouble(from[1])};
        double[] end = {Double.parseDouble(to[0]), Double.parseDouble(to[1])};
        double[] corner = {end[0], start[1]};
        JSONArray steps = new JSONArray()
                .put(new JSONObject().put("polyline", new JSONObject().put("points", encode(start, corner))))
                .put(new JSONObject().put("polyline", new JSONObject().put("points", encode(corner, end))));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject()
                .put("legs", new JSONArray().put(new JSONObject().put("steps", steps))))).toString();
    }

    // Encoded polyline format: each coordinate in 1e-5 degrees, as a delta from the point before.
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
