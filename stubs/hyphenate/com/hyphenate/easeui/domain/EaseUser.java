// Stand-in for the EaseUI chat UI kit, keeping conversations on the device.
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String username;
    private String nickname, avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
