// Stand-in for the EaseUI chat UI kit, keeping conversations on the device.
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * getNick returns the provider's nickname, else the username when any is missing or empty.
 */
public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();
    private EaseUserProfileProvider userProvider;

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, EMOptions options) {
        EMClient.getInstance().init(context, options);
        return true;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        userProvider = provider;
    }

    public String getNick(String username) {
        EaseUser user = userProvider == null ? null : userProvider.getUser(username);
        return user == null || user.getNickname() == null || user.getNickname().isEmpty() ? username : user.getNickname();
    }
}
