/*
 * Response bean for a ranking query, laid out for JSON binding. The payload nests from data to
 * result. The result carries the caller's own rank as an int and three lists of ranked entries,
 * each entry pairing an aptitude record and a user with a long rank. Every class here only holds
 * fields behind getters and setters, so field names must match the response keys for a binder to
 * fill them. Any list or nested object the response leaves out stays null.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class AptitudeRankingResp extends BaseResp {
    /**
     * Null until set or bound; the rankings are reached through getData().getResult().
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private ResultBean result;

        public ResultBean getResult() {
            return result;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        public static class ResultBean {
            /**
             * A primitive int, so it reads 0 when the response omits it, and that can't be told
             * apart from a real value of 0.
             */
            private int mineRanking;
            /**
             * All three lists share the RankingBean entry type, and each is null rather than empty
             * when absent.
             */
            private List<RankingBean> areaRanking;
            private List<RankingBean> schoolRanking;
            private List<RankingBean> cityRanking;

            public int getMineRanking() {
                return mineRanking;
            }

            public void setMineRanking(int mineRanking) {
                this.mineRanking = mineRanking;
            }

            public List<RankingBean> getAreaRanking() {
                return areaRanking;
            }

            public void setAreaRanking(List<RankingBean> areaRanking) {
                this.areaRanking = areaRanking;
            }

            public List<RankingBean> getSchoolRanking() {
                return schoolRanking;
            }

            public void setSchoolRanking(List<RankingBean> schoolRanking) {
                this.schoolRanking = schoolRanking;
            }

            public List<RankingBean> getCityRanking() {
                return cityRanking;
            }

            public void setCityRanking(List<RankingBean> cityRanking) {
                this.cityRanking = cityRanking;
            }

            public static class RankingBean {
                private AptitudeInfoBean aptitudeInfo;
                private UserBean user;
                /**
                 * Declared long, unlike mineRanking on the enclosing result, which is an int.
                 */
                private long ranking;

                public AptitudeInfoBean getAptitudeInfo() {
                    return aptitudeInfo;
                }

                public void setAptitudeInfo(AptitudeInfoBean aptitudeInfo) {
                    this.aptitudeInfo = aptitudeInfo;
                }

                public UserBean getUser() {
                    return user;
                }

                public void setUser(UserBean user) {
                    this.user = user;
                }

                public long getRanking() {
                    return ranking;
                }

                public void setRanking(long ranking) {
                    this.ranking = ranking;
                }
            }
        }
    }
}
