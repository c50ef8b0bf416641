/* Stand-in backend (see StubServer): login, tokens, start-up checks and the user's own data. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SessionApi {

    static void register(StubServer s) {
        Store store = s.store;

        s.route("POST", "/moocapi/user/check/register", req -> {
            JsonObject third = null;
            for (JsonObject row : store.where("thirdAccounts", "packageName", req.param("packageName"))) {
                if (row.get("account").getAsString().equals(req.param("account"))) {
                    third = row;
                }
            }
            if (third == null) {
                return StubServer.fail(1, "该账号尚未注册");
            }
            if (!third.get("password").getAsString().equals(req.param("password"))) {
                return StubServer.fail(2, "账号或密码错误");
            }
            JsonObject user = store.find("users", "id", third.get("userId").getAsString());
            JsonObject result = new JsonObject();
            result.add("account", user.get("username"));
            result.add("password", user.get("password"));
            return StubServer.ok(result);
        });

        s.route("POST", "/mooc/checkLogin", req -> {
            JsonObject user = login(store, req);
            if (user == null) {
                return StubServer.fail(1, "用户名或密码错误");
            }
            synchronized (store) {
                user.addProperty("appToken", UUID.randomUUID().toString());
            }
            return StubServer.ok(userInfo(s, user));
        });

        s.route("POST", "/auth-server/oauth/token", req -> {
            if (!"password".equals(req.param("grant_type"))) {
                throw new StubServer.HttpError(400, "unsupported_grant_type");
            }
            JsonObject user = login(store, req);
            if (user == null) {
                throw new StubServer.HttpError(400, "invalid_grant");
            }
            Map<String, Object> token = new LinkedHashMap<>();
            token.put("access_token", store.issueToken(user));
            token.put("token_type", "bearer");
            token.put("refresh_token", UUID.randomUUID().toString());
            token.put("expires_in", 43199);
            token.put("scope", "all");
            return token;
        });

        s.route("DELETE", "/auth-server/oauth/revoke/{token}", req -> {
            if (!store.revoke(req.path("token"))) {
                throw new StubServer.HttpError(401, "invalid_token");
            }
            return StubServer.ok(null);
        });

        s.route("POST", "/moocapi/version/getLast", req -> {
            req.user();
            JsonObject last = null;
            for (JsonElement e : store.table("versions")) {
                JsonObject v = e.getAsJsonObject();
                if (last == null || v.get("number").getAsInt() > last.get("number").getAsInt()) {
                    last = v;
                }
            }
            if (last == null) {
                return StubServer.ok(null);
            }
            JsonObject result = new JsonObject();
            result.add("number", last.get("number"));
            result.addProperty("url", s.url() + "/files/apk/" + last.get("file").getAsString());
            result.add("force", last.get("force"));
            result.add("content", last.get("content"));
            return StubServer.ok(result);
        });

        s.route("GET", "/files/apk/{name}", req -> {
            JsonObject version = store.find("versions", "file", req.path("name"));
            if (version == null) {
                throw new StubServer.HttpError(404, req.path("name"));
            }
            return apk(version);
        });

        s.route("GET", "/moocapi/studycenter/subject/version", req -> {
            req.user();
            return StubServer.ok(store.table("subjectVersions").deepCopy());
        });

        s.route("POST", "/moocapi/user/update/version", req -> {
            JsonObject user = req.user();
            JsonObject map;
            try {
                map = JsonParser.parseString(req.param("subjectVersionMap")).getAsJsonObject();
            } catch (RuntimeException e) {
                return StubServer.fail(1, "教材版本格式错误");
            }
            synchronized (store) {
                user.add("subjectVersionMap", map);
            }
            return StubServer.ok(map.toString());
        });

        s.route("POST", "/moocapi/userLog/fromApp", req -> {
            JsonObject user = req.user();
            JsonObject log = new JsonObject();
            log.addProperty("id", store.newId());
            log.add("userId", user.get("id"));
            log.addProperty("duration", Long.parseLong(req.param("duration")));
            log.addProperty("time", Instant.now().toString());
            synchronized (store) {
                store.table("userLogs").add(log);
            }
            return StubServer.ok(null);
        });

        s.route("GET", "/moocapi/user/getUserByUserId", req -> {
            req.user();
            JsonObject user = store.find("users", "id", req.param("userId"));
            return user == null ? StubServer.fail(1, "用户不存在") : StubServer.ok(userInfo(s, user));
        });
    }

    /** The user whose username and password the request gives, or null. */
    private static JsonObject login(Store store, StubServer.Req req) {
        JsonObject user = store.find("users", "username", String.valueOf(req.param("username")));
        return user != null && user.get("password").getAsString().equals(req.param("password")) ? user : null;
    }

    /** A user as CheckLoginResp.ResultBean reads it: the row without its password. */
    static JsonObject userInfo(StubServer s, JsonObject user) {
        JsonObject info;
        synchronized (s.store) {
            info = user.deepCopy();
        }
        info.remove("password");
        // The video server the app puts before relative video paths: this server's files, unless set.
        if (!info.has("aliyunOssUrl") || info.get("aliyunOssUrl").getAsString().isEmpty()) info.addProperty("aliyunOssUrl", s.url() + "/files");
        return info;
    }

    /** The update package: a zip holding the version's notes and some payload. */
    private static byte[] apk(JsonObject version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write((version.get("number") + "\n" + version.get("content").getAsString()).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/payload.bin"));
            byte[] payload = new byte[96 * 1024];
            new Random(version.get("number").getAsLong()).nextBytes(payload);
            zip.write(payload);
        }
        return out.toByteArray();
    }
}
