/*
 * Plain holder of four int values (grade, rankId, rankStars, skillCount) with getters and setters;
 * it does not extend BaseResp, and every field reads 0 until set.
 */
package com.mibetia.qds.protocol.bean;

public class AptitudeInfoBean {
    private int grade;
    private int rankId;
    private int rankStars;
    private int skillCount;

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getRankId() {
        return rankId;
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

    public int getRankStars() {
        return rankStars;
    }

    public void setRankStars(int rankStars) {
        this.rankStars = rankStars;
    }

    public int getSkillCount() {
        return skillCount;
    }

    public void setSkillCount(int skillCount) {
        this.skillCount = skillCount;
    }
}
