package com.mibetia.qds.util;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.mibetia.qds.base.App;
import com.mibetia.qds.protocol.event.EMLoginEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 环信登录: the result is posted as EMLoginEvent (0 = logged in, else the chat SDK's error code).
 */
public class EMClientUtil {

    public static void loginClient(final String userId, final String password) {
        // Off the main thread, so callers can show their progress dialog before the event arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().login(userId, password, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        App.getCtx().setLoginEmClient(true);
                        // The device's conversations load only now: fetch their names and avatars.
                        App.getCtx().getUserHeadIcon();
                        EventBus.getDefault().post(new EMLoginEvent(0));
                    }

                    @Override
                    public void onError(int code, String error) {
                        EventBus.getDefault().post(new EMLoginEvent(code));
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
            }
        }).start();
    }
}
