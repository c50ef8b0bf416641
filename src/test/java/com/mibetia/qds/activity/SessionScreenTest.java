package com.mibetia.qds.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.mibetia.qds.AppTest;
import com.mibetia.qds.protocol.http.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the launch, login and main screen tests: dialogs found by their text, requests the app queued, started activities. */
abstract class SessionScreenTest extends AppTest {

    /** The urls of the requests the app queued. */
    final List<String> queued = new ArrayList<>();
    private final RequestQueue.RequestEventListener recorder = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            queued.add(request.getUrl());
        }
    };

    @Before
    public void setUpSession() {
        RequestManager.getInstance(app).getQueue().addRequestEventListener(recorder);
    }

    @After
    public void tearDownSession() {
        RequestManager.getInstance(app).getQueue().removeRequestEventListener(recorder);
    }

    boolean queued(String path) {
        return queued.stream().anyMatch(url -> url.contains(path));
    }

    /** The last dialog shown (it may be closed since) holding a text that contains the given one, or null. */
    static Dialog dialogWith(String text) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (viewWith(d.getWindow().getDecorView(), text) != null) {
                found = d;
            }
        }
        return found;
    }

    /** The first view under root showing a text that contains the given one, or null. */
    static View viewWith(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWith(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    Intent waitForStarted() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStarted();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }
}
