package com.mibetia.qds.protocol.bean;

import com.mibetia.qds.util.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

public class HeadMenuResp {
    private List<HeadDataBean> headData;

    public List<HeadDataBean> getHeadData() {
        return headData;
    }

    public void setHeadData(List<HeadDataBean> headData) {
        this.headData = headData;
    }

    /**
     * The display title of a menu value. The "constant" object of the head menu reply (stored by
     * Prefs.setConstant) maps each type to its values' titles, e.g. {"subject":{"1":"数学"}}; a value it
     * doesn't name is its own title (gradeName values such as "七年级上册").
     */
    public static String getTitleByTypeAndValue(String type, String value) {
        try {
            JSONObject titles = new JSONObject(Prefs.getPrefs().getConstant()).optJSONObject(type);
            if (titles != null && titles.has(value)) {
                return titles.getString(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static class HeadDataBean implements Serializable {
        private String title;
        private int type;
        private String param;
        // The menu tree below is read as JSON (Gson.toJson) by the HeadMenuLinearLayout views.
        private String childTitle;
        private String childParam;
        private List<ChildBean> child;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }
    }

    public static class ChildBean implements Serializable {
        private String value;
        private String childTitle;
        private String childParam;
        private List<ChildBean> child;
    }
}
