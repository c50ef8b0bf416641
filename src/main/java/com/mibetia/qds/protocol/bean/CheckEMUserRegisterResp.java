/*
 * Response bean whose result is a list of EMUser entries, null when the response leaves it out.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class CheckEMUserRegisterResp extends BaseResp {
    private List<EMUser> result;

    public List<EMUser> getResult() {
        return result;
    }

    public void setResult(List<EMUser> result) {
        this.result = result;
    }
}
