/*
 * Immutable carrier pairing a result code with a login-check response; InterfaceRequestManager
 * posts code 0 with the response, or code 1 with null when the request fails.
 */
package com.mibetia.qds.protocol.event;

import com.mibetia.qds.protocol.bean.CheckLoginResp;

public class CheckLoginEvent {
    private final int code;
    private final CheckLoginResp checkLoginResp;

    public CheckLoginEvent(int code, CheckLoginResp checkLoginResp) {
        this.code = code;
        this.checkLoginResp = checkLoginResp;
    }

    public int getCode() {
        return code;
    }

    public CheckLoginResp getCheckLoginResp() {
        return checkLoginResp;
    }
}
