/*
 * Immutable carrier for the register check: InterfaceRequestManager.checkUserByAccAndPwd posts
 * code 0 with the parsed response, or code 1 with null when the request fails.
 */
package com.mibetia.qds.protocol.event;

import com.mibetia.qds.protocol.bean.CheckRegisterResp;

public class CheckRegisterEvent {
    private final int code;
    private final CheckRegisterResp checkRegisterResp;

    public CheckRegisterEvent(int code, CheckRegisterResp checkRegisterResp) {
        this.code = code;
        this.checkRegisterResp = checkRegisterResp;
    }

    public int getCode() {
        return code;
    }

    public CheckRegisterResp getCheckRegisterResp() {
        return checkRegisterResp;
    }
}
