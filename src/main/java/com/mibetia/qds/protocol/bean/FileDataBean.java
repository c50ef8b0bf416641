/*
 * Groups a version, grade and subject with display names for the subject and the version; every
 * field is a String set on its own, so a name can be present without its matching value or the
 * reverse.
 */
package com.mibetia.qds.protocol.bean;

public class FileDataBean {
    private String version;
    private String grade;
    private String subject;
    /**
     * Display text paired with subject; nothing here keeps the two in step.
     */
    private String subjectName;
    private String versionName;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
