/*
 * Reply holding a list of joined classrooms on top of BaseResp's code and message. Each classroom
 * has an id, school and grade names, its own name and allCount.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class AddedClassroomListResp extends BaseResp {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {
        private String id;
        private String schoolName;
        private String gradeName;
        private String name;
        /**
         * An int, so it reads 0 when never set.
         */
        private int allCount;

        /**
         * id can be read but has no setter here, so it is filled only by reflective filling or
         * stays null.
         */
        public String getId() {
            return id;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public String getGradeName() {
            return gradeName;
        }

        public void setGradeName(String gradeName) {
            this.gradeName = gradeName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAllCount() {
            return allCount;
        }

        public void setAllCount(int allCount) {
            this.allCount = allCount;
        }
    }
}
