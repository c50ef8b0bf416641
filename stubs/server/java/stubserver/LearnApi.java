/* Stand-in backend (see StubServer): endpoints of one part of the app. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The learn tab: head menus built from the data they filter, study trees (chapters, knowledge points,
 * topics) with the user's progress, the class's homework and exams with each user's status, and videos
 * with the watched time per user.
 */
class LearnApi {

    private static final Map<String, String> LEVEL_TITLES = Map.of("subject", "学科", "version", "版本",
            "gradeName", "册别", "level", "学段", "status", "状态");
    private static final Object UNPAID = StubServer.fail(-118811, "学科包已到期");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static void register(StubServer s) {
        Store st = s.store;
        s.route("GET", "/moocapi/studycenter/getHeadMenu", req -> {
            JsonObject user = req.user();
            JsonArray head = new JsonArray();
            for (JsonElement e : st.table("learnHeadMenus")) {
                JsonObject m = e.getAsJsonObject();
                int type = m.get("type").getAsInt();
                head.add(headItem(m, type == 1 ? paperBeans(st, user, null) : trees(st, type), false));
            }
            return menuReply(st, head);
        });
        s.route("GET", "/moocapi/studycenter/mine/exam/head/menu", req -> {
            JsonObject user = req.user();
            JsonArray head = new JsonArray();
            for (JsonObject m : st.where("mineHeadMenus", "type", req.param("type"))) {
                head.add(headItem(m, paperBeans(st, user, req.param("type")), true));
            }
            return menuReply(st, head);
        });
        s.route("GET", "/moocapi/studycenter/getPaperTreeForApp", req -> {
            JsonObject user = req.user();
            if (!paid(user)) return UNPAID;
            int type = Integer.parseInt(req.param("mobile"));
            JsonArray out = new JsonArray();
            if (type == 1) {
                for (JsonObject b : paperBeans(st, user, null)) {
                    if (matches(b, req, "subject")) out.add(b);
                }
            } else {
                for (JsonObject tree : trees(st, type)) {
                    if (!matches(tree, req, "subject", "version", "gradeName", "level")) continue;
                    for (JsonElement n : tree.getAsJsonArray("nodes")) {
                        JsonObject node = n.getAsJsonObject().deepCopy();
                        progress(st, user, node);
                        out.add(node);
                    }
                }
            }
            return StubServer.ok(out.toString());
        });
        s.route("GET", "/moocapi/studycenter/studyByChapter", req -> study(st, req.user(), 2, req.param("chapterId")));
        s.route("GET", "/moocapi/studycenter/studyByPoint", req -> study(st, req.user(), 3, req.param("pointId")));
        s.route("GET", "/moocapi/studycenter/mine/exam/list", req -> {
            JsonObject user = req.user();
            if (!paid(user)) return UNPAID;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : paperBeans(st, user, req.param("examType"))) {
                if (matches(b, req, "subject", "status")) list.add(b);
            }
            list.sort(Comparator.comparing((JsonObject b) -> str(b, "startTime")).reversed());
            return StubServer.ok(StubServer.GSON.toJson(list));
        });
        s.route("POST", "/moocapi/studycenter/exam/status/list", req -> {
            JsonObject user = req.user();
            JsonArray out = new JsonArray();
            for (JsonElement id : JsonParser.parseString(req.param("examIds")).getAsJsonArray()) {
                JsonObject r = new JsonObject();
                r.addProperty("id", id.getAsString());
                r.addProperty("status", status(st, user, id.getAsString()));
                JsonObject rec = record(st, user, id.getAsString());
                if (rec != null) r.addProperty("answerRecordId", str(rec, "id"));
                out.add(r);
            }
            return StubServer.ok(out);
        });
        s.route("GET", "/moocapi/studycenter/ponitvideos/{id}", req -> {
            req.user();
            return videos(s, "preview", req.path("id"), s.url() + "/files/");
        });
        // Relative paths: the app puts its video server (the user's aliyunOssUrl) in front.
        s.route("GET", "/moocapi/questionvideo/getVideoByExaminationId/{id}", req -> {
            req.user();
            return videos(s, "question", req.path("id"), "");
        });
        // The videos' files (a short placeholder clip for each).
        s.route("GET", "/files/video/{name}", req -> {
            if (s.store.find("videos", "file", req.path("name")) == null) throw new StubServer.HttpError(404, req.path("name"));
            return CourseApi.file("lecture.mp4");
        });
        s.route("GET", "/moocapi/examVideo/record/user/{userId}/exam/{examId}", req -> {
            if (!str(req.user(), "id").equals(req.path("userId"))) return StubServer.fail(403, "无权访问");
            synchronized (st) {
                JsonObject rec = null;
                for (JsonObject r : st.where("examVideoRecords", "userId", req.path("userId"))) {
                    if (req.path("examId").equals(str(r, "examId"))) rec = r;
                }
                if (rec == null) {
                    rec = new JsonObject();
                    rec.addProperty("id", st.newId());
                    rec.addProperty("userId", req.path("userId"));
                    rec.addProperty("examId", req.path("examId"));
                    rec.addProperty("seconds", 0);
                    st.table("examVideoRecords").add(rec);
                }
                return StubServer.ok(Map.of("id", str(rec, "id")));
            }
        });
        s.route("POST", "/moocapi/uservideo/fromApp", req -> {
            String userId = str(req.user(), "id"), url = req.param("videoUrl");
            int seconds = Integer.parseInt(req.param("duration"));
            JsonArray videoList = new JsonArray();
            synchronized (st) {
                JsonObject row = null;
                for (JsonObject r : st.where("userVideos", "userId", userId)) {
                    if (url.equals(str(r, "url"))) row = r;
                }
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("userId", userId);
                    row.addProperty("url", url);
                    row.addProperty("seconds", 0);
                    st.table("userVideos").add(row);
                }
                row.addProperty("seconds", row.get("seconds").getAsInt() + seconds);
                row.addProperty("videoName", req.param("videoName"));
                row.addProperty("subjectId", req.param("subjectId"));
                JsonObject rec = st.find("examVideoRecords", "id", String.valueOf(req.param("examVideoRecordId")));
                if (rec != null) rec.addProperty("seconds", rec.get("seconds").getAsInt() + seconds);
                for (JsonObject r : st.where("userVideos", "userId", userId)) {
                    JsonObject v = new JsonObject();
                    v.add("url", r.get("url"));
                    v.addProperty("watchRate", watchRate(st, r));
                    videoList.add(v);
                }
            }
            return StubServer.ok(Map.of("videoList", videoList));
        });
        s.route("GET", "/mooc/paper/answerpad/{id}", req ->
                page("答题板", examLabel(st, req.path("id")) + "（" + ("2".equals(req.param("mode")) ? "单题练习" : "整卷测验") + "）"));
        s.route("GET", "/mooc/paper/marking_pad/{id}", req -> {
            JsonObject rec = st.find("answerRecords", "id", req.path("id"));
            if (rec == null) throw new StubServer.HttpError(404, "no answer record " + req.path("id"));
            return page("批改板", examLabel(st, str(rec, "examId")) + " 得分：" + str(rec, "score"));
        });
    }

    /** True when the user holds a subject package not yet expired; the seed gives none (bought elsewhere). */
    private static boolean paid(JsonObject user) {
        JsonArray packages = user.getAsJsonArray("subjectPackages");
        if (packages != null) {
            for (JsonElement p : packages) {
                if (!LocalDate.parse(str(p.getAsJsonObject(), "expires")).isBefore(LocalDate.now())) return true;
            }
        }
        return false;
    }

    private static Object menuReply(Store st, JsonArray head) {
        JsonObject r = new JsonObject();
        r.add("constant", st.table("learnConstant").get(0));
        r.add("headData", head);
        return StubServer.ok(r.toString());
    }

    /** A head menu item whose levels (e.g. subject > version > gradeName) offer the values the rows hold. */
    private static JsonObject headItem(JsonObject m, List<JsonObject> rows, boolean all) {
        List<String> levels = new ArrayList<>();
        m.getAsJsonArray("levels").forEach(l -> levels.add(l.getAsString()));
        JsonObject h = new JsonObject();
        h.add("title", m.get("title"));
        h.add("type", m.get("type"));
        h.add("param", m.get("param"));
        h.addProperty("childTitle", LEVEL_TITLES.get(levels.get(0)));
        h.addProperty("childParam", levels.get(0));
        h.add("child", menuLevel(rows, levels, 0, all));
        return h;
    }

    private static JsonArray menuLevel(List<JsonObject> rows, List<String> levels, int i, boolean all) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        if (all) groups.put("all", rows);
        for (JsonObject r : rows) groups.computeIfAbsent(str(r, levels.get(i)), k -> new ArrayList<>()).add(r);
        JsonArray out = new JsonArray();
        groups.forEach((value, sub) -> {
            JsonObject o = new JsonObject();
            o.addProperty("value", value);
            if (i + 1 < levels.size()) {
                o.addProperty("childTitle", LEVEL_TITLES.get(levels.get(i + 1)));
                o.addProperty("childParam", levels.get(i + 1));
                o.add("child", menuLevel(sub, levels, i + 1, all));
            }
            out.add(o);
        });
        return out;
    }

    /** True when every given filter the request sends ("all" is no filter) equals the row's value. */
    private static boolean matches(JsonObject row, StubServer.Req req, String... keys) {
        for (String key : keys) {
            String v = req.param(key);
            if (v != null && !"all".equals(v) && row.has(key) && !v.equals(str(row, key))) return false;
        }
        return true;
    }

    private static List<JsonObject> trees(Store st, int type) {
        return st.where("studyTrees", "mobile", String.valueOf(type));
    }

    /** The papers given to the user's classroom (of one examType when given), with the user's status. */
    private static List<JsonObject> paperBeans(Store st, JsonObject user, String examType) {
        List<JsonObject> out = new ArrayList<>();
        String classroom = str(user, "classroomId");
        int students = 0;
        for (JsonObject u : st.where("users", "classroomId", classroom)) {
            if (u.get("userType").getAsInt() == 1) students++;
        }
        for (JsonObject p : st.where("papers", "classroomId", classroom)) {
            if (examType != null && !examType.equals(str(p, "examType"))) continue;
            String id = str(p, "id");
            JsonObject b = new JsonObject();
            b.addProperty("id", id);
            b.addProperty("value", id);
            for (String k : new String[]{"label", "subject", "type", "creator", "examDurationTime"}) b.add(k, p.get(k));
            b.addProperty("startTime", at(p, "startDay", 8).format(TIME));
            b.addProperty("endTime", at(p, "endDay", 18).format(TIME));
            b.addProperty("status", status(st, user, id));
            JsonObject rec = record(st, user, id);
            if (rec != null) b.addProperty("answerRecordId", str(rec, "id"));
            int done = 0;
            for (JsonObject r : st.where("answerRecords", "examId", id)) {
                if (r.get("status").getAsInt() == 1) done++;
            }
            b.addProperty("completeNumber", done);
            b.addProperty("totalNumber", students);
            out.add(b);
        }
        return out;
    }

    private static LocalDateTime at(JsonObject paper, String dayKey, int hour) {
        return LocalDate.now().plusDays(paper.get(dayKey).getAsInt()).atTime(hour, 0);
    }

    private static JsonObject record(Store st, JsonObject user, String examId) {
        for (JsonObject r : st.where("answerRecords", "examId", examId)) {
            if (str(user, "id").equals(str(r, "userId"))) return r;
        }
        return null;
    }

    /** 1 handed in; a class paper or a lesson's quiz by its time: 0 not started, -1 open, 4 over; otherwise -1 (open). */
    private static int status(Store st, JsonObject user, String examId) {
        JsonObject rec = record(st, user, examId);
        if (rec != null && rec.get("status").getAsInt() == 1) return 1;
        JsonObject paper = st.find("papers", "id", examId);
        if (paper == null) paper = CourseApi.quiz(st, examId);
        if (paper == null) return rec == null ? -1 : rec.get("status").getAsInt();
        LocalDateTime now = LocalDateTime.now();
        return now.isBefore(at(paper, "startDay", 8)) ? 0 : now.isAfter(at(paper, "endDay", 18)) ? 4 : -1;
    }

    /**
     * Adds the user's progress to a tree node and its children: completeNumber (questions answered),
     * assignmentStatus and answerRecordId of its examination, and for the steps of a topic the
     * stepStatus (2 passed, 1 open, 0 locked until the step before is passed).
     */
    private static int progress(Store st, JsonObject user, JsonObject node) {
        int done = 0;
        boolean open = true;
        if (node.has("children")) {
            for (JsonElement c : node.getAsJsonArray("children")) {
                JsonObject child = c.getAsJsonObject();
                done += progress(st, user, child);
                if (node.has("steps")) {
                    boolean passed = child.get("assignmentStatus").getAsInt() == 1;
                    child.addProperty("stepStatus", passed ? "2" : open ? "1" : "0");
                    open = passed;
                }
            }
        }
        String exam = str(node, "examinationId");
        if (exam != null) {
            JsonObject rec = record(st, user, exam);
            done = rec == null ? 0 : rec.get("answered").getAsInt();
            node.addProperty("assignmentStatus", status(st, user, exam));
            if (rec != null) node.addProperty("answerRecordId", str(rec, "id"));
        }
        node.addProperty("completeNumber", done);
        return done;
    }

    private static JsonObject findNode(JsonArray nodes, String field, String value) {
        for (JsonElement e : nodes) {
            JsonObject n = e.getAsJsonObject();
            if (value.equals(str(n, field))) return n;
            JsonObject found = n.has("children") ? findNode(n.getAsJsonArray("children"), field, value) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The examination behind a chapter or point, with the user's answer record and status. */
    private static Object study(Store st, JsonObject user, int type, String value) {
        for (JsonObject tree : trees(st, type)) {
            JsonObject node = findNode(tree.getAsJsonArray("nodes"), "value", value);
            if (node == null || !node.has("examinationId")) continue;
            String exam = str(node, "examinationId");
            JsonObject rec = record(st, user, exam);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("examinationId", exam);
            r.put("answerRecordId", rec == null ? null : str(rec, "id"));
            r.put("assignmentStatus", String.valueOf(status(st, user, exam)));
            return StubServer.ok(r);
        }
        return StubServer.fail(1, "没有找到对应的试卷");
    }

    private static Object videos(StubServer s, String kind, String examId, String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.store.table("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (!kind.equals(str(v, "kind")) || !v.getAsJsonArray("examIds").contains(new JsonPrimitive(examId))) continue;
            JsonObject r = new JsonObject();
            r.addProperty("videoUrl", base + "video/" + str(v, "file"));
            r.add("videoName", v.get("videoName"));
            r.add("subject", v.get("subject"));
            out.add(r);
        }
        return out.size() == 0 ? StubServer.fail(1, "暂无视频") : StubServer.ok(out);
    }

    /** Watched share of the video (0..1) when the video is known, else 0. */
    private static double watchRate(Store st, JsonObject userVideo) {
        for (JsonElement e : st.table("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (str(userVideo, "url").endsWith("/video/" + str(v, "file"))) {
                return Math.min(1, Math.round(userVideo.get("seconds").getAsDouble() * 100 / v.get("duration").getAsInt()) / 100.0);
            }
        }
        return 0;
    }

    private static String examLabel(Store st, String examId) {
        JsonObject paper = st.find("papers", "id", examId);
        if (paper != null) return str(paper, "label");
        for (JsonElement tree : st.table("studyTrees")) {
            JsonObject node = findNode(tree.getAsJsonObject().getAsJsonArray("nodes"), "examinationId", examId);
            if (node != null) return str(node, "label");
        }
        return examId;
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
