/*
 * Response bean whose single result holds an answer record id, an examination id and an assignment
 * status, all kept as strings with no parsing or checks. Unlike AptitudeRankingResp, result sits
 * directly on the response rather than under a data wrapper.
 */
package com.mibetia.qds.protocol.bean;

public class ChapterAndPointResp extends BaseResp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private String answerRecordId;
        private String examinationId;
        /**
         * Kept as a raw string; its allowed values are decided by callers.
         */
        private String assignmentStatus;

        public String getAnswerRecordId() {
            return answerRecordId;
        }

        public void setAnswerRecordId(String answerRecordId) {
            this.answerRecordId = answerRecordId;
        }

        public String getExaminationId() {
            return examinationId;
        }

        public void setExaminationId(String examinationId) {
            this.examinationId = examinationId;
        }

        public String getAssignmentStatus() {
            return assignmentStatus;
        }

        public void setAssignmentStatus(String assignmentStatus) {
            this.assignmentStatus = assignmentStatus;
        }
    }
}
