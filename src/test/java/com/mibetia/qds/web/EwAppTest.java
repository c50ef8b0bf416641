package com.mibetia.qds.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mibetia.qds.AppTest;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.MainActivity1;
import com.mibetia.qds.protocol.bean.JsCallObj;

/** Helpers of the class chat and web page tests. */
public abstract class EwAppTest extends AppTest {

    /** Starts the SDKs as the launcher does once privacy is accepted, logs in, opens the main screen. */
    protected MainActivity1 main(String account) throws InterruptedException {
        login(account, "Abc12345");
        return start(MainActivity1.class);
    }

    /** Logs in, opens the me tab and taps one of its rows; returns the screen the row starts. */
    protected <T extends Activity> T fromMeTab(int row, Class<T> type) throws InterruptedException {
        MainActivity1 main = main("student1");
        tap(main, R.id.main_me_ll);
        idle();
        tap(main, row);
        return start(type, started(type));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started (past permission requests, which name no component); waits for it. */
    protected Intent started(Class<? extends Activity> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            for (Intent i = next[0] == null ? nextStarted() : null; i != null && next[0] == null; i = nextStarted()) {
                next[0] = i.getComponent() != null ? i : null;
            }
            return next[0] != null;
        });
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    protected static WebView webView(View in) {
        return find(in, WebView.class);
    }

    protected static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The page's side of the bridge: the object the view holds under JSCall. */
    protected static JsCallObj bridge(WebView view) {
        return (JsCallObj) shadowOf(view).getJavascriptInterface(JsCallObj.JS_OBJ_NAME);
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
