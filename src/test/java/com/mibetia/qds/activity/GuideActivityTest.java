/*
 * Covers the launcher screen under different stored flags. On a first start the agreement dialog
 * decides whether the crash handler and push registration are set up, and accepting it leads
 * through four guide pages to login. Once the privacy and guide flags are set, the screen only
 * fades in its image and moves on to login. A launch carrying QDS_DATA JSON from another app logs
 * in with that account and opens the main screen, or shows the server's or the request's error in
 * a dialog. Outcomes are read from Prefs, the default uncaught exception handler, the cloud_push
 * preferences and the started intents.
 */
package com.mibetia.qds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.mibetia.qds.R;
import com.mibetia.qds.util.AppUncaughtExceptionHandler;
import com.mibetia.qds.view.AgreementDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The launcher: privacy agreement, guide pages, transition, and a launch by another app. */
public class GuideActivityTest extends SessionScreenTest {

    /**
     * Only the latest dialog is examined, so the agreement must be the last dialog shown.
     */
    private AgreementDialog agreement() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        return (AgreementDialog) dialog;
    }

    /**
     * A null id means push registration never stored a device id.
     */
    private String pushDeviceId() {
        return app.getSharedPreferences("cloud_push", Context.MODE_PRIVATE).getString("deviceId", null);
    }

    @Test
    public void privacyDeclinedClosesWithoutConsent() throws Exception {
        GuideActivity guide = start(GuideActivity.class);
        AgreementDialog dialog = agreement();
        // The agreement text sits in a WebView, the first child of the dialog's content frame.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(R.id.fl_content)).getChildAt(0);
        assertEquals("file:///android_asset/privacy_user_protocol.html", shadowOf(page).getLastLoadedUrl());
        // The asset is also read directly, because the shadow WebView records the loaded URL but
        // renders no content.
        try (InputStream in = app.getAssets().open("privacy_user_protocol.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("隐私政策"));
        }
        dialog.findViewById(R.id.agreement_cancel).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(prefs.isPrivacy());
        // Declining must leave some other default handler in place than the app's own.
        assertNotSame(AppUncaughtExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNull(pushDeviceId());
    }

    @Test
    public void privacyAcceptedStartsSdksThenFourGuidePagesLeadToLogin() throws Exception {
        GuideActivity guide = start(GuideActivity.class);
        agreement().findViewById(R.id.agreement_ok).performClick();
        assertTrue(prefs.isPrivacy());
        assertSame(AppUncaughtExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(pushDeviceId());

        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps to the fourth page (index 3) without smooth scrolling. ViewPager keeps
        // neighbouring pages attached, so several children exist and exactly one may carry a click
        // listener.
        pager.setCurrentItem(3, false);
        idle();
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                assertNull("only the last page is tapped", last);
                last = pager.getChildAt(i);
            }
        }
        last.performClick();
        assertEquals(LoginActivity.class.getName(), started(nextStarted()));
        assertTrue(guide.isFinishing());
        assertTrue(prefs.getIsGuided());
    }

    /** The transition image's fade-in (Robolectric runs view animations through at once). */
    private static Animation fade(GuideActivity guide) {
        ImageView image = guide.findViewById(R.id.img_transition);
        assertEquals(1, shadowOf(image).getAnimations().size());
        return shadowOf(image).getAnimations().get(0);
    }

    @Test
    public void laterLaunchFadesInThenLogin() throws Exception {
        // With both flags set, neither the agreement dialog nor the guide pages should appear.
        prefs.setIsPrivacy(true);
        prefs.setIsGuided();
        GuideActivity guide = start(GuideActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(fade(guide) instanceof AlphaAnimation);
        assertEquals(1000, fade(guide).getDuration());
        assertEquals(LoginActivity.class.getName(), started(waitForStarted()));
        assertTrue(guide.isFinishing());
    }

    private GuideActivity launchBy(String account, String password) {
        prefs.setIsPrivacy(true);
        prefs.setIsGuided();
        Intent intent = new Intent(app, GuideActivity.class).putExtra("QDS_DATA",
                "{\"packageName\":\"com.partner.school\",\"account\":\"" + account + "\",\"password\":\"" + password + "\"}");
        return start(GuideActivity.class, intent);
    }

    @Test
    public void launchByAnotherAppLogsInAndOpensMain() throws Exception {
        GuideActivity guide = launchBy("s003", "Abc12345");
        // A launch by another app lengthens the fade to 5000 ms, against 1000 ms for a normal
        // launch.
        assertEquals(5000, fade(guide).getDuration());
        assertEquals(MainActivity1.class.getName(), started(waitForStarted()));
        assertTrue(prefs.isThirdLaunch());
        assertEquals("student3", prefs.getUserName());
        assertEquals("1003", prefs.getUserId());
        assertEquals("13900139000", prefs.getPhone());
        // The saved access token must map back to user 1003 on the test server, which shows it was
        // issued by this login.
        assertEquals("1003", server.store.userByToken(prefs.getAccessToken()).get("id").getAsString());
    }

    @Test
    public void launchByAnotherAppShowsServerErrorInDialog() throws Exception {
        GuideActivity guide = launchBy("s003", "wrong");
        waitFor(() -> dialogWith("账号或密码错误") != null);
        dialogWith("账号或密码错误").findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(guide.isFinishing());
        assertNull(nextStarted());
        assertEquals("", prefs.getAccessToken());

        // With the server stopped, the request itself fails, and the dialog names the failing
        // check instead of showing a server message.
        server.stop();
        launchBy("s003", "Abc12345");
        waitFor(() -> dialogWith("CheckRegister出错了") != null);
    }
}
