// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push): no push channel exists
// here, so registering hands back this install's device id, kept in the app's preferences.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private final Context context;

    public CloudPushService(Context context) {
        this.context = context;
    }

    public void register(Context ctx, CommonCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
        String deviceId = sp.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("deviceId", deviceId).apply();
        }
        callback.onSuccess(deviceId);
    }
}
