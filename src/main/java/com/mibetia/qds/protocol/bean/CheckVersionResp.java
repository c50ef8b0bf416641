/*
 * Version-check reply whose result holds a version number, a url, a force flag and content text,
 * next to BaseResp's code and message.
 */
package com.mibetia.qds.protocol.bean;

public class CheckVersionResp extends BaseResp {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * An int that reads 0 when never set.
         */
        private int number;
        private String url;
        /**
         * Reads false when never set; its getter uses the is- prefix for booleans.
         */
        private boolean force;
        private String content;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isForce() {
            return force;
        }

        public void setForce(boolean force) {
            this.force = force;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
