/*
 * Carries a list of videos on top of BaseResp, each with a video URL, a name, a poster image URL
 * and a subject, all as strings.
 */
package com.mibetia.qds.protocol.bean;

import java.io.Serializable;
import java.util.List;

public class QuestionVideoResp extends BaseResp implements Serializable {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Both this entry and the outer reply implement Serializable, so the reply can pass through
     * Java serialization; that succeeds only if the stored List implementation is serializable as
     * well.
     */
    public static class ResultBean implements Serializable {
        private String videoUrl;
        private String videoName;
        private String posterUrl;
        private String subject;

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getVideoName() {
            return videoName;
        }

        public void setVideoName(String videoName) {
            this.videoName = videoName;
        }

        public String getPosterUrl() {
            return posterUrl;
        }

        public void setPosterUrl(String posterUrl) {
            this.posterUrl = posterUrl;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }
}
