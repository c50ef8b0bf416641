/*
 * Builds the tab in code as a vertical stack: a centred title that fills the leftover height, and
 * a 2 dp blue line below it that stays hidden until setLineVisibility shows it. Callers mark the
 * selected tab with the line and the title colour.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetia.qds.R;
import com.mibetia.qds.util.DensityUtil;

/**
 * A tab: its title, with a line under it that marks the selected tab.
 */
public class TabItem extends LinearLayout {

    private final TextView title;
    private final View line;

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(15);
        // Height 0 with weight 1 lets the title take whatever height the line leaves.
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        line = new View(context);
        line.setBackgroundColor(ContextCompat.getColor(context, R.color.tv_blue));
        // INVISIBLE rather than GONE keeps the line's 2 dp, so the title does not shift when the
        // tab is selected.
        line.setVisibility(INVISIBLE);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 2)));
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /**
     * colorRes: a colour resource id.
     */
    public void setTitleColor(int colorRes) {
        title.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Takes VISIBLE, INVISIBLE or GONE; GONE would give the line's height to the title.
     */
    public void setLineVisibility(int visibility) {
        line.setVisibility(visibility);
    }
}
