package com.mibetia.qds.protocol.bean;

public enum  ExaminationType {
    TEACHER(1,"教师发布"), //TEACHER
    CHAPTER(2,"同步作业"), //CHAPTER
    POINT(3,"知识点巩固"), //POINT
    STEP(4,"综合提升"), //STEP
    TOPIC(5,"思维训练"), //TOPIC
    REAL(6,"中考真题"), //REAL
    ADAPTION(7,"自适应题"), //ADAPTION
    GREEN(8,"绿色指标"), //GREEN
    HOMEWORK(9,"寒假作业"), //HOMEWORK
    COURSE(10,"课程自适应"), //COURSE
    SUMMER_HOMEWORK(11,"暑假作业"), //SUMMER_HOMEWORK
    ISOMORPHISM(12,"同构试卷"), //ISOMORPHISM
    SCHOOL_WORK(13,"校本作业"), //SCHOOL_WORK
    MOCK(14,"中考模拟")       //MOCK

    ;



    int type;
    String Name;

    ExaminationType(int type, String name) {
        this.type = type;
        Name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public static ExaminationType getByValue(int value) {
        for (ExaminationType type : values()) {
            if (value == type.getType()) {
                return type;
            }
        }
        return null;
    }

    public static String getNameByType(int type) {
        for (ExaminationType item: values()) {
            if (type == item.getType()) {
                return item.getName();
            }
        }
        return null;
    }
}
