/*
 * Plain mutable holder for one menu entry: a checked flag, display text, a value, a child
 * parameter and a JSON string for child data. Each field has a getter and setter, with no checks
 * or parsing.
 */
package com.mibetia.qds.protocol.bean;

public class MenuItemTextViewBean {
    /**
     * Defaults to false, so a new entry starts unchecked.
     */
    private boolean checked;
    private String childParam;
    private String value;
    /**
     * Stored as raw text; nothing here parses or validates it.
     */
    private String jsonChild; //用于存储json字符串
    private String text;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getChildParam() {
        return childParam;
    }

    public void setChildParam(String childParam) {
        this.childParam = childParam;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getJsonChild() {
        return jsonChild;
    }

    public void setJsonChild(String jsonChild) {
        this.jsonChild = jsonChild;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
