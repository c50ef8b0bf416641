/*
 * Describes one posted item: its id, creator id, name and head icon, creation time, text, a list
 * of label strings, a source type with a list of source strings, and a praise count with a praised
 * flag. GroupingUpListResp carries a list of these and GroupingUpResp a single one. Implementing
 * Serializable lets it pass through Java object serialization, which succeeds only if the List
 * implementations stored in labels and sourceList are serializable too.
 */
package com.mibetia.qds.protocol.bean;

import java.io.Serializable;
import java.util.List;

public class GroupingUpBean implements Serializable {
    private String id;
    private String creatorId;
    private String creator;
    private String creatorHeadIcon;
    private long createTime;
    private String content;
    private List<String> labels;
    /**
     * A plain int with no mapping defined here; an unset value reads as 0.
     */
    private int sourceType;
    private List<String> sourceList;
    /**
     * praiseTimes and praised are set separately; nothing here updates one when the other changes.
     */
    private int praiseTimes;
    private boolean praised;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorHeadIcon() {
        return creatorHeadIcon;
    }

    public void setCreatorHeadIcon(String creatorHeadIcon) {
        this.creatorHeadIcon = creatorHeadIcon;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public List<String> getSourceList() {
        return sourceList;
    }

    public void setSourceList(List<String> sourceList) {
        this.sourceList = sourceList;
    }

    public int getPraiseTimes() {
        return praiseTimes;
    }

    public void setPraiseTimes(int praiseTimes) {
        this.praiseTimes = praiseTimes;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }
}
