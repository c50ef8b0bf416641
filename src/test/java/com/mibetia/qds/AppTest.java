package com.mibetia.qds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mibetia.qds.activity.GuideActivity;
import com.mibetia.qds.activity.LoginActivity;
import com.mibetia.qds.activity.MainActivity1;
import com.mibetia.qds.base.App;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.Prefs;
import com.mibetia.qds.util.VerCodeUtil;

import androidx.core.content.FileProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app as a phone would (App created from the manifest), against a fresh stub server whose url
 * the app's server settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected App app;
    protected Prefs prefs;
    private Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void startServer() throws Exception {
        // Process-wide statics outlive a test's Application (a phone has one): start each test afresh.
        set(Prefs.class, "prefs", null);
        set(EventBus.class, "defaultInstance", null);
        set(DialogUtils.class, "progressDialog", null);
        set(DialogUtils.class, "owner", null);
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        server = StubServer.start();
        app = (App) RuntimeEnvironment.getApplication();
        prefs = Prefs.getPrefs();
        set(GuideActivity.class, "prefs", prefs);
        set(VerCodeUtil.class, "prefs", prefs);
        pointAt(prefs, server.url());
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void stopServer() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /** The app's server settings: all of them at this machine's stub server. */
    static void pointAt(Prefs prefs, String url) {
        prefs.setServerUrl(url);
        prefs.setCourseUrl(url);
        prefs.setDefaultOauth2Url(url);
        prefs.setWebZsyUrl(url);
        prefs.setAdaptionUrl(url);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    /**
     * Runs the main looper until the condition holds (Volley and EventBus deliver there); a condition that
     * throws counts as not yet held, and its last failure is reported at the end.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        RuntimeException failure;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
                failure = new IllegalStateException("timed out");
            } catch (RuntimeException | AssertionError e) {
                failure = new IllegalStateException("timed out", e);
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw failure;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null && view.performClick());
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Logs in as a returning user does: the launcher (privacy accepted, guide seen before) starts the SDKs
     * and, after its transition, the login screen; returns once the main screen is asked for.
     */
    protected void login(String account, String password) throws InterruptedException {
        prefs.setIsPrivacy(true);
        prefs.setIsGuided();
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toLogin = nextStarted();
        assertTrue(toLogin != null && LoginActivity.class.getName().equals(toLogin.getComponent().getClassName()));
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        guide.pause().stop().destroy();
        LoginActivity login = controller.get();
        type(login, R.id.login_account, account);
        type(login, R.id.login_password, password);
        tap(login, R.id.login_btn);
        waitFor(login::isFinishing);
        controller.pause().stop().destroy();
        Intent next = nextStarted();
        assertTrue(next != null && MainActivity1.class.getName().equals(next.getComponent().getClassName()));
    }
}
