/*
 * Describes one node of a paper tree: id, value and label, subject, integer type and status codes,
 * creator, timing fields, completion counts, an answer record id, and child nodes of this same
 * class, so a whole tree nests through children. setTreeNode attaches a TreeNode from the
 * recyclertreeview library, linking the data node to its display node. The counts are boxed
 * Integers, so an absent count stays null instead of becoming 0.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

import tellh.com.recyclertreeview_lib.TreeNode;

public class PaperTreeBean {
    private String id;
    private String value;
    private String label;
    private String subject;
    /**
     * type, status and assignmentStatus are plain ints that nothing here interprets; each reads 0
     * when unset.
     */
    private int type;
    private int status;
    private int assignmentStatus;
    private String creator;
    /**
     * An int with no unit applied here.
     */
    private int examDurationTime;
    /**
     * Start and end times stay strings; nothing here parses or compares them, so their format is
     * whatever was stored.
     */
    private String startTime;
    private String endTime;
    /**
     * Null means absent; assigning either getter's result to an int while it is null throws
     * NullPointerException, so check it first.
     */
    private Integer completeNumber;
    private Integer totalNumber;
    private String answerShow;
    private String stepStatus;
    private String answerRecordId;
    /**
     * Null at a node with no children set; code walking the tree has to treat null like an empty
     * list.
     */
    private List<PaperTreeBean> children;
    /**
     * transient keeps this display link out of serialized forms, so a node rebuilt from data has
     * it null until setTreeNode runs.
     */
    private transient TreeNode treeNode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAssignmentStatus() {
        return assignmentStatus;
    }

    public void setAssignmentStatus(int assignmentStatus) {
        this.assignmentStatus = assignmentStatus;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getExamDurationTime() {
        return examDurationTime;
    }

    public void setExamDurationTime(int examDurationTime) {
        this.examDurationTime = examDurationTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getCompleteNumber() {
        return completeNumber;
    }

    public void setCompleteNumber(Integer completeNumber) {
        this.completeNumber = completeNumber;
    }

    public Integer getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(Integer totalNumber) {
        this.totalNumber = totalNumber;
    }

    public String getAnswerShow() {
        return answerShow;
    }

    public void setAnswerShow(String answerShow) {
        this.answerShow = answerShow;
    }

    public String getStepStatus() {
        return stepStatus;
    }

    public void setStepStatus(String stepStatus) {
        this.stepStatus = stepStatus;
    }

    public String getAnswerRecordId() {
        return answerRecordId;
    }

    public void setAnswerRecordId(String answerRecordId) {
        this.answerRecordId = answerRecordId;
    }

    public List<PaperTreeBean> getChildren() {
        return children;
    }

    public void setChildren(List<PaperTreeBean> children) {
        this.children = children;
    }

    public void setTreeNode(TreeNode treeNode) {
        this.treeNode = treeNode;
    }
}
