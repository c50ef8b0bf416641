/*
 * Reply whose result is an object wrapping the user list, so callers go through
 * getResult().getList(), where either step can be null. Each user has an id, userName, headIcon
 * and an int userType.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class ClassroomUserResp extends BaseResp {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private List<UserListBean> list;

        public List<UserListBean> getList() {
            return list;
        }

        public void setList(List<UserListBean> list) {
            this.list = list;
        }

        /**
         * Nested inside ResultBean, so from outside it is named
         * ClassroomUserResp.ResultBean.UserListBean.
         */
        public static class UserListBean {
            private String id;
            private String userName;
            private String headIcon;
            /**
             * An int, so it reads 0 when never set.
             */
            private int userType;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getHeadIcon() {
                return headIcon;
            }

            public void setHeadIcon(String headIcon) {
                this.headIcon = headIcon;
            }

            public int getUserType() {
                return userType;
            }

            public void setUserType(int userType) {
                this.userType = userType;
            }
        }
    }
}
