/*
 * Carries one string result with the BaseResp fields and declares a nested UserBean that holds a
 * user id, a real name and a head icon.
 */
package com.mibetia.qds.protocol.bean;

public class UserAvatorResp extends BaseResp {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Independent of result: filling a UserBean sets nothing on the reply, and each of its three
     * strings is null until set.
     */
    public static class UserBean {
        private String userId;
        private String realName;
        private String headIcon;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getHeadIcon() {
            return headIcon;
        }

        public void setHeadIcon(String headIcon) {
            this.headIcon = headIcon;
        }
    }
}
