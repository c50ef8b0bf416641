/*
 * Stand-in backend's data (see StubServer): tables of JSON objects loaded from the seed files in
 * stubs/server/resources/seed/, changed in memory by the endpoints, and the tokens it has issued.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    private static final String[] SEEDS = {"base", "session", "learn", "me", "classlife", "course", "chat"};

    private final JsonObject tables = new JsonObject();
    private final Map<String, String> tokens = new HashMap<>();
    private long lastId = 1000;

    Store() {
        for (String seed : SEEDS) {
            InputStream in = Store.class.getResourceAsStream("/seed/" + seed + ".json");
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                tables.add(e.getKey(), e.getValue());
            }
        }
    }

    public synchronized JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    public synchronized List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    public JsonObject find(String table, String field, String value) {
        List<JsonObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    public synchronized String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsString());
        return token;
    }

    public synchronized boolean revoke(String token) {
        return tokens.remove(token) != null;
    }

    public JsonObject userByToken(String token) {
        String id;
        synchronized (this) {
            id = token == null ? null : tokens.get(token);
        }
        return id == null ? null : find("users", "id", id);
    }
}
