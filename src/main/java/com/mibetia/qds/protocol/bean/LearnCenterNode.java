/*
 * Tree row value holding a title, a total, a did int and a status string, set only through the
 * constructor and never changed afterwards. When the tree library asks for a row layout, it always
 * gets item_paper_tree.
 */
package com.mibetia.qds.protocol.bean;

import com.mibetia.qds.R;

import tellh.com.recyclertreeview_lib.LayoutItemType;

/**
 * 目录节点实体
 */
public class LearnCenterNode implements LayoutItemType {

    private String title;//标题
    /**
     * A primitive int, so it defaults to whatever the caller passes and cannot be null.
     */
    private int total;//总数
    private int did;
    private String status;//状态



    public LearnCenterNode(String title, int total, int did,String status) {
        this.title = title;
        this.total = total;
        this.did = did;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public int getDid() {
        return did;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_paper_tree;
    }
}
