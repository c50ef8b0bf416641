/*
 * Carries a list of schools on top of BaseResp, each entry pairing an id with a school name; the
 * list and both strings are null until set.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class SchoolListResp extends BaseResp {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * A plain id and name pair with no toString override.
     */
    public static class ResultBean {
        private String id;
        private String schoolName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }
    }
}
