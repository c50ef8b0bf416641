/* Stand-in backend (see StubServer): endpoints of one part of the app. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/** The Me tab: messages, profile, password, phone/email binding with codes, feedback and the avatar. */
class MeApi {

    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        Store store = s.store;

        s.route("GET", "/moocapi/userMessage/user/{userId}", req -> {
            req.user();
            List<JsonObject> list = messages(store, req.path("userId"), req.param("type"), req.param("status"));
            JsonObject result = new JsonObject();
            result.add("userMessages", page(list, req.param("page"), req.param("size")));
            return StubServer.ok(result);
        });
        s.route("GET", "/moocapi/userMessage/count/user/{userId}", req -> {
            req.user();
            return StubServer.ok(messages(store, req.path("userId"), req.param("type"), req.param("status")).size());
        });
        s.route("GET", "/moocapi/userMessage/read/message/{id}", req -> {
            JsonObject user = req.user();
            JsonObject msg = store.find("userMessages", "id", req.path("id"));
            if (msg == null || !msg.get("userId").getAsString().equals(id(user))) {
                return StubServer.fail(404, "消息不存在");
            }
            synchronized (store) {
                msg.addProperty("status", 1);
            }
            return StubServer.ok(true);
        });

        s.route("GET", "/moocapi/address/read/getSchoolList", req -> {
            req.user();
            JsonArray out = new JsonArray();
            for (JsonElement e : store.table("schools")) {
                JsonObject school = e.getAsJsonObject();
                if (matches(school, req, "provinceId", "cityId", "areaId")) {
                    out.add(item(school, "schoolName"));
                }
            }
            return StubServer.ok(out);
        });
        s.route("GET", "/moocapi/classroom/getClassroomList", req -> {
            req.user();
            JsonArray out = new JsonArray();
            for (JsonElement e : store.table("classrooms")) {
                JsonObject room = e.getAsJsonObject();
                if (matches(room, req, "schoolId", "gradeId")) {
                    out.add(item(room, "className"));
                }
            }
            return StubServer.ok(out);
        });

        s.route("POST", "/moocapi/user/update", req -> {
            JsonObject user = req.user();
            String schoolId = req.param("schoolId");
            JsonObject school = store.find("schools", "id", schoolId);
            if (school == null) {
                return StubServer.fail(1, "请选择学校");
            }
            String classroomId = req.param("classroomId");
            JsonObject room = store.find("classrooms", "id", classroomId);
            String gradeId = req.param("gradeId");
            synchronized (store) {
                for (String key : new String[]{"provinceId", "cityId", "areaId"}) {
                    user.addProperty(key, nonNull(req.param(key)));
                }
                user.addProperty("schoolId", schoolId);
                user.addProperty("schoolName", school.get("name").getAsString());
                user.addProperty("gradeId", nonNull(gradeId));
                user.addProperty("gradeName", gradeName(gradeId));
                user.addProperty("classroomId", room == null ? "" : classroomId);
                user.addProperty("classroomName", room == null ? "" : room.get("name").getAsString());
            }
            return StubServer.ok(SessionApi.userInfo(s, user));
        });
        s.route("POST", "/moocapi/user/updatePassword", req -> {
            JsonObject user = req.user();
            if (!user.get("password").getAsString().equals(req.param("oldPassword"))) {
                return StubServer.fail(1, "原密码错误");
            }
            String pwd = req.param("newPassword");
            if (pwd == null || !pwd.matches("[0-9a-zA-Z]{6,20}")) {
                return StubServer.fail(2, "新密码格式不正确");
            }
            synchronized (store) {
                user.addProperty("password", pwd);
            }
            return StubServer.ok(true);
        });

        s.route("GET", "/moocapi/user/send/phone/{phone}/type/{type}", req -> {
            String phone = req.path("phone");
            if (!phone.matches("1\\d{10}")) {
                return StubServer.fail(1, "手机号格式不正确");
            }
            sendCode(store, phone, req.path("type"));
            return StubServer.ok(true);
        });
        s.route("GET", "/moocapi/user/send/email/type/{type}", req -> {
            String email = req.param("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return StubServer.fail(1, "邮箱格式不正确");
            }
            sendCode(store, email, req.path("type"));
            return StubServer.ok(true);
        });
        s.route("POST", "/moocapi/user/bind/code/{code}", req -> {
            JsonObject user = req.user();
            String phone = req.param("phone");
            Object refused = checkNew(store, user, "phone", phone, req.path("code"));
            if (refused != null) {
                return refused;
            }
            synchronized (store) {
                user.addProperty("phone", phone);
                user.addProperty("validPhone", true);
            }
            return StubServer.ok(true);
        });
        s.route("GET", "/moocapi/user/valid/code/{code}", req -> {
            JsonObject user = req.user();
            String phone = req.param("phone");
            String field = phone != null ? "phone" : "email";
            String target = phone != null ? phone : req.param("email");
            if (target == null || !target.equals(user.get(field).getAsString())) {
                return StubServer.fail(1, phone != null ? "手机号与账号不符" : "邮箱与账号不符");
            }
            if (!useCode(store, target, req.path("code"))) {
                return StubServer.fail(2, "验证码错误");
            }
            return StubServer.ok(true);
        });
        s.route("POST", "/moocapi/user/reset/phoneOrEmail", req -> {
            JsonObject user = req.user();
            String phone = req.param("phone");
            String field = phone != null ? "phone" : "email";
            String target = phone != null ? phone : req.param("email");
            Object refused = checkNew(store, user, field, target, req.param("code"));
            if (refused != null) {
                return refused;
            }
            synchronized (store) {
                user.addProperty(field, target);
                if (phone != null) {
                    user.addProperty("validPhone", true);
                }
            }
            return StubServer.ok(true);
        });

        s.route("POST", "/moocapi/feedBack/create", req -> {
            JsonObject user = req.user();
            String content = req.param("content");
            if (content == null || content.trim().isEmpty()) {
                return StubServer.fail(1, "反馈内容不能为空");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", store.newId());
            row.addProperty("userId", id(user));
            row.addProperty("content", content);
            row.addProperty("createTime", System.currentTimeMillis());
            synchronized (store) {
                store.table("feedBacks").add(row);
            }
            return StubServer.ok(true);
        });

        s.route("POST", "/mooc/uploadBase64Img", req -> {
            JsonObject user = req.user();
            String base = req.param("base");
            if (base == null || base.isEmpty()) {
                return StubServer.fail(1, "图片为空");
            }
            base = base.substring(base.indexOf(',') + 1);
            Base64.getMimeDecoder().decode(base);
            String name = id(user) + "_" + store.newId() + ".jpg";
            JsonObject row = new JsonObject();
            row.addProperty("name", name);
            row.addProperty("base", base);
            synchronized (store) {
                store.table("headImages").add(row);
            }
            return StubServer.ok(req.server.url() + "/files/head/" + name);
        });
        s.route("GET", "/files/head/{name}", req -> {
            JsonObject row = store.find("headImages", "name", req.path("name"));
            if (row == null) {
                throw new StubServer.HttpError(404, req.path("name"));
            }
            return Base64.getMimeDecoder().decode(row.get("base").getAsString());
        });
        s.route("POST", "/moocapi/user/saveicon", req -> {
            JsonObject user = req.user();
            String headIcon = req.param("headIcon");
            if (headIcon == null || headIcon.isEmpty()) {
                return StubServer.fail(1, "头像地址为空");
            }
            synchronized (store) {
                user.addProperty("headIcon", headIcon);
            }
            return StubServer.ok(headIcon);
        });
    }

    private static String id(JsonObject row) {
        return row.get("id").getAsString();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** The user's messages, newest first, of the given type and status when those are asked for. */
    private static List<JsonObject> messages(Store store, String userId, String type, String status) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : store.where("userMessages", "userId", userId)) {
            if ((type == null || type.equals(m.get("type").getAsString()))
                    && (status == null || status.equals(m.get("status").getAsString()))) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject m) -> m.get("createTime").getAsLong()).reversed());
        return list;
    }

    /** Page (1-based) of size rows; the whole list when no size is asked. */
    private static JsonArray page(List<JsonObject> list, String page, String size) {
        int n = size == null ? list.size() : Integer.parseInt(size);
        int from = (page == null ? 0 : Math.max(0, Integer.parseInt(page) - 1)) * n;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + n); i++) {
            out.add(list.get(i).deepCopy());
        }
        return out;
    }

    /** True when every given field the request names (non-empty) equals the row's. */
    private static boolean matches(JsonObject row, StubServer.Req req, String... fields) {
        for (String f : fields) {
            String v = req.param(f);
            if (v != null && !v.isEmpty() && !v.equals(row.get(f).getAsString())) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject item(JsonObject row, String nameField) {
        JsonObject o = new JsonObject();
        o.add("id", row.get("id"));
        o.add(nameField, row.get("name"));
        return o;
    }

    private static String gradeName(String gradeId) {
        String[] names = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级"};
        try {
            return names[Integer.parseInt(gradeId) - 1];
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Generates a 6-digit code for the phone or email, replacing an earlier one. */
    private static void sendCode(Store store, String target, String type) {
        JsonObject row = new JsonObject();
        row.addProperty("target", target);
        row.addProperty("type", type);
        // The code is only kept in the verCodes table for useCode to check and is never delivered,
        // whereas the real service sends it to the phone or email so that the user can read it and
        // enter it.
        row.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        synchronized (store) {
            JsonArray codes = store.table("verCodes");
            for (int i = codes.size() - 1; i >= 0; i--) {
                if (target.equals(codes.get(i).getAsJsonObject().get("target").getAsString())) {
                    codes.remove(i);
                }
            }
            codes.add(row);
        }
    }

    /** Compares the code with the one sent to the target; a matching code is used up. */
    private static boolean useCode(Store store, String target, String code) {
        synchronized (store) {
            JsonObject row = store.find("verCodes", "target", target);
            if (row == null || code == null || !code.equals(row.get("code").getAsString())) {
                return false;
            }
            store.table("verCodes").remove(row);
            return true;
        }
    }

    /** Refusal for a new phone/email: taken by another user or a wrong code; null when accepted. */
    private static Object checkNew(Store store, JsonObject user, String field, String target, String code) {
        if (target == null || target.isEmpty()) {
            return StubServer.fail(1, "phone".equals(field) ? "请输入手机号" : "请输入邮箱");
        }
        for (JsonObject other : store.where("users", field, target)) {
            if (!id(other).equals(id(user))) {
                return StubServer.fail(3, "phone".equals(field) ? "该手机号已被绑定" : "该邮箱已被绑定");
            }
        }
        if (!useCode(store, target, code)) {
            return StubServer.fail(2, "验证码错误");
        }
        return null;
    }
}
