/*
 * Builds a two-page screen in which a tab strip is bound to a ViewPager, each tab labelled with
 * the title of the fragment it shows. onCreate makes the toolbar's left button finish the activity
 * and styles the indicator. It then fills a fragment list and hands it to the inner adapter, which
 * serves both the pages and the tab views from that list by index. Back presses go to the video
 * player first, which may consume them.
 */
package com.mibetia.qds.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZVideoPlayer;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.fragment.ClassDynamicFragment;
import com.mibetia.qds.fragment.GroupingUpFragment;
import com.mibetia.qds.fragment.help.BaseTitleFragment;
import com.mibetia.qds.view.CustomToolbar;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class ClassDynamicActivity extends BaseActivity {

    private FixedIndicatorView indicator;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_dynamic);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("班级动态");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        indicator = findViewById(R.id.class_dynamic_tab_indicator);
        viewPager = findViewById(R.id.class_dynamic_viewpager);

        // The slide bar under the selected tab uses a fixed colour literal rather than a colour
        // resource.
        indicator.setScrollBar(new ColorBar(this, 0xFF34BBFC, 5));
        int selectColor = ContextCompat.getColor(this, R.color.tv_blue);
        int unSelectColor = ContextCompat.getColor(this, R.color.tv_85);
        // As the pager scrolls, tab text colour and size blend between the selected values (blue,
        // 15.4) and the unselected ones (tv_85, 14).
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(15.400001f, 14));

        // With a limit of 4 and only two pages, neither fragment is destroyed when swiped off
        // screen, so each keeps its state.
        viewPager.setOffscreenPageLimit(4);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        //设置适配器
        List<BaseTitleFragment> fragments = new ArrayList<>();

        ClassDynamicFragment classDynamicFragment = new ClassDynamicFragment();
        GroupingUpFragment groupingUpFragment = new GroupingUpFragment();
        // The order of the adds fixes the tab order: position 0 is the class dynamic page and
        // position 1 the grouping page.
        fragments.add(classDynamicFragment);
        fragments.add(groupingUpFragment);

        indicatorViewPager.setAdapter(new DynamicPageAdapter(getSupportFragmentManager(), ClassDynamicActivity.this, fragments));
    }

    /**
     * Maps a position to a fragment and a tab label, both taken from the same list, so a tab
     * always names its own page.
     */
    private class DynamicPageAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private Context context;
        /**
         * The one-argument constructor keeps this empty list, so getCount then reports zero pages.
         */
        private List<BaseTitleFragment> fragmentList = new ArrayList<>();

        public DynamicPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public DynamicPageAdapter(FragmentManager fragmentManager, Context context, List<BaseTitleFragment> fragmentList) {
            super(fragmentManager);
            this.context = context;
            // The caller's list is held directly rather than copied, so later changes to that list
            // change the pages.
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Inflated only when no recycled view is offered. The cast below needs the
                // layout's root to be a TextView.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_tab, container, false);
            }
            TextView textView = (TextView) convertView;
            BaseTitleFragment baseFragment = getFragmentForPage(position);
            textView.setText(baseFragment.getTitle());
            return convertView;
        }

        @Override
        public BaseTitleFragment getFragmentForPage(int position) {
            // A position outside the list throws IndexOutOfBoundsException.
            return fragmentList.get(position);
        }
    }


    @Override
    public void onBackPressed() {
        // If the player handles the press and returns true, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
