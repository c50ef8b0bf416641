/*
 * Holds a menu choice's bean and a separate value string. setChecked keeps the bean's checked flag
 * and the view's colours in step, so a view made in code or from XML starts unchecked and follows
 * its bean once one is set.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.MenuItemTextViewBean;
import com.mibetia.qds.util.DensityUtil;

/**
 * One choice of a head menu. Padding and text size are fixed here, so an instance made in code
 * measures like one from item_menu_text. Checked: white on blue; otherwise grey text.
 */
public class MenuItemTextView extends TextView {

    /**
     * A free value kept beside the text; nothing here links it to the bean.
     */
    private String value;
    private MenuItemTextViewBean bean;

    public MenuItemTextView(Context context) {
        this(context, null);
    }

    public MenuItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp left and right and 5 dp top and bottom, converted to pixels for this screen.
        int h = DensityUtil.dip2px(context, 10), v = DensityUtil.dip2px(context, 5);
        setPadding(h, v, h, v);
        // The size is in sp, the unit setTextSize(float) uses.
        setTextSize(14);
        setGravity(Gravity.CENTER);
        // No bean is set yet, so only the colours change here.
        setChecked(false);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setMenuItemTextViewBean(MenuItemTextViewBean bean) {
        // The bean is stored before setChecked runs, so later setChecked calls write through to
        // it.
        this.bean = bean;
        setText(bean.getText());
        setChecked(bean.isChecked());
    }

    public MenuItemTextViewBean getMenuItemTextViewBean() {
        return bean;
    }

    /**
     * Writes the flag into the bean too, so the bean follows checks made on the view; colours are
     * looked up from resources on each call.
     */
    public void setChecked(boolean checked) {
        if (bean != null) bean.setChecked(checked);
        setTextColor(ContextCompat.getColor(getContext(), checked ? R.color.white : R.color.tv_52));
        setBackgroundColor(checked ? ContextCompat.getColor(getContext(), R.color.tv_blue) : Color.TRANSPARENT);
    }
}
