/*
 * Same shape as PaperTreeNode but picks the teacher layouts: item_paper_tree_teacher on tablets
 * and item_paper_tree_teacher_phone otherwise, rechecked on each getLayoutId call.
 */
package com.mibetia.qds.protocol.bean;

import com.mibetia.qds.R;
import com.mibetia.qds.base.App;

import tellh.com.recyclertreeview_lib.LayoutItemType;

/**
 * 目录节点实体
 */
public class PaperTreeTeacherNode implements LayoutItemType {

    /**
     * Can be replaced later through the setter; the node adds no data of its own beyond this bean.
     */
    private PaperTreeBean paperTreeBean;



    public PaperTreeTeacherNode(PaperTreeBean paperTreeBean) {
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
            return R.layout.item_paper_tree_teacher;
        } else {
            return R.layout.item_paper_tree_teacher_phone;
        }
    }
}
