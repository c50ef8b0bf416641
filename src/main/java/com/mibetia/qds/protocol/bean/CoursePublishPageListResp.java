/*
 * Paged course-publish reply. result has a count and a list of entries, each with a name, a
 * creation Date, a oneCourse block and separate video and exam lists. Every resource list, in
 * oneCourse and in the entry, uses the same SourceListBean type, which holds title, label, file,
 * exam and record fields, a status, and start and end times. Only SourceListBean is Serializable,
 * so it alone can be passed through a Bundle or Intent as a Serializable.
 */
package com.mibetia.qds.protocol.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CoursePublishPageListResp extends BaseResp {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * count is its own field and is never computed from list here, so it need not equal
         * list.size().
         */
        private int count;
        /**
         * Null when never set, so a loop over getList() needs a null check first.
         */
        private List<ListBean> list;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String name;
            /**
             * A java.util.Date, which is mutable; the getter returns the stored object and the
             * setter keeps the one passed in, so changes on either side reach this bean.
             */
            private Date createTime;
            /**
             * oneCourse's sourceList and the entry's videoList and examList share one element
             * type, so one item class serves all three.
             */
            private OneCourseBean oneCourse;
            /**
             * The type is declared inside OneCourseBean, so it is written
             * OneCourseBean.SourceListBean here.
             */
            private List<OneCourseBean.SourceListBean> videoList;
            private List<OneCourseBean.SourceListBean> examList;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Date getCreateTime() {
                return createTime;
            }

            public void setCreateTime(Date createTime) {
                this.createTime = createTime;
            }

            public OneCourseBean getOneCourse() {
                return oneCourse;
            }

            public void setOneCourse(OneCourseBean oneCourse) {
                this.oneCourse = oneCourse;
            }

            public List<OneCourseBean.SourceListBean> getVideoList() {
                return videoList;
            }

            public void setVideoList(List<OneCourseBean.SourceListBean> videoList) {
                this.videoList = videoList;
            }

            public List<OneCourseBean.SourceListBean> getExamList() {
                return examList;
            }

            public void setExamList(List<OneCourseBean.SourceListBean> examList) {
                this.examList = examList;
            }

            public static class OneCourseBean {
                private String subjectName;
                private String creator;
                /**
                 * Null when never set.
                 */
                private List<SourceListBean> sourceList;

                public String getSubjectName() {
                    return subjectName;
                }

                public void setSubjectName(String subjectName) {
                    this.subjectName = subjectName;
                }

                public String getCreator() {
                    return creator;
                }

                public void setCreator(String creator) {
                    this.creator = creator;
                }

                public List<SourceListBean> getSourceList() {
                    return sourceList;
                }

                public void setSourceList(List<SourceListBean> sourceList) {
                    this.sourceList = sourceList;
                }

                /**
                 * Serializable with only String, int and Date fields, all of which serialize, so
                 * the whole item goes through Java serialization.
                 */
                public static class SourceListBean implements Serializable {
                    private String title;
                    private String label;
                    private String property;
                    /**
                     * fileType and fileUrl are plain strings, with no check here that they match
                     * each other.
                     */
                    private String fileType;
                    private String fileUrl;
                    /**
                     * examId, examVideoId and answerRecordId are strings that stay null until set;
                     * nothing here links them to each other.
                     */
                    private String examId;
                    private String examVideoId;
                    private String answerRecordId;
                    /**
                     * An int that reads 0 when never set.
                     */
                    private int status;
                    /**
                     * Like createTime, these Dates are kept and handed out as the same objects,
                     * with no check that startTime comes before endTime.
                     */
                    private Date startTime;
                    private Date endTime;

                    public String getTitle() {
                        return title;
                    }

                    public void setTitle(String title) {
                        this.title = title;
                    }

                    public String getLabel() {
                        return label;
                    }

                    public void setLabel(String label) {
                        this.label = label;
                    }

                    public String getProperty() {
                        return property;
                    }

                    public void setProperty(String property) {
                        this.property = property;
                    }

                    public String getFileType() {
                        return fileType;
                    }

                    public void setFileType(String fileType) {
                        this.fileType = fileType;
                    }

                    public String getFileUrl() {
                        return fileUrl;
                    }

                    public void setFileUrl(String fileUrl) {
                        this.fileUrl = fileUrl;
                    }

                    public String getExamId() {
                        return examId;
                    }

                    public void setExamId(String examId) {
                        this.examId = examId;
                    }

                    public String getExamVideoId() {
                        return examVideoId;
                    }

                    public void setExamVideoId(String examVideoId) {
                        this.examVideoId = examVideoId;
                    }

                    public String getAnswerRecordId() {
                        return answerRecordId;
                    }

                    public void setAnswerRecordId(String answerRecordId) {
                        this.answerRecordId = answerRecordId;
                    }

                    public int getStatus() {
                        return status;
                    }

                    public void setStatus(int status) {
                        this.status = status;
                    }

                    public Date getStartTime() {
                        return startTime;
                    }

                    public void setStartTime(Date startTime) {
                        this.startTime = startTime;
                    }

                    public Date getEndTime() {
                        return endTime;
                    }

                    public void setEndTime(Date endTime) {
                        this.endTime = endTime;
                    }
                }
            }
        }
    }
}
