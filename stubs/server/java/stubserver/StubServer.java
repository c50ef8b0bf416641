/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 (a free port)
 * that does the real work from seed data shipped in stubs/server/resources/seed/: it keeps users, issues and
 * checks tokens, stores what is posted and pages lists. Each *Api class registers the endpoints of one
 * part of the app.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public interface Handler {
        /** Returns the reply: a String or byte[] is sent as is, anything else as JSON. */
        Object handle(Req req) throws Exception;
    }

    /** Ends a request with an HTTP status and a JSON body. */
    public static class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuilder re = new StringBuilder();
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]*)");
                names.add(m.group(1));
                last = m.end();
            }
            re.append(Pattern.quote(path.substring(last)));
            pattern = Pattern.compile(re.toString());
        }
    }

    public static final Gson GSON = new Gson();

    public final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    public StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        SessionApi.register(this);
        LearnApi.register(this);
        MeApi.register(this);
        ClassLifeApi.register(this);
        CourseApi.register(this);
        ChatApi.register(this);
        WebApi.register(this);
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        // Fixed hosts that the app names (a lesson photo's) reach this server as their proxy; loopback stays direct.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Registers a handler; {name} in the path matches one path segment, read with req.path("name"). */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** The usual reply: {"code":0,"message":"success","result":...}. */
    public static Map<String, Object> ok(Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("message", "success");
        m.put("result", result);
        return m;
    }

    public static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json;charset=UTF-8";
        try {
            Object reply = dispatch(ex);
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = "application/octet-stream";
            } else if (reply instanceof String) {
                out = ((String) reply).getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=UTF-8";
            } else {
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status;
            out = GSON.toJson(Map.of("error", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(Map.of("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath().replaceAll("//+", "/");
        boolean pathFound = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathFound = true;
            if (!route.method.equals(ex.getRequestMethod())) {
                continue;
            }
            Req req = new Req(this, ex, ex.getRequestBody().readAllBytes());
            for (int i = 0; i < route.names.size(); i++) {
                req.pathVars.put(route.names.get(i), decode(m.group(i + 1)));
            }
            return route.handler.handle(req);
        }
        throw new HttpError(pathFound ? 405 : 404, path);
    }

    /** A member of a JSON object as text; "" when it is missing or null. */
    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** One request: query and form parameters, a JSON body, path variables and the caller's user. */
    public static class Req {
        public final StubServer server;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> pathVars = new LinkedHashMap<>();
        public final JsonObject json;
        final HttpExchange ex;

        Req(StubServer server, HttpExchange ex, byte[] body) {
            this.server = server;
            this.ex = ex;
            this.body = body;
            parseForm(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8);
            JsonObject parsed = null;
            if (type.contains("json") && !text.isEmpty()) {
                JsonElement e = JsonParser.parseString(text);
                parsed = e.isJsonObject() ? e.getAsJsonObject() : null;
            } else if (type.contains("x-www-form-urlencoded")) {
                parseForm(text);
            }
            json = parsed == null ? new JsonObject() : parsed;
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                String key = decode(i < 0 ? pair : pair.substring(0, i));
                params.put(key, i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }

        /** A query or form parameter, else a string member of the JSON body, else null. */
        public String param(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            JsonElement e = json.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String path(String name) {
            return pathVars.get(name);
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The multipart body's file part of that field: its file name and its bytes; 400 when there is none. */
        public Map.Entry<String, byte[]> filePart(String field) {
            String type = String.valueOf(header("Content-Type"));
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            Pattern disposition = Pattern.compile("name=\"" + field + "\"(?:; filename=\"([^\"]*)\")?");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher m = disposition.matcher(head < 0 ? "" : part.substring(0, head));
                if (m.find()) {
                    String name = m.group(1) == null ? "" : m.group(1);
                    return Map.entry(new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                            part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            throw new HttpError(400, "no file part " + field);
        }

        /** The user the access_token parameter belongs to; 401 when the token is missing or unknown. */
        public JsonObject user() {
            JsonObject user = server.store.userByToken(param("access_token"));
            if (user == null) {
                throw new HttpError(401, "invalid_token");
            }
            return user;
        }
    }
}
