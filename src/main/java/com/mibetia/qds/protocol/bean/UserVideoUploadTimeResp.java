/*
 * Nested holders for a response: result, then its videoList, then per video a url and a watchRate,
 * added to whatever BaseResp declares. Nothing here checks the values, and result or videoList
 * stay null when never set.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class UserVideoUploadTimeResp extends BaseResp {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        private List<VideoListBean> videoList;

        public List<VideoListBean> getVideoList() {
            return videoList;
        }

        public void setVideoList(List<VideoListBean> videoList) {
            this.videoList = videoList;
        }

        public static class VideoListBean {
            private String url;
            /**
             * A primitive double, so it reads 0.0 when never set; its range is not checked here.
             */
            private double watchRate;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public double getWatchRate() {
                return watchRate;
            }

            public void setWatchRate(double watchRate) {
                this.watchRate = watchRate;
            }
        }
    }
}
