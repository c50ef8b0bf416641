/*
 * Carries a list of per-exam status entries on top of the shared BaseResp reply fields; each entry
 * ties an id to an integer status and an answer record id.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class ExamStatusListResp extends BaseResp {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {
        private String id;
        /**
         * A primitive, so an entry whose status was never set reads as 0 rather than null.
         */
        private int status;
        private String answerRecordId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAnswerRecordId() {
            return answerRecordId;
        }

        public void setAnswerRecordId(String answerRecordId) {
            this.answerRecordId = answerRecordId;
        }
    }
}
