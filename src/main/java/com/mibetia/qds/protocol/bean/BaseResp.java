/*
 * Code and message shared by replies extending it; read-only, no setters.
 */
package com.mibetia.qds.protocol.bean;

public class BaseResp {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
