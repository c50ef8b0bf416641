/*
 * Nests the message list two levels down. The reply's result object holds userMessages, a list of
 * entries, each with an id, a type, a title, message text, a sender head icon, a creation time and
 * a status. Reaching an entry means calling getResult and then getUserMessages, and either call
 * returns null when that part was never set.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class MessageListResp extends BaseResp {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * An extra wrapper object around the list rather than the list itself.
     */
    public static class ResultBean {
        private List<UserMessagesBean> userMessages;

        public List<UserMessagesBean> getUserMessages() {
            return userMessages;
        }

        public void setUserMessages(List<UserMessagesBean> userMessages) {
            this.userMessages = userMessages;
        }

        public static class UserMessagesBean {
            private String id;
            /**
             * type and status are plain ints with no meanings defined here; either reads 0 when
             * unset.
             */
            private int type;
            private String title;
            private String message;
            private String senderHeadIcon;
            /**
             * Kept as a long exactly as received; no unit or formatting is applied here.
             */
            private long createTime;
            private int status;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getSenderHeadIcon() {
                return senderHeadIcon;
            }

            public void setSenderHeadIcon(String senderHeadIcon) {
                this.senderHeadIcon = senderHeadIcon;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
