/*
 * Reply whose result is a list of classrooms, each only an id and a className string; the list is
 * null when never set.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class ClassRoomResp extends BaseResp {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * Both fields are strings and stay null until set.
         */
        private String id;
        private String className;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }
}
