package com.telvevex.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the shop's server, on this machine only: answers the app's POSTs to
 * index.php?c=module&m=action over its own store, seeded from shop.json and each area's own seed file, and serves the pictures
 * under img/. Each area's routes are registered by its own class (see the constructor).
 */
public class ShopServer {

    /** One route's work: returns the reply's content, or throws Refused for a code 1 reply. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A refusal: the reply carries code 1 and this message. */
    public static class Refused extends RuntimeException {
        /** The reply's content: empty, or the skeleton a screen parses before it checks the code. */
        public Object content = new JSONObject();

        public Refused(String message) {
            super(message);
        }

        public Refused(String message, Object content) {
            super(message);
            this.content = content;
        }
    }

    /** One request: the route, the JSON body and an uploaded file, if any. */
    public static class Request {
        public String module;
        public String action;
        public JSONObject body = new JSONObject();
        public byte[] file;
    }

    public final JSONObject store;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private HttpServer http;

    public ShopServer() throws Exception {
        store = new JSONObject(read(ShopServer.class.getResourceAsStream("/shop.json")));
        StartRoutes.register(this);
        AccountRoutes.register(this);
        CartRoutes.register(this);
        BrowseRoutes.register(this);
        OrderRoutes.register(this);
        ExtrasRoutes.register(this);
    }

    /** Adds the top-level entries of an area's own seed file to the store. */
    public void seed(String resource) throws Exception {
        JSONObject data = new JSONObject(read(ShopServer.class.getResourceAsStream(resource)));
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            store.put(key, data.get(key));
        }
    }

    public void route(String module, String action, Route route) {
        routes.put(module + "/" + action, route);
    }

    /** Starts on a free loopback port; returns the address to put in the app's server_url. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        return root() + "index.php?";
    }

    /** The server's root address, which the app's relative paths follow. */
    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The absolute address of a picture under img/, for the reply fields the app loads as they are. */
    public String image(String name) {
        return root() + "img/" + name;
    }

    public void stop() {
        http.stop(0);
    }

    /** Opens a session for the user and returns its token. */
    public synchronized String openSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    /** The signed-in user of the request, or null. */
    public synchronized JSONObject user(Request request) throws JSONException {
        String id = sessions.get(request.body.optString("token"));
        return id == null ? null : find(store.getJSONArray("users"), "id", id);
    }

    /** The signed-in user of the request; refuses one without a valid token. */
    public JSONObject signedIn(Request request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            throw new Refused("请先登录");
        }
        return user;
    }

    public static JSONObject find(JSONArray list, String key, Object value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (String.valueOf(value).equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    /** The paging object for page (1-based) of total rows. */
    public static JSONObject page(int total, int page, int rows) throws JSONException {
        int pages = Math.max(1, (total + rows - 1) / rows);
        return new JSONObject().put("total_rows", total).put("curpage", page).put("page_num", pages)
                .put("rows_per_page", rows);
    }

    /** The rows of page (1-based) of a list. */
    public static JSONArray slice(JSONArray list, int page, int rows) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * rows; i < Math.min(list.length(), page * rows); i++) {
            out.put(list.get(i));
        }
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        // the app puts a "/" of its own before a stored upload's path
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "/");
        byte[] reply;
        String type = "application/json; charset=utf-8";
        JSONObject uploads = store.optJSONObject("uploads");
        String upload = uploads == null ? null : uploads.optString(path.substring(1), null);
        if (upload != null) {
            reply = java.util.Base64.getDecoder().decode(upload);
            type = "image/jpeg";
        } else if (path.startsWith("/img/")) {
            InputStream in = ShopServer.class.getResourceAsStream(path);
            if (in == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            reply = in.readAllBytes();
            type = "image/png";
        } else {
            try {
                reply = answer(exchange).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
        Request request = new Request();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        request.module = query.get("c");
        request.action = query.get("m");
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> fields = contentType.startsWith("multipart/")
                ? multipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9))
                : new HashMap<String, Object>(form(new String(raw, StandardCharsets.UTF_8)));
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof byte[]) {
                request.file = (byte[]) field.getValue();
            } else if (field.getKey().equals("data")) {
                JSONObject data = new JSONObject((String) field.getValue());
                for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    request.body.put(key, data.get(key));
                }
            }
        }
        Route route = routes.get(request.module + "/" + request.action);
        JSONObject reply = new JSONObject();
        try {
            if (route == null) {
                throw new Refused("unknown route " + request.module + "/" + request.action);
            }
            Object content;
            synchronized (this) {
                content = route.handle(request);
            }
            reply.put("code", 0).put("message", "").put("content", content == null ? new JSONObject() : content);
        } catch (Refused refused) {
            reply.put("code", 1).put("message", refused.getMessage()).put("content", refused.content);
        } catch (Exception e) {
            e.printStackTrace();
            reply.put("code", 2).put("message", String.valueOf(e)).put("content", new JSONObject());
        }
        return reply;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Text parts as strings, parts with a file name as bytes. */
    private static Map<String, Object> multipart(byte[] raw, String boundary) {
        Map<String, Object> fields = new HashMap<String, Object>();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
            String body = part.substring(headEnd + 4, part.length() - 2);
            byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
            fields.put(name, head.contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
