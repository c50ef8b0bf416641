/*
 * Lists the examination kinds, each tied to an int code and a display name. The two static lookups
 * scan values() in declaration order and return the first constant, or its name, whose code
 * matches.
 */
package com.mibetia.qds.protocol.bean;

public enum  ExaminationType {
    TEACHER(1,"教师发布"),
    CHAPTER(2,"同步作业"),
    POINT(3,"知识点巩固"),
    STEP(4,"综合提升"),
    TOPIC(5,"思维训练"),
    REAL(6,"中考真题"),
    ADAPTION(7,"自适应题"),
    GREEN(8,"绿色指标"),
    HOMEWORK(9,"寒假作业"),
    COURSE(10,"课程自适应"),
    SUMMER_HOMEWORK(11,"暑假作业"),
    ISOMORPHISM(12,"同构试卷"),
    SCHOOL_WORK(13,"校本作业"),
    MOCK(14,"中考模拟")

    ;



    /**
     * Codes run 1 through 14 in declaration order with no gaps. Both lookups match against this
     * field, so setType changes which constant a code resolves to.
     */
    int type;
    String name;

    ExaminationType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Linear scan; getByValue(7) returns ADAPTION, while a code outside 1 to 14, such as 0 or 15,
     * returns null.
     */
    public static ExaminationType getByValue(int value) {
        for (ExaminationType type : values()) {
            if (value == type.getType()) {
                return type;
            }
        }
        return null;
    }

    /**
     * Same scan as getByValue but returns the name. getNameByType(9) yields HOMEWORK's name, and
     * an unknown code yields null.
     */
    public static String getNameByType(int type) {
        for (ExaminationType item: values()) {
            if (type == item.getType()) {
                return item.getName();
            }
        }
        return null;
    }
}
