/* Stand-in backend (see StubServer): classrooms and their members, and the users' chat accounts. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ChatApi {

    static void register(StubServer s) {
        Store store = s.store;
        s.route("GET", "/moocapi/classroom/all/person/{classroomId}", req -> {
            req.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject u : store.where("users", "classroomId", req.path("classroomId"))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", StubServer.str(u, "id"));
                m.put("userName", StubServer.str(u, "userName"));
                m.put("headIcon", StubServer.str(u, "headIcon"));
                m.put("userType", u.get("userType").getAsInt());
                list.add(m);
            }
            return StubServer.ok(Map.of("list", list));
        });
        s.route("GET", "/moocapi/classroom/my/list", req -> {
            JsonObject me = req.user();
            List<Map<String, Object>> list = new ArrayList<>();
            JsonObject room = store.find("classrooms", "id", StubServer.str(me, "classroomId"));
            if (room != null) {
                JsonObject school = store.find("schools", "id", StubServer.str(room, "schoolId"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", StubServer.str(room, "id"));
                m.put("schoolName", school == null ? "" : StubServer.str(school, "name"));
                m.put("gradeName", StubServer.str(me, "gradeName"));
                m.put("name", StubServer.str(room, "name"));
                m.put("allCount", store.where("users", "classroomId", StubServer.str(room, "id")).size());
                list.add(m);
            }
            return StubServer.ok(list);
        });
        s.route("GET", "/moocapi/emclient/check/{userId}", req -> {
            req.user();
            JsonObject account = account(store, req.path("userId"), true);
            return account == null ? StubServer.fail(1, "用户不存在") : StubServer.ok(emUser(account));
        });
        // The sender's and the receiver's accounts, in that order; the sender logs in with the first.
        s.route("GET", "/moocapi/emclient/check/user/register", req -> {
            req.user();
            JsonObject from = account(store, req.param("sendUserId"), true);
            JsonObject to = account(store, req.param("receiveUserId"), false);
            if (from == null || to == null) {
                return StubServer.fail(1, "用户不存在");
            }
            return StubServer.ok(List.of(emUser(from), emUser(to)));
        });
        // Names and head icons for chat: the ids come as a JSON array in a string, and so does the reply.
        s.route("POST", "/moocapi/user/head/name", req -> {
            req.user();
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonElement id : JsonParser.parseString(req.param("userIdList")).getAsJsonArray()) {
                JsonObject u = store.find("users", "id", id.getAsString());
                if (u != null) {
                    list.add(Map.of("userId", StubServer.str(u, "id"), "realName", StubServer.str(u, "userName"), "headIcon", StubServer.str(u, "headIcon")));
                }
            }
            return StubServer.ok(StubServer.GSON.toJson(list));
        });
    }

    /** The user's chat account, registered on first use; null when there is no such user. */
    private static JsonObject account(Store store, String userId, boolean login) {
        if (store.find("users", "id", userId) == null) {
            return null;
        }
        synchronized (store) {
            JsonObject account = store.find("emUsers", "userId", userId);
            if (account == null) {
                account = new JsonObject();
                account.addProperty("userId", userId);
                account.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
                account.addProperty("online", false);
                store.table("emUsers").add(account);
            }
            if (login) {
                account.addProperty("online", true);
            }
            return account;
        }
    }

    private static Map<String, String> emUser(JsonObject account) {
        return Map.of("userId", StubServer.str(account, "userId"), "password", StubServer.str(account, "password"));
    }
}
