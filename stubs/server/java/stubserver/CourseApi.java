/*
 * Stand-in backend (see StubServer): the course centre on Prefs.getCourseUrl(): lessons published to
 * classrooms (seed table courseLessons), the filter parameters built from them, and the files they link
 * to. This backend answers code 200. A "{base}" in a seed fileUrl stands for this server's url(). A lesson's
 * quizzes (examList) are open from startDay to endDay (days from today); their status per user is
 * LearnApi's exam/status/list.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

class CourseApi {

    static void register(StubServer s) {
        s.route("GET", "/course/publish/param/list", CourseApi::paramList);
        s.route("POST", "/course/publish/page/list", CourseApi::pageList);
        s.route("GET", "/files/course/{name}", req -> file(req.path("name")));
    }

    private static Map<String, Object> reply(String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("message", message);
        m.put("result", result);
        return m;
    }

    /**
     * Entries {key, value:{label, list:[{key, value}]}}: the caller's classroom, the subjects published
     * to it, and per subject (label = subject id) the dates of its lessons, newest first. The result
     * is sent as JSON text.
     */
    static Object paramList(StubServer.Req req) {
        JsonObject user = req.user();
        String classroomId = user.get("classroomId").getAsString();
        if (classroomId.isEmpty()) {
            return reply("暂无班级列表！", null);
        }
        Map<String, String> subjects = new LinkedHashMap<>();
        Map<String, TreeSet<String>> dates = new LinkedHashMap<>();
        for (JsonObject lesson : req.server.store.where("courseLessons", "classroomId", classroomId)) {
            String subjectId = lesson.get("subjectId").getAsString();
            subjects.put(subjectId, lesson.getAsJsonObject("oneCourse").get("subjectName").getAsString());
            dates.computeIfAbsent(subjectId, k -> new TreeSet<>(Comparator.reverseOrder())).add(day(millis(lesson)));
        }
        JsonArray result = new JsonArray();
        result.add(entry("classroomId", "班级", Map.of(classroomId, user.get("classroomName").getAsString())));
        result.add(entry("subjectId", "学科", subjects));
        for (Map.Entry<String, TreeSet<String>> e : dates.entrySet()) {
            Map<String, String> list = new LinkedHashMap<>();
            for (String d : e.getValue()) {
                list.put(d, d);
            }
            result.add(entry("createTime", e.getKey(), list));
        }
        return reply("success", result.toString());
    }

    private static JsonObject entry(String key, String label, Map<String, String> items) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : items.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("key", e.getKey());
            item.addProperty("value", e.getValue());
            list.add(item);
        }
        JsonObject value = new JsonObject();
        value.addProperty("label", label);
        value.add("list", list);
        JsonObject entry = new JsonObject();
        entry.addProperty("key", key);
        entry.add("value", value);
        return entry;
    }

    /**
     * JSON body {classroomId, page, pageSize, createTime (millis of the chosen day's start, optional),
     * subjectId (optional)}: the classroom's lessons, newest first; count is the number matching.
     */
    static Object pageList(StubServer.Req req) {
        req.user();
        String subjectId = req.param("subjectId");
        String createTime = req.param("createTime");
        int page = Integer.parseInt(req.param("page") == null ? "0" : req.param("page"));
        int pageSize = Integer.parseInt(req.param("pageSize") == null ? "10" : req.param("pageSize"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject lesson : req.server.store.where("courseLessons", "classroomId", String.valueOf(req.param("classroomId")))) {
            if (subjectId != null && !subjectId.isEmpty() && !subjectId.equals(lesson.get("subjectId").getAsString())) {
                continue;
            }
            if (createTime != null && !createTime.isEmpty()) {
                long start = Long.parseLong(createTime);
                if (millis(lesson) < start || millis(lesson) >= start + 24 * 3600 * 1000L) {
                    continue;
                }
            }
            found.add(lesson);
        }
        found.sort(Comparator.comparingLong(CourseApi::millis).reversed());
        JsonArray list = new JsonArray();
        for (int i = Math.max(page, 0) * pageSize; i < Math.min(found.size(), (page + 1) * pageSize); i++) {
            JsonObject lesson = found.get(i).deepCopy();
            if (lesson.has("examList")) {
                for (JsonElement e : lesson.getAsJsonArray("examList")) {
                    JsonObject quiz = e.getAsJsonObject();
                    quiz.addProperty("startTime", at(quiz, "startDay", 8));
                    quiz.addProperty("endTime", at(quiz, "endDay", 18));
                }
            }
            list.add(lesson);
        }
        JsonElement withBase = JsonParser.parseString(list.toString().replace("{base}", req.server.url()));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("count", found.size());
        result.put("list", withBase);
        return reply("success", result);
    }

    /** A lesson's quiz by examId; its window is startDay / endDay, days from today (at 8:00 / 18:00). */
    static JsonObject quiz(Store st, String examId) {
        for (JsonElement lesson : st.table("courseLessons")) {
            JsonArray exams = lesson.getAsJsonObject().getAsJsonArray("examList");
            for (JsonElement e : exams == null ? new JsonArray() : exams) {
                if (examId.equals(e.getAsJsonObject().get("examId").getAsString())) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String at(JsonObject quiz, String dayKey, int hour) {
        return LocalDate.now().plusDays(quiz.get(dayKey).getAsInt()).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toString();
    }

    private static long millis(JsonObject lesson) {
        return Instant.parse(lesson.get("createTime").getAsString()).toEpochMilli();
    }

    /** The lesson's day in the app's (same JVM's) time zone, as the app's date filter reads it. */
    private static String day(long millis) {
        ZoneId zone = TimeZone.getDefault().toZoneId();
        return Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().toString();
    }

    static byte[] file(String name) throws Exception {
        try (InputStream in = CourseApi.class.getResourceAsStream("/files/course/" + name)) {
            if (in == null) {
                throw new StubServer.HttpError(404, name);
            }
            return in.readAllBytes();
        }
    }
}
