/* Stand-in backend (see StubServer): what the web screens and their JS bridge call: file upload, user info. */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WebApi {

    private static final Pattern FILE_NAME = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"");

    static void register(StubServer s) {
        Store store = s.store;
        // Stores the multipart field "multiFile" and answers where it is served.
        s.route("POST", "/moocapi/user/upload/file/{index}", req -> {
            JsonObject user = req.user();
            String type = String.valueOf(req.header("Content-Type"));
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : new String(req.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.substring(0, head).contains("name=\"multiFile\"")) {
                    continue;
                }
                Matcher m = FILE_NAME.matcher(part.substring(0, head));
                String name = store.newId() + (m.find() && m.group(1) != null ? m.group(1) : "");
                byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                JsonObject file = new JsonObject();
                file.addProperty("name", name);
                file.addProperty("userId", user.get("id").getAsString());
                file.addProperty("index", req.path("index"));
                file.addProperty("data", Base64.getEncoder().encodeToString(data));
                synchronized (store) {
                    store.table("uploads").add(file);
                }
                return StubServer.ok(Map.of("index", req.path("index"), "url", s.url() + "/files/web/" + name));
            }
            return StubServer.fail(1, "没有上传的文件");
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
