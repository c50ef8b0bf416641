/*
 * Carries a single GroupingUpBean as its result, alongside the BaseResp reply fields.
 */
package com.mibetia.qds.protocol.bean;

public class GroupingUpResp extends BaseResp {
    private GroupingUpBean result;

    public GroupingUpBean getResult() {
        return result;
    }

    public void setResult(GroupingUpBean result) {
        this.result = result;
    }
}
