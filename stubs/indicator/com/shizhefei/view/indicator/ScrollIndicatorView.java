// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator): tabs of their own width in a
// horizontal scroller that keeps the selected tab in view.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * Wraps a FixedIndicatorView with split off, wrapping content and filling the viewport, and
 * forwards all three Indicator calls to it.
 */
public class ScrollIndicatorView extends android.widget.HorizontalScrollView implements Indicator {
    private final FixedIndicatorView tabs;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabs = new FixedIndicatorView(context);
        tabs.split = false;
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setScrollBar(ColorBar bar) {
        tabs.setScrollBar(bar);
    }

    @Override
    public void setOnTransitionListener(OnTransitionTextListener listener) {
        tabs.setOnTransitionListener(listener);
    }

    @Override
    public void setTabs(IndicatorViewPager.IndicatorPagerAdapter adapter, ViewPager viewPager) {
        tabs.setTabs(adapter, viewPager);
    }
}
