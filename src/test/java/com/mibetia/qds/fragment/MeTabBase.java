package com.mibetia.qds.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.mibetia.qds.AppTest;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.MainActivity1;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Base of the Me tab's tests: logged in, on the main screen's Me tab. */
public abstract class MeTabBase extends AppTest {
    protected ActivityController<MainActivity1> mainController;
    protected MainActivity1 main;

    /** Logs in (consent stored, so the launcher started the SDKs) and taps the Me tab. */
    protected void openMe(String account) throws Exception {
        login(account, "Abc12345");
        mainController = Robolectric.buildActivity(MainActivity1.class, new Intent(app, MainActivity1.class)).setup();
        main = mainController.get();
        tap(main, R.id.main_me_ll);
        waitFor(() -> main.findViewById(R.id.me_name) != null);
    }

    /** Taps a row of the Me tab and starts the screen it asks for. */
    protected <T extends Activity> T row(int id, Class<T> type) {
        tap(main, id);
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    protected void backToMain() {
        mainController.pause().resume();
    }

    protected JsonObject user(String id) {
        return server.store.find("users", "id", id);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The showing dialog with this text, once it shows. */
    protected static Dialog dialog(String text) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && find(d.getWindow().getDecorView(), text, TextView.class) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the dialog's positive button; the click is delivered through the main looper. */
    protected static void positive(Dialog dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView(), null, WebView.class);
    }

    private static <V extends View> V find(View view, String text, Class<V> type) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().contains(text))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), text, type);
            if (found != null) return found;
        }
        return null;
    }
}
