/*
 * Plain holder of a user's name and head icon string, filled and read through its getters and
 * setters with no checks.
 */
package com.mibetia.qds.protocol.bean;

public class UserBean {
    private String userName;
    private String headIcon;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }
}
