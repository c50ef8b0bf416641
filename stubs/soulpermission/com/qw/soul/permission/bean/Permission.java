// Stand-in for SoulPermission (com.qw.soul.permission).
package com.qw.soul.permission.bean;

/**
 * This stub keeps only the name and grant result, while the library's Permission also records
 * whether a rationale should be shown and offers helpers such as isGranted.
 */
public class Permission {
    public final String permissionName;
    public final int grantResult;

    public Permission(String permissionName, int grantResult) {
        this.permissionName = permissionName;
        this.grantResult = grantResult;
    }
}
