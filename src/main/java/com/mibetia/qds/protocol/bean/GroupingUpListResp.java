/*
 * Carries a list of GroupingUpBean items on top of BaseResp; the list is null until set.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class GroupingUpListResp extends BaseResp {
    private List<GroupingUpBean> result;

    public List<GroupingUpBean> getResult() {
        return result;
    }

    public void setResult(List<GroupingUpBean> result) {
        this.result = result;
    }
}
