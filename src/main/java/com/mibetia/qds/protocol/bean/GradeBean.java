/*
 * A grade id and name pair, plus a fixed default table of grades 3 through 9 built from two
 * parallel static arrays. The lookup by id rebuilds that table on each call and scans it.
 */
package com.mibetia.qds.protocol.bean;

import java.util.ArrayList;
import java.util.List;

public class GradeBean {
    private int id;
    private String name;

    /**
     * Parallel to names: index i of each array forms one grade, so both arrays must keep the same
     * length and order.
     */
    private static final int[] ids = new int[]{3, 4, 5, 6, 7, 8, 9};
    private static final String[] names = new String[]{"三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级"};

    public GradeBean() {
    }

    public GradeBean(int id, String name) {
        this.id = id;
        this.name = name;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds a new ArrayList on each call, so callers may change it without affecting the static
     * arrays.
     */
    public static List<GradeBean> getDefaultGrades() {
        List<GradeBean> list = new ArrayList<>();

        for (int i=0; i<ids.length; i++) {
            list.add(new GradeBean(ids[i], names[i]));
        }
        return list;
    }

    /**
     * Returns the name of the first default grade whose id matches, so 5 gives the third entry's
     * name. Ids below 3 or above 9 give null.
     */
    public static String getGradeNameById(int id) {
        for (GradeBean bean : getDefaultGrades()) {
            if (id == bean.getId()) {
                return bean.getName();
            }
        }
        return  null;
    }

}
