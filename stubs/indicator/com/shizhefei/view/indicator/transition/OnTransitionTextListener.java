// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator): colours and sizes tab texts by
// selection.
package com.shizhefei.view.indicator.transition;

import android.widget.TextView;

public class OnTransitionTextListener {
    private int selectColor, unSelectColor;
    private float selectSize, unSelectSize;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    /**
     * Switches colour and size outright once a page is selected, whereas the library blends them
     * by the scroll fraction while the pager moves.
     */
    public void onTransition(TextView tab, boolean selected) {
        if (selectColor != 0 || unSelectColor != 0) tab.setTextColor(selected ? selectColor : unSelectColor);
        if (selectSize > 0 && unSelectSize > 0) tab.setTextSize(selected ? selectSize : unSelectSize);
    }
}
