/*
 * Tree row that wraps a PaperTreeBean. When the tree library asks for its layout, it returns
 * item_paper_tree on tablets and item_paper_tree_phone otherwise, and it checks
 * App.isTabletDevice() anew on every call.
 */
package com.mibetia.qds.protocol.bean;

import com.mibetia.qds.R;
import com.mibetia.qds.base.App;

import tellh.com.recyclertreeview_lib.LayoutItemType;

/**
 * 目录节点实体
 */
public class PaperTreeNode implements LayoutItemType {

    /**
     * Stored by reference from the constructor or setter, so later changes to the bean show
     * through this node.
     */
    private PaperTreeBean paperTreeBean;



    public PaperTreeNode(PaperTreeBean paperTreeBean) {
        this.paperTreeBean = paperTreeBean;
    }

    public PaperTreeBean getPaperTreeBean() {
        return paperTreeBean;
    }

    public void setPaperTreeBean(PaperTreeBean paperTreeBean) {
        this.paperTreeBean = paperTreeBean;
    }

    @Override
    public int getLayoutId() {
        if (App.isTabletDevice()) {
            return R.layout.item_paper_tree;
        } else {
            return R.layout.item_paper_tree_phone;
        }
    }
}
