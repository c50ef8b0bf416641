/*
 * Holds the relative request paths the app joins onto the server address. Most are built from one
 * of three private bases or from a private group prefix. Callers such as MsgSystemFragment build a
 * URL as prefs.getServerUrl() plus one of these paths, then an id and a query string. A path
 * ending in a slash therefore expects an id next, and one ending in "=" expects a value.
 */
package com.mibetia.qds.protocol;

/**
 * Every constant here is a compile-time constant built only from literals and other constants, so
 * Java copies its value into each class that uses it; after changing one, those classes must be
 * recompiled too.
 */
public class RequestUrl {
    /**
     * BASE_OAUTH2 is used only by the two token constants; most other paths hang off BASE_API_URL,
     * and a few off BASE_WEB_URL.
     */
    private static final String BASE_OAUTH2 = "/auth-server/oauth/";
    private static final String BASE_API_URL = "/moocapi/";
    private static final String BASE_WEB_URL = "/mooc/";
    /**
     * COMMENT prefixes the three COMMENT_ constants and GROUPING_UP the seven GROUPING_ ones, so
     * changing either moves its whole group.
     */
    private static final String COMMENT = BASE_API_URL + "comment";
    private static final String GROUPING_UP = BASE_API_URL + "grouping/up/";

    public static final String MESSAGE_LIST = BASE_API_URL + "systemMessage/list";

    public static final String CHECK_LOGIN = BASE_WEB_URL + "checkLogin";

    /**
     * Paths ending in a slash are completed by the caller appending an id or code directly, as
     * MsgSystemFragment does with the user id after USER_MESSAGE.
     */
    public static final String BIND_PHONE = BASE_API_URL + "user/bind/code/";

    public static final String OAUTH_TOKEN_REFRESH = BASE_OAUTH2 + "token";

    public static final String OAUTH_TOKEN_REVOKE = BASE_OAUTH2 + "revoke/";

    public static final String CHECK_REGISTER = BASE_API_URL + "user/check/register";

    public static final String VALID_CODE = BASE_API_URL + "user/valid/code/";

    public static final String VALID_ACCOUNT = BASE_API_URL + "user/valid/account";

    public static final String RESET_PHONE = BASE_API_URL + "user/reset/phoneOrEmail";

    public static final String REGISTER_ACCOUNT = BASE_API_URL + "user/register/account/code/";

    public static final String REGISTER_USER = BASE_API_URL + "user/registerUser";

    public static final String PWD_BACK_EMAIL = BASE_API_URL + "user/passwordBackEmail";

    public static final String UPDATE_PWD = BASE_API_URL + "user/updatePassword";

    public static final String RESET_PASSWORD = BASE_API_URL + "user/reset/password";

    public static final String SAVE_ICON = BASE_API_URL + "user/saveicon";

    public static final String ADD_SCHOOL_NAME = BASE_API_URL + "school";

    public static final String LOGIN_PHONE = BASE_API_URL + "user/login/phone/";

    public static final String CODE_EMAIL = BASE_API_URL + "user/send/email/type/";

    public static final String CODE_PHONE = BASE_API_URL + "user/send/phone/";

    /**
     * This path, WEB_POINT and WEB_CHAPTER already end in a query parameter, so callers append
     * only its value and must add any further parameters with "&", not "?".
     */
    public static final String GET_CODE_IMG = BASE_API_URL + "user/getValidCodeImg?t=";

    public static final String GET_SCHOOL_LIST = BASE_API_URL + "/address/read/getSchoolList";

    public static final String GET_HEAD_MENU = BASE_API_URL + "studycenter/getHeadMenu";

    public static final String GET_PAPER_TREE = BASE_API_URL + "studycenter/getPaperTreeForApp";

    public static final String MY_HEAD_MENU = BASE_API_URL + "studycenter/mine/exam/head/menu";

    public static final String GET_PREVIEW_VIDEO = BASE_API_URL + "studycenter/ponitvideos/";

    public static final String MY_EXAM_LIST = BASE_API_URL + "studycenter/mine/exam/list";

    public static final String EXAM_STATUS_LIST = BASE_API_URL + "studycenter/exam/status/list";

    public static final String USER_LOG = BASE_API_URL + "userLog/fromApp";

    public static final String USER_VIDEO = BASE_API_URL + "uservideo/fromApp";

    public static final String EXAM_VIDEO = BASE_API_URL + "examVideo/record/user/";

    public static final String GET_VIDEO = BASE_API_URL + "questionvideo/getVideoByExaminationId/";

    public static final String EM_CHECK_REGISTER_USER = BASE_API_URL + "emclient/check/user/register";

    public static final String EM_DISCONNECT_USER = BASE_API_URL + "emclient/disconnect/";

    public static final String EM_CHECK_USER = BASE_API_URL + "emclient/check/";

    public static final String GET_CLASS_ROOM = BASE_API_URL + "classroom";

    public static final String GET_CLASS_ROOM_LIST = BASE_API_URL + "/classroom/getClassroomList";

    public static final String GET_MY_CLASS_ROOM_LIST = BASE_API_URL + "classroom/my/list";

    public static final String GET_CLASS_ROOM_PERSON = BASE_API_URL + "classroom/all/person/";

    public static final String GET_FORUM_LIST = BASE_API_URL + "forumPost/classes";

    /**
     * GET_FORUM_POST, GET_LIKE_COUNT and GET_VIEW_COUNT hold the same string; only what callers
     * add after the slash tells these requests apart.
     */
    public static final String GET_FORUM_POST = BASE_API_URL + "forumPost/";

    public static final String GET_LIKE_COUNT = BASE_API_URL + "forumPost/";

    public static final String GET_VIEW_COUNT = BASE_API_URL + "forumPost/";

    public static final String FEED_BACK = BASE_API_URL + "feedBack/create";

    public static final String GET_UPDATE_VERSION = BASE_API_URL + "user/update/version";

    public static final String USER_HEAD = BASE_API_URL + "user/head/name";

    public static final String UPLOAD_HEAD = BASE_WEB_URL + "uploadBase64Img";

    public static final String GET_USER_UPDATE = BASE_API_URL + "user/update";

    public static final String GET_USER = BASE_API_URL + "user/getUserByUserId";

    public static final String GET_LAST = BASE_API_URL + "version/getLast";

    public static final String FORUM_POST = BASE_API_URL + "forumPost";

    /**
     * COMMENT has no trailing slash, so these suffixes start with one: COMMENT_CREATE becomes
     * /moocapi/comment/create.
     */
    public static final String COMMENT_CREATE = COMMENT + "/create";

    public static final String COMMENT_PAGE_LIST = COMMENT + "/page/list";

    public static final String COMMENT_PRAISE = COMMENT + "/praise/";

    public static final String BANNER_LIST = BASE_API_URL + "openapi/home/banner/list";

    public static final String UPLOAD_FILE = BASE_API_URL + "user/upload/file/";

    public static final String GET_SUBJECT_VERSION = BASE_API_URL + "studycenter/subject/version";

    public static final String GET_DZJC = BASE_API_URL + "/studycenter/getDzjcData";

    /**
     * These three and the two course paths at the end use no base, so they sit directly under
     * whatever server address the caller puts in front.
     */
    public static final String USER_APTITUDE_RANKING = "/api/rank/ranking";

    public static final String USER_APTITUDE_LOGIN = "/api/prize/updateScore";

    public static final String USER_APTITUDE = "/api/aptitude/users/";

    public static final String WEB_POINT = BASE_API_URL + "studycenter/studyByPoint?pointId=";

    public static final String WEB_CHAPTER = BASE_API_URL + "studycenter/studyByChapter?chapterId=";

    public static final String USER_LABEL_CREATE = BASE_API_URL + "user/label/create";

    public static final String USER_LABEL_GET = BASE_API_URL + "user/label/get/";

    public static final String USER_LABEL_DELETE = BASE_API_URL + "user/label/delete/";

    /**
     * Each GROUPING_ path is GROUPING_UP plus a suffix, so GROUPING_PUBLISH becomes
     * /moocapi/grouping/up/publish; the ones ending in a slash take an id.
     */
    public static final String GROUPING_UPLOAD_PHOTO = GROUPING_UP + "upload/file/photo";

    public static final String GROUPING_UPLOAD_VIDEO = GROUPING_UP + "upload/file/video";

    public static final String GROUPING_PUBLISH = GROUPING_UP + "publish";

    public static final String GROUPING_GET_LIST = GROUPING_UP + "get/list";

    public static final String GROUPING_PRAISE = GROUPING_UP + "praise/";

    public static final String GROUPING_DETAIL = GROUPING_UP + "detail/";

    public static final String GROUPING_CANCEL_PUBLISH = GROUPING_UP + "cancel/";

    /**
     * MsgSystemFragment appends a user id to USER_MESSAGE and a message id to USER_READ_MESSAGE,
     * then starts its own query string with "?".
     */
    public static final String USER_MESSAGE = BASE_API_URL + "userMessage/user/";

    public static final String USER_MESSAGE_COUNT = BASE_API_URL + "userMessage/count/user/";

    public static final String USER_READ_MESSAGE = BASE_API_URL + "userMessage/read/message/";

    /**
     * Neither course path ends in a slash or a parameter, so callers add any arguments as a full
     * query string.
     */
    public static final String COURSE_PUBLISH_LIST = "/course/publish/param/list";

    public static final String COURSE_PUBLISH_PAGE_LIST = "/course/publish/page/list";


}
