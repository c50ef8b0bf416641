/*
 * Opens a web child page from the me tab and calls the bridge methods one after another, as a
 * page's script would. It checks the tokens, the user data and each activity started. All calls go
 * through one bridge object and run in order; goToLogin comes last because it clears the stored
 * tokens and finishes the main activity. Each navigation call is followed by idle, and started
 * picks the expected intent out of those queued.
 */
package com.mibetia.qds.protocol.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.LoginActivity;
import com.mibetia.qds.activity.MainActivity1;
import com.mibetia.qds.activity.QuestionVideoRecycleViewActivity;
import com.mibetia.qds.web.EwAppTest;
import com.mibetia.qds.web.WebChildActivity;

import org.junit.Test;

/** Each call a page can make on the JSCall bridge, from a page opened in the me tab. */
public class JsBridgeTest extends EwAppTest {

    @Test
    public void pageCallsOnTheBridge() throws Exception {
        MainActivity1 main = main("student1");
        tap(main, R.id.main_me_ll);
        idle();
        tap(main, R.id.me_medal);
        WebChildActivity page = start(WebChildActivity.class, started(WebChildActivity.class));
        // The bridge is read from the WebView inside the page's content view.
        JsCallObj js = bridge(webView(page.findViewById(R.id.child_content)));

        JsonObject me = server.store.find("users", "id", "1001");
        assertEquals(me.get("appToken").getAsString(), js.getAppToken());
        // The OAuth2 info is JSON; its access token must belong to the same user as the app token
        // checked above.
        String accessToken = JsonParser.parseString(js.getOauth2TokenInfo()).getAsJsonObject().get("access_token").getAsString();
        assertEquals("1001", server.store.userByToken(accessToken).get("id").getAsString());
        JsonObject info = JsonParser.parseString(js.getUserInfo()).getAsJsonObject();
        assertEquals("李明", info.get("userName").getAsString());

        js.jumpWebChildActivity(server.url() + "/mooc/html/paper.html");
        idle();
        Intent child = started(WebChildActivity.class);
        assertEquals(server.url() + "/mooc/html/paper.html", child.getStringExtra(WebChildActivity.KEY_URL));
        // Pages opened through the bridge carry the finish flag set to true.
        assertTrue(child.getBooleanExtra(WebChildActivity.KEY_FINISH, false));

        js.gotoPersonalCenter();
        idle();
        child = started(WebChildActivity.class);
        assertEquals(server.url() + "/mooc/html/user.html#/info/person", child.getStringExtra(WebChildActivity.KEY_URL));
        assertEquals("个人中心", child.getStringExtra(WebChildActivity.KEY_TITLE));

        // The video list is passed as JSON, the way a page sends it; the videos activity gets the
        // title and the parsed list as a serializable extra.
        js.palyMoocVideoList("勾股定理", "{\"result\":[{\"videoName\":\"例题一\",\"videoUrl\":\"" + server.url() + "/files/v1.mp4\"}]}");
        idle();
        Intent videos = started(QuestionVideoRecycleViewActivity.class);
        assertEquals("勾股定理", videos.getStringExtra("KEY_TITLE"));
        assertEquals("例题一", ((QuestionVideoResp) videos.getSerializableExtra("KEY_VIDEO_BEAN")).getResult().get(0).getVideoName());

        js.goToHome();
        idle();
        started(MainActivity1.class);

        // The page saved the user's info on the server: the app takes it over.
        synchronized (server.store) {
            me.addProperty("userName", "李明华");
        }
        js.savePersonalMsg();
        waitFor(() -> "李明华".equals(prefs.getRealName()));
        assertEquals("李明华", JsonParser.parseString(js.getUserInfo()).getAsJsonObject().get("userName").getAsString());

        js.goToLogin();
        idle();
        started(LoginActivity.class);
        // Joining the two tokens gives "" only when both are empty strings; a null would read as
        // "null".
        assertEquals("", prefs.getAccessToken() + prefs.getAppToken());
        assertTrue(main.isFinishing());
    }
}
