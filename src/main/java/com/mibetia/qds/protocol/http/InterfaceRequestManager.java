/*
 * Builds form POSTs for three login steps and queues them on the app-wide Volley queue. Each
 * method reads its base address from Prefs at call time and returns at once. The answer arrives
 * later: GsonRequest parses it into the response class, and it is wrapped in an event with code 0,
 * or code 1 and null on any error, a parse failure included.
 */
package com.mibetia.qds.protocol.http;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.mibetia.qds.base.App;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.CheckLoginResp;
import com.mibetia.qds.protocol.bean.CheckRegisterResp;
import com.mibetia.qds.protocol.bean.Oauth2TokenResp;
import com.mibetia.qds.protocol.bean.ThirdStudentDataResp;
import com.mibetia.qds.protocol.event.CheckLoginEvent;
import com.mibetia.qds.protocol.event.CheckRegisterEvent;
import com.mibetia.qds.protocol.event.Oauth2TokenEvent;
import com.mibetia.qds.util.Prefs;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Login requests whose answers are posted on EventBus; an event code other than 0 means the
 * request itself failed (network, HTTP error), and the response is then null.
 */
public class InterfaceRequestManager {

    private static RequestQueue queue() {
        // Looked up on every call; RequestManager creates the queue on first use from the
        // application context.
        return RequestManager.getInstance(App.getCtx()).getQueue();
    }

    /**
     * 第三方账号换取本地账号密码
     */
    public static void checkUserByAccAndPwd(ThirdStudentDataResp data) {
        Map<String, String> params = new HashMap<>();
        // The three fields of data become the account, password and packageName fields of the POST
        // body.
        params.put("account", data.getAccount());
        params.put("password", data.getPassword());
        params.put("packageName", data.getPackageName());
        queue().add(new GsonRequest<>(Request.Method.POST, Prefs.getPrefs().getServerUrl() + RequestUrl.CHECK_REGISTER,
                CheckRegisterResp.class, params,
                resp -> EventBus.getDefault().post(new CheckRegisterEvent(0, resp)),
                error -> EventBus.getDefault().post(new CheckRegisterEvent(1, null))));
    }

    /**
     * 检测用户登录信息
     */
    public static void checkLoginInfo(String user, String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("username", user);
        params.put("password", pwd);
        // Posts to the server address plus CHECK_LOGIN; on failure listeners get only code 1, not
        // the cause.
        queue().add(new GsonRequest<>(Request.Method.POST, Prefs.getPrefs().getServerUrl() + RequestUrl.CHECK_LOGIN,
                CheckLoginResp.class, params,
                resp -> EventBus.getDefault().post(new CheckLoginEvent(0, resp)),
                error -> EventBus.getDefault().post(new CheckLoginEvent(1, null))));
    }

    /**
     * Oauth2 密码模式获取 access_token
     */
    public static void getOauth2TokenInfo(String user, String pwd) {
        Map<String, String> params = new HashMap<>();
        // grant_type=password selects the OAuth2 resource-owner password grant, so user and pwd
        // are exchanged directly for a token.
        params.put("grant_type", "password");
        params.put("username", user);
        params.put("password", pwd);
        // Unlike the other two calls, the base address comes from getDefaultOauth2Url rather than
        // getServerUrl.
        queue().add(new GsonRequest<>(Request.Method.POST, Prefs.getPrefs().getDefaultOauth2Url() + RequestUrl.OAUTH_TOKEN_REFRESH,
                Oauth2TokenResp.class, params,
                resp -> EventBus.getDefault().post(new Oauth2TokenEvent(0, resp)),
                error -> EventBus.getDefault().post(new Oauth2TokenEvent(1, null))));
    }
}
