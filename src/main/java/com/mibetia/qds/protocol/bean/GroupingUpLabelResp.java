/*
 * Carries a list of labels on top of BaseResp, each with an id, display text and a checked flag.
 */
package com.mibetia.qds.protocol.bean;

import java.util.List;

public class GroupingUpLabelResp extends BaseResp {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {
        private String id;
        private String label;
        /**
         * A primitive boolean, so it starts false; setChecked lets the flag change after the reply
         * has been read.
         */
        private boolean checked;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
