/*
 * Response bean carrying one EMUser as its result, null when absent.
 */
package com.mibetia.qds.protocol.bean;

public class CheckEMUserResp extends BaseResp {
    private EMUser result;

    public EMUser getResult() {
        return result;
    }

    public void setResult(EMUser result) {
        this.result = result;
    }
}
