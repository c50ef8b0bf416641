package com.mibetia.qds.protocol.bean;

public class ForumPostDetailResp extends BaseResp {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /** The post as the class post list gives it. */
    public static class ResultBean extends ForumListResp.ResultBean {
    }
}
