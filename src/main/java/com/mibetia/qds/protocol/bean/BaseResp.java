package com.mibetia.qds.protocol.bean;

/**
 * The envelope of every server reply: code 0 means success, otherwise message says why.
 */
public class BaseResp {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
