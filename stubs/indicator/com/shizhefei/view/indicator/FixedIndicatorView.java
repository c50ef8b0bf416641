// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator): a row of tabs sharing the width;
// a tap switches the pager, the pager's page marks the tab and moves the bar.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class FixedIndicatorView extends LinearLayout implements Indicator {
    boolean split = true;
    private ColorBar bar;
    private OnTransitionTextListener transition;
    private ViewPager viewPager;
    private float barPosition;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setScrollBar(ColorBar bar) {
        this.bar = bar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionTextListener listener) {
        this.transition = listener;
        if (viewPager != null) select(viewPager.getCurrentItem());
    }

    @Override
    public void setTabs(IndicatorViewPager.IndicatorPagerAdapter adapter, ViewPager pager) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getViewForTab(i, null, this);
            int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            addView(tab, split ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1) : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        if (viewPager != pager) {
            viewPager = pager;
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    barPosition = position + offset;
                    invalidate();
                }

                @Override
                public void onPageSelected(int position) {
                    select(position);
                }
            });
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        barPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            // Tabs that are not TextViews get no transition here, whereas the library asks the
            // listener for the TextView inside each tab.
            if (transition != null && tab instanceof TextView) transition.onTransition((TextView) tab, i == position);
        }
        View tab = getChildAt(position);
        if (tab != null && getParent() instanceof HorizontalScrollView) {
            HorizontalScrollView scroll = (HorizontalScrollView) getParent();
            scroll.post(() -> scroll.smoothScrollTo(tab.getLeft() - (scroll.getWidth() - tab.getWidth()) / 2, 0));
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int index = (int) barPosition;
        View tab = getChildAt(index);
        if (bar == null || tab == null) return;
        float left = tab.getLeft(), right = tab.getRight(), f = barPosition - index;
        View next = getChildAt(index + 1);
        if (next != null) {
            left += (next.getLeft() - left) * f;
            right += (next.getRight() - right) * f;
        }
        bar.draw(canvas, left, right, getHeight());
    }
}
