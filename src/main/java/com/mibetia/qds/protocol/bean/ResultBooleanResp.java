/*
 * Carries one boolean result with the BaseResp fields; it reads false when never set.
 */
package com.mibetia.qds.protocol.bean;

public class ResultBooleanResp extends BaseResp {
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
