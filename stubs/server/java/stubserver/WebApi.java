/* Stand-in backend (see StubServer): what the web screens call: the answer-photo upload. */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

class WebApi {

    static void register(StubServer s) {
        Store store = s.store;
        // Stores the multipart field "multiFile" and answers where it is served.
        s.route("POST", "/moocapi/user/upload/file/{index}", req -> {
            JsonObject user = req.user();
            Map.Entry<String, byte[]> part = req.filePart("multiFile");
            String fileName = part.getKey();
            String name = store.newId() + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
            JsonObject file = new JsonObject();
            file.addProperty("name", name);
            file.addProperty("userId", user.get("id").getAsString());
            file.addProperty("index", req.path("index"));
            file.addProperty("data", Base64.getEncoder().encodeToString(part.getValue()));
            synchronized (store) {
                store.table("uploads").add(file);
            }
            return StubServer.ok(Map.of("index", req.path("index"), "url", s.url() + "/files/web/" + name));
        });
        s.route("GET", "/files/web/{name}", req -> {
            JsonObject file = store.find("uploads", "name", req.path("name"));
            if (file == null) {
                throw new StubServer.HttpError(404, req.path("name"));
            }
            return Base64.getDecoder().decode(file.get("data").getAsString());
        });
    }
}
