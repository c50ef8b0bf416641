package com.mibetia.qds.util;

import com.mibetia.qds.protocol.bean.FileDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The textbook documents known to the app, shared by every screen.
 */
public class DocumentInstance {

    private static final DocumentInstance instance = new DocumentInstance();
    private final List<FileDataBean> dataBeanList = new ArrayList<>();

    public static DocumentInstance getInstance() {
        return instance;
    }

    public List<FileDataBean> getDataBeanList() {
        return dataBeanList;
    }
}
