/*
 * Checks login against the test server. A correct password stores the user's ids, tokens, phone
 * and profile JSON in Prefs and hands the app token to the application object. A wrong password
 * keeps the screen open with the server's message and Prefs empty. Empty fields are refused before
 * any request is queued.
 */
package com.mibetia.qds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.mibetia.qds.R;
import com.mibetia.qds.base.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** The login screen: check login and the OAuth2 token, then the session kept in Prefs. */
public class LoginActivityTest extends SessionScreenTest {

    @Test
    public void rightPasswordSavesSessionAndOpensMain() throws Exception {
        login("student1", "Abc12345");
        // The store finds the user only by a token it issued, so this ties the saved session to
        // user 1001.
        JsonObject user = server.store.userByToken(prefs.getAccessToken());
        assertEquals("1001", user.get("id").getAsString());
        assertEquals(user.get("appToken").getAsString(), prefs.getAppToken());
        assertEquals(prefs.getAppToken(), App.getCtx().getToken());
        assertEquals("1001", prefs.getUserId());
        assertEquals("student1", prefs.getUserName());
        assertEquals("8", prefs.getGradeId());
        assertTrue(prefs.isValidPhone());
        assertEquals("13800138000", prefs.getPhone());
        assertTrue(prefs.getUserInfo().contains("\"schoolId\":\"11\""));
        // The stored refresh time must lie in the future.
        assertTrue(prefs.getRefreshTokenTime() > System.currentTimeMillis());
    }

    @Test
    public void wrongPasswordShowsServersMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_account, "student1");
        type(login, R.id.login_password, "Abc123456");
        tap(login, R.id.login_btn);
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Lets any pending navigation run before checking that nothing was started.
        idle();
        assertFalse(login.isFinishing());
        assertNull(nextStarted());
        assertEquals("", prefs.getAccessToken());
    }

    @Test
    public void emptyFieldRefusedBeforeAnyRequest() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_password, "Abc12345");
        tap(login, R.id.login_btn);
        assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_account, "student1");
        type(login, R.id.login_password, "");
        tap(login, R.id.login_btn);
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        // An empty request queue proves both refusals happen locally.
        assertTrue(queued.isEmpty());
        assertFalse(login.isFinishing());
    }
}
