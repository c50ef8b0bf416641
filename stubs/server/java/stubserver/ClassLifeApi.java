/* Stand-in backend (see StubServer): endpoints of one part of the app. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Class life: class posts and their replies (forumPost), the growth feed (grouping/up) and the user's labels. */
class ClassLifeApi {

    static void register(StubServer s) {
        Store store = s.store;
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        for (JsonElement e : store.table("groupingFiles")) {
            JsonObject f = e.getAsJsonObject();
            files.put(f.get("name").getAsString(), Base64.getDecoder().decode(f.get("data").getAsString()));
        }

        // Class posts: type 1 = the posts of the classes in classIdList (newest first), type 2 = the replies of mainPostId.
        s.route("GET", "/moocapi/forumPost/classes", sync(store, req -> {
            JsonObject user = req.user();
            boolean replies = "2".equals(req.param("type"));
            List<String> classes = Arrays.asList(String.valueOf(req.param("classIdList")).split(","));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.table("forumPosts")) {
                JsonObject p = e.getAsJsonObject();
                if (replies ? "2".equals(StubServer.str(p, "type")) && StubServer.str(p, "mainPostId").equals(req.param("mainPostId"))
                        : "1".equals(StubServer.str(p, "type")) && classes.contains(StubServer.str(p, "classId"))) {
                    rows.add(p);
                }
            }
            Comparator<JsonObject> byTime = Comparator.comparingLong(p -> p.get("createTime").getAsLong());
            rows.sort(replies ? byTime : byTime.reversed());
            int size = num(req, "pageSize", 10);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : page(rows, (num(req, "page", 1) - 1) * size, size)) {
                out.add(forumView(store, p, user));
            }
            return StubServer.ok(out);
        }));
        s.route("GET", "/moocapi/forumPost/{id}", sync(store, req -> StubServer.ok(forumView(store, row(store, "forumPosts", req.path("id")), req.user()))));
        s.route("PUT", "/moocapi/forumPost/{id}/viewCounts", sync(store, req -> {
            req.user();
            JsonObject p = row(store, "forumPosts", req.path("id"));
            p.addProperty("viewCount", p.get("viewCount").getAsInt() + 1);
            return StubServer.ok(p.get("viewCount").getAsInt());
        }));
        s.route("PUT", "/moocapi/forumPost/{id}/likeCounts", sync(store, req -> {
            JsonArray likes = row(store, "forumPosts", req.path("id")).getAsJsonArray("likes");
            toggle(likes, req.user().get("id"));
            return StubServer.ok(likes.size());
        }));
        s.route("POST", "/moocapi/forumPost", sync(store, req -> {
            JsonObject user = req.user();
            String content = req.param("content");
            if (content == null || content.trim().isEmpty()) {
                return StubServer.fail(1, "内容不能为空");
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", store.newId());
            p.addProperty("type", "2".equals(req.param("type")) ? 2 : 1);
            if ("2".equals(req.param("type"))) {
                p.addProperty("mainPostId", StubServer.str(row(store, "forumPosts", req.param("mainPostId")), "id"));
            } else {
                p.addProperty("classId", StubServer.str(user, "classroomId"));
                p.addProperty("title", req.param("title"));
            }
            p.addProperty("content", content);
            p.add("creatorId", user.get("id"));
            p.addProperty("createTime", System.currentTimeMillis());
            p.addProperty("viewCount", 0);
            p.add("likes", new JsonArray());
            store.table("forumPosts").add(p);
            return StubServer.ok(forumView(store, p, user));
        }));

        // Growth feed: every post, newest first, pageNum from 0.
        s.route("POST", "/moocapi/grouping/up/get/list", sync(store, req -> {
            JsonObject user = req.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.table("groupingPosts")) {
                rows.add(e.getAsJsonObject());
            }
            rows.sort(Comparator.comparingLong((JsonObject p) -> p.get("createTime").getAsLong()).reversed());
            int size = num(req, "pageSize", 5);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : page(rows, num(req, "pageNum", 0) * size, size)) {
                out.add(groupingView(req, p, user));
            }
            return StubServer.ok(out);
        }));
        s.route("GET", "/moocapi/grouping/up/praise/{id}", sync(store, req ->
                StubServer.ok(toggle(row(store, "groupingPosts", req.path("id")).getAsJsonArray("praisedBy"), req.user().get("id")))));
        s.route("GET", "/moocapi/grouping/up/detail/{id}", sync(store, req -> StubServer.ok(groupingView(req, row(store, "groupingPosts", req.path("id")), req.user()))));
        s.route("POST", "/moocapi/grouping/up/publish", sync(store, req -> {
            JsonObject user = req.user();
            JsonObject p = new JsonObject();
            p.addProperty("id", store.newId());
            p.add("creatorId", user.get("id"));
            p.addProperty("createTime", System.currentTimeMillis());
            p.addProperty("content", req.param("content") == null ? "" : req.param("content"));
            p.add("labels", array(req.param("labels")));
            p.addProperty("sourceType", num(req, "sourceType", 0));
            p.add("sourceList", array(req.param("sourceList")));
            p.add("praisedBy", new JsonArray());
            store.table("groupingPosts").add(p);
            return StubServer.ok(groupingView(req, p, user));
        }));
        s.route("GET", "/moocapi/grouping/up/cancel/{id}", sync(store, req -> {
            JsonObject p = row(store, "groupingPosts", req.path("id"));
            if (!StubServer.str(p, "creatorId").equals(StubServer.str(req.user(), "id"))) {
                return StubServer.fail(1, "只能撤销自己发布的动态");
            }
            store.table("groupingPosts").remove(p);
            return StubServer.ok(true);
        }));
        for (String kind : new String[]{"photo", "video"}) {
            s.route("POST", "/moocapi/grouping/up/upload/file/" + kind, req -> {
                req.user();
                return StubServer.ok(req.server.url() + "/files/grouping/" + upload(req, files, store.newId() + "_"));
            });
        }
        s.route("GET", "/files/grouping/{name}", req -> {
            byte[] data = files.get(req.path("name"));
            if (data == null) {
                throw new StubServer.HttpError(404, req.path("name"));
            }
            return data;
        });

        // The user's own labels; create and delete answer the labels left.
        s.route("GET", "/moocapi/user/label/get/{userId}", sync(store, req -> StubServer.ok(labels(store, req.user()))));
        s.route("POST", "/moocapi/user/label/create", sync(store, req -> {
            JsonObject user = req.user();
            String label = req.param("label") == null ? "" : req.param("label").trim();
            if (label.isEmpty()) {
                return StubServer.fail(1, "标签不能为空");
            }
            for (JsonElement e : labels(store, user)) {
                if (StubServer.str(e.getAsJsonObject(), "label").equals(label)) {
                    return StubServer.fail(1, "标签已存在");
                }
            }
            JsonObject l = new JsonObject();
            l.addProperty("id", store.newId());
            l.add("userId", user.get("id"));
            l.addProperty("label", label);
            store.table("userLabels").add(l);
            return StubServer.ok(labels(store, user));
        }));
        s.route("GET", "/moocapi/user/label/delete/{id}", sync(store, req -> {
            JsonObject user = req.user();
            JsonObject l = row(store, "userLabels", req.path("id"));
            if (!StubServer.str(l, "userId").equals(StubServer.str(user, "id"))) {
                return StubServer.fail(1, "只能删除自己的标签");
            }
            store.table("userLabels").remove(l);
            return StubServer.ok(labels(store, user));
        }));
    }

    private static StubServer.Handler sync(Store store, StubServer.Handler h) {
        return req -> {
            synchronized (store) {
                return h.handle(req);
            }
        };
    }

    private static int num(StubServer.Req req, String name, int defaultValue) {
        String v = req.param(name);
        return v == null || v.isEmpty() ? defaultValue : Integer.parseInt(v);
    }

    private static <T> List<T> page(List<T> rows, int from, int size) {
        from = Math.max(0, Math.min(from, rows.size()));
        return rows.subList(from, Math.min(rows.size(), from + Math.max(0, size)));
    }

    private static JsonObject row(Store store, String table, String id) {
        JsonObject o = store.find(table, "id", String.valueOf(id));
        if (o == null) {
            throw new StubServer.HttpError(404, table + "/" + id);
        }
        return o;
    }

    /** Adds or removes the user in the array; true when now present. */
    private static boolean toggle(JsonArray users, JsonElement userId) {
        if (users.remove(userId)) {
            return false;
        }
        users.add(userId);
        return true;
    }

    private static JsonArray array(String json) {
        return json == null || json.isEmpty() ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
    }

    private static void creator(Store store, JsonObject view, JsonObject p) {
        JsonObject u = store.find("users", "id", StubServer.str(p, "creatorId"));
        view.addProperty("creator", u == null ? "" : StubServer.str(u, "userName"));
        view.addProperty("creatorHeadIcon", u == null ? "" : StubServer.str(u, "headIcon"));
    }

    private static JsonObject forumView(Store store, JsonObject p, JsonObject user) {
        JsonObject v = new JsonObject();
        for (String f : new String[]{"id", "title", "content", "createTime", "viewCount"}) {
            if (p.has(f)) {
                v.add(f, p.get(f));
            }
        }
        creator(store, v, p);
        v.addProperty("replyCount", store.where("forumPosts", "mainPostId", StubServer.str(p, "id")).size());
        v.addProperty("likeCount", p.getAsJsonArray("likes").size());
        v.addProperty("like", p.getAsJsonArray("likes").contains(user.get("id")));
        return v;
    }

    private static JsonObject groupingView(StubServer.Req req, JsonObject p, JsonObject user) {
        JsonObject v = new JsonObject();
        for (String f : new String[]{"id", "creatorId", "createTime", "content", "labels", "sourceType"}) {
            v.add(f, p.get(f));
        }
        creator(req.server.store, v, p);
        JsonArray sources = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("sourceList")) {
            String url = e.getAsString();
            sources.add(url.startsWith("/") ? req.server.url() + url : url);
        }
        v.add("sourceList", sources);
        JsonArray praised = p.getAsJsonArray("praisedBy");
        v.addProperty("praiseTimes", praised.size());
        v.addProperty("praised", praised.contains(user.get("id")));
        return v;
    }

    private static JsonArray labels(Store store, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject l : store.where("userLabels", "userId", StubServer.str(user, "id"))) {
            JsonObject v = new JsonObject();
            v.add("id", l.get("id"));
            v.add("label", l.get("label"));
            out.add(v);
        }
        return out;
    }

    /** Stores the uploaded file under prefix + its file name and gives back that name. */
    private static String upload(StubServer.Req req, Map<String, byte[]> files, String prefix) {
        Map.Entry<String, byte[]> part = req.filePart("multiFile");
        String name = prefix + part.getKey().replaceAll("[^\\w.]", "_");
        files.put(name, part.getValue());
        return name;
    }
}
