/*
 * Carries a two-level list on top of BaseResp. Each subject has a name, a value and a child list
 * of versions, and each version has a name, a value and a selected flag.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class SubjectVersionResp extends BaseResp {
    private List<SubjectBean> result;

    public List<SubjectBean> getResult() {
        return result;
    }

    public void setResult(List<SubjectBean> result) {
        this.result = result;
    }

    public static class SubjectBean {
        private String name;
        private String value;
        /**
         * Null when unset; code reading a subject's versions needs a null check.
         */
        private List<VersionBean> child;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public List<VersionBean> getChild() {
            return child;
        }

        public void setChild(List<VersionBean> child) {
            this.child = child;
        }

        public static class VersionBean {
            private String name;
            private String value;
            /**
             * Starts false; the setter lets the selection change after the reply is read, and
             * nothing here limits it to one version per subject.
             */
            private boolean selected;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
