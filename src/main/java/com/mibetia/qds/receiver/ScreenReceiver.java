package com.mibetia.qds.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibetia.qds.service.StudyStatisticsService;

/**
 * Hands screen on/off to StudyStatisticsService (registered at runtime by MainActivity1).
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StudyStatisticsService.onScreenChanged(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
    }
}
