/*
 * Holds the fields of a standard OAuth 2.0 token reply, with snake_case names matching that
 * format's keys. Unlike most replies here, it does not extend BaseResp.
 */
package com.mibetia.qds.protocol.bean;

public class Oauth2TokenResp {
    private String access_token;
    private String token_type;
    private String refresh_token;
    /**
     * The token lifetime in seconds, as that format defines it; 0 when never set.
     */
    private long expires_in;
    private String scope;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
