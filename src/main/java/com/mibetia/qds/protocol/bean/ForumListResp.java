/*
 * Carries a list of posts on top of BaseResp. Each post reuses every reply field from
 * ForumDetailReplayListResp.ResultBean and adds a title plus view and reply counts, and
 * ForumPostDetailResp builds its single post on this same type.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class ForumListResp extends BaseResp {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /** A post: a reply's fields plus its title and counts. */
    public static class ResultBean extends ForumDetailReplayListResp.ResultBean {
        private String title;
        /**
         * Both counts are primitives, reading 0 when never set.
         */
        private int viewCount;
        private int replyCount;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getViewCount() {
            return viewCount;
        }

        public void setViewCount(int viewCount) {
            this.viewCount = viewCount;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public void setReplyCount(int replyCount) {
            this.replyCount = replyCount;
        }
    }
}
