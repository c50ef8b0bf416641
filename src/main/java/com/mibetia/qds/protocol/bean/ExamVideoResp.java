/*
 * Wraps a single result object whose only field is an id string, alongside the BaseResp reply
 * fields; result stays null until set.
 */
package com.mibetia.qds.protocol.bean;

public class ExamVideoResp extends BaseResp {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
