/*
 * Holds a user id and password as a plain mutable pair; both start null and keep exactly what
 * their setters were given.
 */
package com.mibetia.qds.protocol.bean;

public class EMUser {
    private String userId;
    private String password;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
