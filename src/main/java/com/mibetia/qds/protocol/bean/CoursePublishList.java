/*
 * The outer class holds no fields and only scopes ResultBean: a key plus a ValueBean made of a
 * label and a list of key and value strings, whose items order by value.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class CoursePublishList {

    public static class ResultBean {
        private String key;
        private ValueBean value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public ValueBean getValue() {
            return value;
        }

        public void setValue(ValueBean value) {
            this.value = value;
        }

        public static class ValueBean {
            private String label;
            private List<ListBean> list;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            /**
             * compareTo looks only at value, so two items with the same value but different keys
             * compare as 0.
             */
            public static class ListBean implements Comparable<ListBean> {
                private String key;
                private String value;

                public String getKey() {
                    return key;
                }

                public void setKey(String key) {
                    this.key = key;
                }

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                /**
                 * Newest date first: values are date strings of one format, so a TreeSet lists the
                 * dates from the latest down, one entry per date.
                 */
                @Override
                public int compareTo(ListBean other) {
                    // This is the reverse of String order: with values "a" and "b",
                    // "b".compareTo("a") is positive, so "a" sorts after "b". A null value on
                    // either side throws NullPointerException.
                    return other.value.compareTo(value);
                }
            }
        }
    }
}
