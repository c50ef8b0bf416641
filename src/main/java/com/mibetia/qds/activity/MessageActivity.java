/*
 * Shows the user's messages as two swipeable pages, all messages and system notices, inside a
 * custom ViewPager with a tab strip above it. onCreate builds the two fragments once and hands
 * them to MsgPageAdapter. It then passes both the pager and the adapter to the tab layout, so the
 * tabs follow the pages. The toolbar's left button just closes the screen.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.fragment.help.BaseTitleFragment;
import com.mibetia.qds.fragment.message.MsgAllFragment;
import com.mibetia.qds.fragment.message.MsgSystemFragment;
import com.mibetia.qds.view.CustomToolbar;
import com.mibetia.qds.view.CustomViewPager;
import com.mibetia.qds.view.TabLayout;

import java.util.Arrays;
import java.util.List;

/**
 * 我的消息：全部消息 / 系统公告两个标签页。
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的消息");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        TabLayout tabLayout = findViewById(R.id.message_tab);
        CustomViewPager viewPager = findViewById(R.id.message_viewpager);
        // The fragments load in setUserVisibleHint(true), which this adapter calls.
        MsgPageAdapter adapter = new MsgPageAdapter(getSupportFragmentManager(),
                Arrays.<BaseTitleFragment>asList(new MsgAllFragment(), new MsgSystemFragment()));
        viewPager.setAdapter(adapter);
        tabLayout.bindTabs(viewPager, adapter);
    }

    /**
     * Serves a fixed list of fragments by position; the list order is the tab order, so index 0 is
     * all messages and index 1 is system notices.
     */
    private static class MsgPageAdapter extends FragmentPagerAdapter {
        private final List<BaseTitleFragment> fragments;

        MsgPageAdapter(FragmentManager fm, List<BaseTitleFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public BaseTitleFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Each page's title comes from its fragment's getTitle, so renaming a tab means changing
         * the fragment, not this adapter.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }
    }
}
