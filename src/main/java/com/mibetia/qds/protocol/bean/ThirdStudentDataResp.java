/*
 * Holds a package name, an account and a password as three independent strings; unlike the
 * BaseResp replies here, it carries no shared reply fields.
 */
package com.mibetia.qds.protocol.bean;

public class ThirdStudentDataResp {
    private String packageName;
    private String account;
    private String password;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
