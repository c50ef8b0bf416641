/*
 * Builds a horizontal row of tabs, one per page of a FragmentPagerAdapter, and keeps the
 * highlighted tab in step with a ViewPager. bindTabs inflates one tab view per page, makes each
 * tab's click switch the pager, and registers a page-change listener. Both clicks and swipes end
 * in setTabChecked, which resets every cached TabItem and then highlights the selected one.
 * checkedPos is the shared state that outlives a bindTabs call, so a rebind restores the last
 * selection.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.qds.R;
import com.mibetia.qds.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义标签View
 */

public class TabLayout extends LinearLayout {

    /**
     * Kept for inflating tab views and for the DensityUtil sizing in bindTabs.
     */
    private Context context;

    /**
     * These are colour resource ids, not colour values, and are handed as such to
     * TabItem.setTitleColor.
     */
    private static final int DEFAULT_COLOR = R.color.tv_52; // 默认文字颜色
    private static final int TV_BLUE_COLOR = R.color.tv_blue; // 被选中的文字颜色
    /**
     * Holds the TabItems in page order, so list index i is page i; setTabChecked relies on this.
     */
    private List<TabItem> tabCache = new ArrayList<>();
    /**
     * Last selected page, starting at 0. If a rebind has fewer pages than checkedPos + 1, no tab
     * ends up highlighted.
     */
    private int checkedPos = 0;

    public TabLayout(Context context){
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    public void bindTabs(final ViewPager viewPager, FragmentPagerAdapter adapter){
        try {
            // Clearing both the views and the cache first makes a repeated call rebuild the row
            // instead of appending to it.
            removeAllViews();
            tabCache.clear();
            // 添加标签
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_tab, null);
                // Tabs split the display width evenly: a 1080 px display with 3 pages gives 360 px
                // per tab. With zero pages the loop body never runs, so this division is never
                // reached.
                view.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getDisplayWidth(context)/adapter.getCount(), DensityUtil.dip2px(context, 50)));
                TabItem tabItem = view.findViewById(R.id.tab_item);
                tabItem.setTitle(adapter.getPageTitle(i));
                addView(view);
                tabCache.add(tabItem);
            }
            // 添加item点击事件
            for (int j = 0; j < tabCache.size(); j++) {
                // Copied into a final local so each listener captures its own page index rather
                // than the loop variable.
                final int position = j;
                tabCache.get(j).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
            }
            // 初始化标签的选中状态
            setTabChecked(checkedPos);
            // 绑定viewPager改变的事件
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Stored before repainting so that a later bindTabs restores this page.
                    checkedPos = position;
                    setTabChecked(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } catch (Exception e) {
            // Any exception is printed and swallowed, which can leave a partly built row.
            e.printStackTrace();
        }

    }

    private void setAllTabNormal(){
        for (TabItem titem : tabCache) {
            titem.setTitleColor(DEFAULT_COLOR);// 恢复置默认颜色
            titem.setLineVisibility(View.INVISIBLE);// 恢复底部横线默认隐藏
        }
    }

    private void setTabChecked(int checkPos){
        // Resets every tab, then highlights only the index that matches; an out-of-range checkPos
        // leaves every tab in the normal state.
        setAllTabNormal();
        for (int i = 0; i < tabCache.size(); i++) {
            if(i == checkPos){
                TabItem item = tabCache.get(checkPos);
                item.setLineVisibility(View.VISIBLE);
                item.setTitleColor(TV_BLUE_COLOR);
            }
        }
    }

}
