/*
 * Stores the app's settings and login state in one private SharedPreferences table through a
 * lazily created singleton. Each setter writes one key with the shared editor and applies it at
 * once. Each getter reads the same key with a default: an empty string, false, zero, or, for
 * server addresses, a compiled-in address. saveUserInfo and saveUserFromUpdate copy fields of
 * server response beans into several keys at once, setUserStateLogout clears the session keys, and
 * checkAndUpdateServiceUrl moves stored addresses off outdated values.
 */
package com.mibetia.qds.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetia.qds.base.App;
import com.mibetia.qds.protocol.bean.CheckLoginResp;
import com.mibetia.qds.protocol.bean.SaveUserResp;
import com.google.gson.Gson;

public class Prefs {

    /**
     * Base addresses for the servers; the address getters below fall back to the non-test values
     * when their key was never set.
     */
    public final static String DEFAULT_URL = "http://www.school.example";
    public final static String DEFAULT_URL_TEST = "http://192.168.11.11";
    public final static String DEFAULT_WEB_ZSY_URL = "http://zsy.school.example";
    public final static String DEFAULT_WEB_ZSY_URL_TEST = "http://192.168.11.12";
    public final static String DEFAULT_TEACHER_URL = "http://www.school.example:8088";
    public final static String DEFAULT_COURSE_URL = "http://203.0.113.2:8088";
    public final static String DEFAULT_COURSE_URL_TEST = "http://192.168.12.3:8088";
    public final static String DEFAULT_COURSE_URL_WEB = "http://h5.school.example";
    public final static String DEFAULT_ADAPTION_URL = "http://203.0.113.1:8083";
    public final static String DEFAULT_ADAPTION_URL_TEST = "http://192.168.11.13:8083";
    public final static String DEFAULT_OAUTH2_URL = "http://203.0.113.3:9090";
    public final static String DEFAULT_OAUTH2_URL_TEST = "http://192.168.11.9:9090";
    /**
     * checkAndUpdateServiceUrl treats this value as outdated and replaces a stored copy of it with
     * DEFAULT_OAUTH2_URL.
     */
    public final static String DEFAULT_OAUTH2_URL_O = "http://203.0.113.4:9090";

    /**
     * checkAndUpdateServiceUrl treats this value as outdated and replaces a stored copy of it with
     * DEFAULT_COURSE_URL.
     */
    public final static String DEFAULT_COURSE_URL_o = "http://www.bank.example:8088";

    /**
     * Name of the SharedPreferences file; renaming it would leave every value already stored
     * unreachable.
     */
    private final static String TABLE_NAME = "qds";

    private final static String KEY_URL = "ServerUrl";


    private final static String USER_ID = "UserId";
    /**
     * Two different keys hold names: "UserName" through get/setUserName and "username" through
     * get/setUsername. saveUserInfo fills only the latter, plus realName.
     */
    private final static String REAL_USER_NAME = "username";
    private final static String REAL_NAME = "realName";
    private final static String PREF_USER_NAME = "UserName";

    private final static String PREF_PWD = "Password";
    private final static String PHONE = "Phone";

    private final static String KEY_OAUTH2 = "oauth2";
    private final static String KEY_OAUTH_PASSWORD = "oauth2Password";
    private final static String KEY_ACCOUNT = "account";
    private final static String KEY_OAUTH2_URL = "oauth2Url";

    private final static String KEY_TEACHER_CONSTANT = "teacherConstant";
    private final static String KEY_COURSE_URL = "courseUrl";
    private final static String KEY_WEB_ZSY_URL = "zsyUrl";
    private final static String KEY_ADAPTION_URL = "adaptionUrl";
    private final static String KEY_PRIVACY = "privacy";
    private final static String KEY_HAS_READ_PERMISSION = "readPermission";

    private final static String APP_TOKEN = "Token";

    private final static String KEY_ACCESS_TOKEN = "access_token";
    private final static String KEY_REFRESH_TOKEN = "refresh_token";
    private final static String KEY_REFRESH_TOKEN_TIME = "refresh_token_time";
    private final static String KEY_GUIDE = "Guide";
    private final static String USER_INFO = "UserInfo";
    private final static String KEY_GRADE = "grade";
    private final static String KEY_PHOTO = "Photo";
    private final static String KEY_VIDEO = "video";
    private final static String KEY_THIRD_LAUNCH = "isThirdLaunch"; //是否第三方启动了资源应用
    private final static String KEY_VALID_PHONE = "validPhone"; // 手机号绑定状态

    private final static String KEY_SUBJECT_VERSION = "subjectVersion"; // 学科 - 版本
    private final static String KEY_MENU = "HeadMenu";
    private final static String KEY_DATE = "date";
    private final static String KEY_CONSTANT = "constant"; // 默认学段 学科
    private final static String KEY_CHECKED_SX_VALUE = "KEY_CHECKED_SX_VALUE"; //数学
    private final static String KEY_CHECKED_WL_VALUE = "KEY_CHECKED_WL_VALUE"; //物理
    private final static String KEY_CHECKED_HX_VALUE = "KEY_CHECKED_HX_VALUE"; //化学

    private final static String KEY_RELOAD = "KEY_RELOAD";

    /**
     * Built on the first getPrefs call, which needs App.getCtx() to be ready by then.
     */
    private static Prefs prefs;

    private SharedPreferences preferences;
    /**
     * One editor is shared by all setters, and each put is applied right away, so no setter leaves
     * pending changes for another to commit.
     */
    private SharedPreferences.Editor editor;

    private Prefs() {
        preferences = App.getCtx().getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Returns the single shared instance, building it on first use.
     */
    public static Prefs getPrefs() {
        if (prefs == null) {
            prefs = new Prefs();
        }
        return prefs;
    }

    // app 的首次启动引导
    public boolean getIsGuided() {
        return preferences.getBoolean(KEY_GUIDE, false);
    }

    /**
     * Only ever stores true; nothing in this class resets the flag, and setReload works the same
     * way.
     */
    public void setIsGuided() {
        editor.putBoolean(KEY_GUIDE, true).apply();
    }

    public boolean getReload() {
        return preferences.getBoolean(KEY_RELOAD, false);
    }

    public void setReload() {
        editor.putBoolean(KEY_RELOAD, true).apply();
    }

    // 用户登录成功后，后台给的 token
    public String getAppToken() {
        // Empty string when no token is stored or after setUserStateLogout removed it.
        return preferences.getString(APP_TOKEN, "");
    }

    public void setAppToken(String appToken) {
        editor.putString(APP_TOKEN, appToken).apply();
    }

    public String getServerUrl() {
        // Falls back to DEFAULT_URL until setServerUrl stores another address; the other address
        // getters follow the same pattern with their own defaults.
        return preferences.getString(KEY_URL, DEFAULT_URL);
    }

    public void setServerUrl(String url) {
        editor.putString(KEY_URL, url).apply();
    }

    public String getAdaptionUrl() {
        return preferences.getString(KEY_ADAPTION_URL, DEFAULT_ADAPTION_URL);
    }

    public void setAdaptionUrl(String url) {
        editor.putString(KEY_ADAPTION_URL, url).apply();
    }

    public String getWebZsyUrl() {
        return preferences.getString(KEY_WEB_ZSY_URL, DEFAULT_WEB_ZSY_URL);
    }

    public void setWebZsyUrl(String url) {
        editor.putString(KEY_WEB_ZSY_URL, url).apply();
    }

    public String getCourseUrl() {
        return preferences.getString(KEY_COURSE_URL, DEFAULT_COURSE_URL);
    }

    public void setCourseUrl(String url) {
        editor.putString(KEY_COURSE_URL, url).apply();
    }

    // 是否同意隐私政策
    public boolean isPrivacy() {
        return preferences.getBoolean(KEY_PRIVACY, false);
    }

    public void setIsPrivacy(boolean agreed) {
        editor.putBoolean(KEY_PRIVACY, agreed).apply();
    }

    // 是否要求过应用读权限
    public boolean hasCheckReadPermission() {
        return preferences.getBoolean(KEY_HAS_READ_PERMISSION, false);
    }

    public void setHasCheckReadPermission(boolean checked) {
        editor.putBoolean(KEY_HAS_READ_PERMISSION, checked).apply();
    }

    public String getDefaultOauth2Url() {
        return preferences.getString(KEY_OAUTH2_URL, DEFAULT_OAUTH2_URL);
    }

    public void setDefaultOauth2Url(String url) {
        editor.putString(KEY_OAUTH2_URL, url).apply();
    }

    // oauth2 账号
    public void setOauth2Account(String account) {
        editor.putString(KEY_ACCOUNT, account).apply();
    }

    public String getOauth2Account() {
        return preferences.getString(KEY_ACCOUNT, "");
    }

    // oauth2 密码
    public void setOauth2Password(String passwd) {
        editor.putString(KEY_OAUTH_PASSWORD, passwd).apply();
    }

    public String getOauth2Password() {
        return preferences.getString(KEY_OAUTH_PASSWORD, "");
    }

    public String getUserName() {
        return preferences.getString(PREF_USER_NAME, "");
    }

    public void setUserName(String userName) {
        editor.putString(PREF_USER_NAME, userName).apply();
    }

    public String getUsername() {
        return preferences.getString(REAL_USER_NAME, "");
    }

    public void setUsername(String userName) {
        editor.putString(REAL_USER_NAME, userName).apply();
    }

    public String getRealName() {
        return preferences.getString(REAL_NAME, "");
    }

    public void setRealName(String realName) {
        editor.putString(REAL_NAME, realName).apply();
    }

    public String getPassword() {
        return preferences.getString(PREF_PWD, "");
    }

    public void setPassword(String password) {
        editor.putString(PREF_PWD, password).apply();
    }

    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    public void setUserId(String userId) {
        editor.putString(USER_ID, userId).apply();
    }

    public String getUserInfo() {
        return preferences.getString(USER_INFO, "");
    }

    public void setUserInfo(String userInfo) {
        editor.putString(USER_INFO, userInfo).apply();
    }

    public String getPhoto() {
        return preferences.getString(KEY_PHOTO, "");
    }

    public void setPhoto(String photo) {
        editor.putString(KEY_PHOTO, photo).apply();
    }

    public String getVideoUrl() {
        return preferences.getString(KEY_VIDEO, "");
    }

    public void setVideoUrl(String url) {
        editor.putString(KEY_VIDEO, url).apply();
    }

    public boolean isThirdLaunch() {
        return preferences.getBoolean(KEY_THIRD_LAUNCH, false);
    }

    public void setIsThirdLaunch(boolean isThirdLaunch) {
        editor.putBoolean(KEY_THIRD_LAUNCH, isThirdLaunch).apply();
    }

    /**
     * Defaults to false; saveUserInfo sets it from the login response's isValidPhone.
     */
    public boolean isValidPhone() {
        return preferences.getBoolean(KEY_VALID_PHONE, false);
    }

    public void setValidPhone(boolean validPhone) {
        editor.putBoolean(KEY_VALID_PHONE, validPhone).apply();
    }

    public void setPhone(String phone) {
        editor.putString(PHONE, phone).apply();
    }

    public String getPhone() {
        return preferences.getString(PHONE, "");
    }

    public void setSubjectVersion(String version) {
        editor.putString(KEY_SUBJECT_VERSION, version).apply();
    }

    public String getSubjectVersion() {
        return preferences.getString(KEY_SUBJECT_VERSION, "");
    }

    /**
     * @return 主页菜单栏
     */

    public String getHeadMenu() {
        return preferences.getString(KEY_MENU, "");
    }

    public void setHeadMenu(String menu) {
        editor.putString(KEY_MENU, menu).apply();
    }

    public String getGradeId() {
        return preferences.getString(KEY_GRADE, "");
    }

    public void setConstant(String constant) {
        editor.putString(KEY_CONSTANT, constant).apply();
    }

    public String getConstant() {
        return preferences.getString(KEY_CONSTANT, "");
    }

    public void setGradeId(String grade) {
        editor.putString(KEY_GRADE, grade).apply();
    }

    /**
     * Stores the whole OAuth2 token response as one string, read back by getOauth2TokenInfo; the
     * access and refresh tokens have their own keys and setters.
     */
    public void setOauth2(String tokenInfo) {
        editor.putString(KEY_OAUTH2, tokenInfo).apply();
    }

    // 记录下当前选中的学科-作业记录

    public void setSXCheckedVersion(String version) {
        editor.putString(KEY_CHECKED_SX_VALUE, version).apply();
    }

    public String getSXCheckedVersion() {
        return preferences.getString(KEY_CHECKED_SX_VALUE, "");
    }

    public void setWLCheckedVersion(String version) {
        editor.putString(KEY_CHECKED_WL_VALUE, version).apply();
    }

    public String getWLCheckedVersion() {
        return preferences.getString(KEY_CHECKED_WL_VALUE, "");
    }

    public void setHXCheckedVersion(String version) {
        editor.putString(KEY_CHECKED_HX_VALUE, version).apply();
    }

    public String getHXCheckedVersion() {
        return preferences.getString(KEY_CHECKED_HX_VALUE, "");
    }

    /**
     * @return oauth2 返回的token值连字符串
     */
    public String getOauth2TokenInfo() {
        return preferences.getString(KEY_OAUTH2, "");
    }

    // oauth2 token 值

    public void setAccessToken(String token) {
        editor.putString(KEY_ACCESS_TOKEN, token).apply();
    }

    public String getAccessToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, "");
    }

    public String getRefreshToken() {
        return preferences.getString(KEY_REFRESH_TOKEN, "");
    }

    public void setRefreshToken(String refreshToken) {
        editor.putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    /**
     * @return oauth2 刷新token失效时间
     */

    public long getRefreshTokenTime() {
        // 0 when never set or after logout, since setUserStateLogout writes 0 instead of removing
        // the key.
        return preferences.getLong(KEY_REFRESH_TOKEN_TIME, 0);
    }

    public void setRefreshTokenTime(long time) {
        editor.putLong(KEY_REFRESH_TOKEN_TIME, time).apply();
    }


    // 记录当前学科-版本信息的更新时间
    public void setDate(String date) {

        // Stored as given; no date format is checked or parsed here.
        editor.putString(KEY_DATE, date).apply();
    }

    public String getDate() {
        return preferences.getString(KEY_DATE, "");
    }

    /**
     * Copies a login response into the session keys and the app-wide token. The field names cross
     * over: realName comes from getUserName, while the "username" key comes from getUsername. A
     * null subject-version map leaves the earlier stored value in place, and the whole bean is
     * also kept as JSON under UserInfo. A null bean returns without writing anything.
     */
    public void saveUserInfo(CheckLoginResp.ResultBean resultBean) {
        if (resultBean == null) {
            return;
        }
        setAppToken(resultBean.getAppToken());
        setUserId(resultBean.getId());
        setUsername(resultBean.getUsername());

        setUserInfo(new Gson().toJson(resultBean));
        setPhoto(resultBean.getHeadIcon());
        setGradeId(resultBean.getGradeId());
        setVideoUrl(resultBean.getAliyunOssUrl());
        setRealName(resultBean.getUserName());
        if (resultBean.getSubjectVersionMap() != null) {
            setSubjectVersion(new Gson().toJson(resultBean.getSubjectVersionMap()));
        }
        setValidPhone(resultBean.isValidPhone());
        setPhone(resultBean.getPhone());

        // Also pushes the token to the application object, keeping it in step with the stored
        // value.
        App.getCtx().setToken(resultBean.getAppToken());

    }

    /**
     * Updates only the profile part after an edit: the JSON copy, grade id and real name, leaving
     * tokens and ids as they are. Any exception, for example from a null bean, is printed, and
     * keys written before it stay written.
     */
    public void saveUserFromUpdate(SaveUserResp.ResultBean resultBean) {
        try {
            setUserInfo(new Gson().toJson(resultBean));
            setGradeId(resultBean.getGradeId());
            setRealName(resultBean.getUserName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passing null to putString removes the key, so the token, OAuth2 info and password getters
     * return "" afterwards. User id, names and profile data are kept.
     */
    public void setUserStateLogout() {
        setAppToken(null);
        setAccessToken(null);
        setRefreshToken(null);
        setRefreshTokenTime(0);
        setOauth2(null);
        setPassword(null);
    }

    /**
     * Rewrites a stored address only when it equals one of the outdated constants; any other value
     * is left alone. Example: a stored OAuth2 address equal to DEFAULT_OAUTH2_URL_O becomes
     * DEFAULT_OAUTH2_URL, while an unset key already reads as the default.
     */
    public void checkAndUpdateServiceUrl() {

        if (DEFAULT_OAUTH2_URL_O.equals(getDefaultOauth2Url()))
            setDefaultOauth2Url(DEFAULT_OAUTH2_URL);

        if (DEFAULT_COURSE_URL_o.equals(getCourseUrl()))
            setCourseUrl(DEFAULT_COURSE_URL);

    }


}
