/*
 * Carries one int result with the BaseResp fields; unset, it reads 0.
 */
package com.mibetia.qds.protocol.bean;

public class IntegerResultResp extends BaseResp {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
