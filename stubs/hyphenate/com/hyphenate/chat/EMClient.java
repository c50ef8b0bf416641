// Stand-in for the Hyphenate chat SDK, keeping conversations on the device (no server).
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    Context context;
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
    }

    public void login(String user, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(user)) {
            callback.onError(101, "username is invalid");
        } else if (TextUtils.isEmpty(password)) {
            callback.onError(102, "password is invalid");
        } else {
            currentUser = user;
            callback.onSuccess();
            // As the SDK hands on the messages received while offline, after the login.
            chatManager.receiveOffline();
        }
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
