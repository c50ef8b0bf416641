// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator).
package com.shizhefei.view.indicator;

import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * Three setters that a tab strip implements.
 */
public interface Indicator {
    void setScrollBar(ColorBar bar);

    void setOnTransitionListener(OnTransitionTextListener listener);

    void setTabs(IndicatorViewPager.IndicatorPagerAdapter adapter, ViewPager viewPager);
}
