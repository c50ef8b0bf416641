// Stand-in for Android-PickerView (com.bigkoo.pickerview): a dialog with three linked NumberPicker
// columns; OK reports the chosen indexes.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.Collections;
import java.util.List;

/**
 * Draws the options as three NumberPicker columns in an AlertDialog, not the library's wheel
 * views; a null second or third list leaves its column shown with one blank entry, where the
 * library hides that wheel.
 */
public class OptionsPickerView {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int dividerColor, textColor, textSizeSp;
    private List<?> items1, items2, items3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int dividerColor, int textColor, int textSizeSp) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.dividerColor = dividerColor;
        this.textColor = textColor;
        this.textSizeSp = textSizeSp;
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2, List<? extends List<? extends List<?>>> options3) {
        items1 = options1;
        items2 = options2;
        items3 = options3;
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(dividerColor);
        NumberPicker p1 = column(row), p2 = column(row), p3 = column(row);
        fill(p1, items1);
        fill(p2, sub(items2, 0));
        fill(p3, sub(sub(items3, 0), 0));
        p1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            fill(p2, sub(items2, newVal));
            fill(p3, sub(sub(items3, newVal), 0));
        });
        p2.setOnValueChangedListener((picker, oldVal, newVal) -> fill(p3, sub(sub(items3, p1.getValue()), newVal)));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, w) -> listener.onOptionsSelect(p1.getValue(), p2.getValue(), p3.getValue(), row))
                .show();
    }

    private NumberPicker column(LinearLayout row) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        // Colour and size apply only from Android 10 here, where NumberPicker gained these
        // setters; the library applies them everywhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(textColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.getResources().getDisplayMetrics()));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(1, 1, 1, 1);
        row.addView(picker, lp);
        picker.setBackgroundColor(Color.WHITE);
        return picker;
    }

    private static List<?> sub(List<?> lists, int i) {
        return lists != null && i < lists.size() ? (List<?>) lists.get(i) : Collections.emptyList();
    }

    private static void fill(NumberPicker picker, List<?> items) {
        String[] texts = new String[Math.max(1, items == null ? 0 : items.size())];
        for (int i = 0; i < texts.length; i++) {
            Object o = items == null || items.isEmpty() ? "" : items.get(i);
            texts[i] = String.valueOf(o);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(0);
    }
}
