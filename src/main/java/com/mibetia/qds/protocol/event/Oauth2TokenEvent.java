/*
 * Immutable result of InterfaceRequestManager.getOauth2TokenInfo: code 0 with the parsed token
 * response, or code 1 with a null response when the request fails.
 */
package com.mibetia.qds.protocol.event;

import com.mibetia.qds.protocol.bean.Oauth2TokenResp;

public class Oauth2TokenEvent {
    private final int code;
    private final Oauth2TokenResp oauth2TokenResp;

    public Oauth2TokenEvent(int code, Oauth2TokenResp oauth2TokenResp) {
        this.code = code;
        this.oauth2TokenResp = oauth2TokenResp;
    }

    public int getCode() {
        return code;
    }

    public Oauth2TokenResp getOauth2TokenResp() {
        return oauth2TokenResp;
    }
}
