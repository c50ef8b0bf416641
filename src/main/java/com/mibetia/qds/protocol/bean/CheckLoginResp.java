/*
 * Login-check reply whose result carries the user's ids and tokens, school, grade and classroom
 * ids with their names, a phone flag and a map of subject versions. Every field has a plain getter
 * and setter.
 */
package com.mibetia.qds.protocol.bean;

import java.util.Map;

public class CheckLoginResp extends BaseResp {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * Ids are kept as strings, not numbers.
         */
        private String id;
        /**
         * username and userName are two separate fields with their own accessors; setting one
         * leaves the other as it was.
         */
        private String username;
        private String userName;
        private String appToken;
        private String headIcon;
        private String phone;
        /**
         * A boolean, so it reads false when never set.
         */
        private boolean validPhone;
        /**
         * Province, city and area ids are plain strings with no check here that they belong
         * together.
         */
        private String provinceId;
        private String cityId;
        private String areaId;
        /**
         * Each id is stored apart from its matching name, so changing schoolId, gradeId or
         * classroomId does not update schoolName, gradeName or classroomName.
         */
        private String schoolId;
        private String schoolName;
        private String gradeId;
        private String gradeName;
        private String classroomId;
        private String classroomName;
        private String aliyunOssUrl;
        /**
         * Keys and values are both strings, and the map is null until set.
         */
        private Map<String, String> subjectVersionMap;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getAppToken() {
            return appToken;
        }

        public void setAppToken(String appToken) {
            this.appToken = appToken;
        }

        public String getHeadIcon() {
            return headIcon;
        }

        public void setHeadIcon(String headIcon) {
            this.headIcon = headIcon;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public boolean isValidPhone() {
            return validPhone;
        }

        public void setValidPhone(boolean validPhone) {
            this.validPhone = validPhone;
        }

        public String getProvinceId() {
            return provinceId;
        }

        public void setProvinceId(String provinceId) {
            this.provinceId = provinceId;
        }

        public String getCityId() {
            return cityId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public String getAreaId() {
            return areaId;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public String getGradeId() {
            return gradeId;
        }

        public void setGradeId(String gradeId) {
            this.gradeId = gradeId;
        }

        public String getGradeName() {
            return gradeName;
        }

        public void setGradeName(String gradeName) {
            this.gradeName = gradeName;
        }

        public String getClassroomId() {
            return classroomId;
        }

        public void setClassroomId(String classroomId) {
            this.classroomId = classroomId;
        }

        public String getClassroomName() {
            return classroomName;
        }

        public void setClassroomName(String classroomName) {
            this.classroomName = classroomName;
        }

        public String getAliyunOssUrl() {
            return aliyunOssUrl;
        }

        public void setAliyunOssUrl(String aliyunOssUrl) {
            this.aliyunOssUrl = aliyunOssUrl;
        }

        /**
         * Returns the stored map itself, so changes made through it show in this bean.
         */
        public Map<String, String> getSubjectVersionMap() {
            return subjectVersionMap;
        }

        /**
         * Keeps the reference passed in, so later changes to that map show in this bean.
         */
        public void setSubjectVersionMap(Map<String, String> subjectVersionMap) {
            this.subjectVersionMap = subjectVersionMap;
        }
    }
}
