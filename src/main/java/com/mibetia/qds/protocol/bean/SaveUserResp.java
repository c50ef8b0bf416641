package com.mibetia.qds.protocol.bean;

public class SaveUserResp extends BaseResp {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * The updated user; stored as the user info JSON in place of CheckLoginResp.ResultBean.
     */
    public static class ResultBean extends CheckLoginResp.ResultBean {
    }
}
