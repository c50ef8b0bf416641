/*
 * The static running gives the receiver's static call a route to the live instance, and
 * screenOnSince marks where the open screen-on span began. Screen off and onDestroy both call
 * reportStudyTime, which turns the span into whole seconds, resets it and posts it; screen on
 * opens a span only when none is open.
 */
package com.mibetia.qds.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.android.volley.Request;
import com.mibetia.qds.base.App;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.BaseResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.protocol.http.RequestManager;
import com.mibetia.qds.util.Prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the time the screen is on while the main screen lives, and reports it (in seconds) when
 * the screen goes off and when the service stops.
 */
public class StudyStatisticsService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy; while null, onScreenChanged does nothing.
     */
    private static StudyStatisticsService running;
    // 0 while the screen is off
    private long screenOnSince;

    /**
     * Called by ScreenReceiver; a direct call, as a background app may not start services.
     */
    public static void onScreenChanged(boolean screenOn) {
        if (running == null) {
            return;
        }
        if (!screenOn) {
            running.reportStudyTime();
        } else if (running.screenOnSince == 0) {
            running.screenOnSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        // Counting begins at creation, taking the screen to be on at that moment.
        screenOnSince = SystemClock.elapsedRealtime();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system after being killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        reportStudyTime();
        running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void reportStudyTime() {
        if (screenOnSince == 0) {
            return;
        }
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes; e.g. 95,400
        // ms gives 95 s, the rest dropped.
        long seconds = (SystemClock.elapsedRealtime() - screenOnSince) / 1000;
        // Reset before sending, so a second call reports nothing until a new span starts; spans
        // under one second are dropped.
        screenOnSince = 0;
        if (seconds == 0) {
            return;
        }
        Prefs prefs = Prefs.getPrefs();
        Map<String, String> params = new HashMap<>();
        params.put("userId", prefs.getUserId());
        params.put("duration", String.valueOf(seconds));
        params.put("userName", prefs.getUserName());
        params.put("token", prefs.getAppToken());
        params.put("access_token", prefs.getAccessToken());
        // The answer is ignored either way, and a failed report is not retried.
        RequestManager.getInstance(App.getCtx()).getQueue().add(new GsonRequest<>(Request.Method.POST,
                prefs.getServerUrl() + RequestUrl.USER_LOG, BaseResp.class, params, resp -> { }, error -> { }));
    }
}
