/*
 * Registration-check reply whose result is an account and password pair, both strings stored and
 * returned as given, next to BaseResp's code and message.
 */
package com.mibetia.qds.protocol.bean;

public class CheckRegisterResp extends BaseResp {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * Both fields stay null until set.
         */
        private String account;
        private String password;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
