/*
 * Carries one string result with the BaseResp fields; it is null when never set.
 */
package com.mibetia.qds.protocol.bean;

public class StringResultResp extends BaseResp {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
