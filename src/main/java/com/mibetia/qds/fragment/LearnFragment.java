/*
 * Builds the study centre pager from a server menu. Once the view exists, a Volley GET sends the
 * access token, app token and user name, and a reply with code 0 is read twice: once for its
 * "constant" value, which is saved to prefs, and once into HeadMenuResp. Each head item becomes a
 * page, and the homework and exam pages follow it. fragments and titles are parallel lists that
 * the adapter reads by position, and both tab swipes and outside calls end in the current page's
 * onUserStudyCenterClicked.
 */
package com.mibetia.qds.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseFragment;
import com.mibetia.qds.fragment.home.MyExaminationFragment;
import com.mibetia.qds.fragment.home.MyHomeWorkFragment;
import com.mibetia.qds.fragment.learn.ChildLearnFragment;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.HeadMenuResp;
import com.mibetia.qds.protocol.bean.StringResultResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.StringUtils;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习中心: one ChildLearnFragment per head menu item of the server, then 我的作业 and 我的考试.
 */
public class LearnFragment extends BaseFragment {
    /**
     * Set in onCreateView; showTabs and onUserStudyCenterClicked return early while viewPager is
     * still null.
     */
    private ScrollIndicatorView indicator;
    private ViewPager viewPager;
    /**
     * Index i of titles is the tab text for page i in fragments; only showTabs changes them,
     * clearing and adding to both in pairs, so their lengths always match.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learn, container, false);
        indicator = view.findViewById(R.id.learn_indicator);
        viewPager = view.findViewById(R.id.learn_viewpager);
        // The selected tab gets a tv_blue bar, and tab text shifts between tv_blue and tv_85 as
        // the pages move.
        indicator.setScrollBar(new ColorBar(getContext(), ContextCompat.getColor(getContext(), R.color.tv_blue), 5));
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(getContext(), R.color.tv_blue),
                ContextCompat.getColor(getContext(), R.color.tv_85)).setSize(15.4f, 14));
        // A page swiped to has its visible hint set already, so it loads its tree like a tap on the tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onUserStudyCenterClicked();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu is requested again each time the view is created, and tabs appear only after
        // the reply arrives.
        getHeadMenu();
    }

    private void getHeadMenu() {
        String url = prefs.getServerUrl() + RequestUrl.GET_HEAD_MENU + "?access_token=" + prefs.getAccessToken()
                + "&token=" + prefs.getAppToken() + "&userName=" + prefs.getUserName();
        queue.add(new GsonRequest<>(Request.Method.GET, url, StringResultResp.class, new Response.Listener<StringResultResp>() {
            @Override
            public void onResponse(StringResultResp response) {
                // A null reply is dropped with no message and no tabs.
                if (response == null) {
                    return;
                }
                // Any code other than 0 is a failure: its message is shown only when it is not
                // empty, and the pager gets no pages.
                if (response.getCode() != 0) {
                    if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                        toast(response.getMessage());
                    }
                    return;
                }
                // Any exception in this block is printed and no tabs are built. That covers a
                // missing "constant" key from JSONObject.get, bad JSON, or a null head list
                // reaching the loop in showTabs.
                try {
                    String result = response.getResult();
                    // The constant is saved before the Gson step, so a reply whose menu fails to
                    // parse still updates it.
                    prefs.setConstant(new JSONObject(result).get("constant").toString());
                    showTabs(new Gson().fromJson(result, HeadMenuResp.class).getHeadData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored: no toast, no retry, no tabs.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    private void showTabs(List<HeadMenuResp.HeadDataBean> headData) {
        if (viewPager == null) {
            return;
        }
        // Clearing first lets a later call rebuild the pages instead of appending to the old ones.
        fragments.clear();
        titles.clear();
        for (HeadMenuResp.HeadDataBean bean : headData) {
            // The bean goes in as a Serializable argument under KEY_HEAD_BEAN, and its title names
            // both the fragment and its tab. For example, three head items give five pages, with
            // 我的作业 at index 3 and 我的考试 at index 4.
            ChildLearnFragment fragment = new ChildLearnFragment(bean.getTitle());
            Bundle args = new Bundle();
            args.putSerializable(ChildLearnFragment.KEY_HEAD_BEAN, bean);
            fragment.setArguments(args);
            fragments.add(fragment);
            titles.add(bean.getTitle());
        }
        // These two pages are always added last, so an empty head list still gives two pages.
        fragments.add(new MyHomeWorkFragment());
        titles.add("我的作业");
        fragments.add(new MyExaminationFragment());
        titles.add("我的考试");
        // Every page stays alive, so a page loads its tree only when it is selected (onPageSelected).
        viewPager.setOffscreenPageLimit(fragments.size());
        // Each call makes a new IndicatorViewPager and adapter on the child fragment manager, so
        // the pages belong to this fragment.
        new IndicatorViewPager(indicator, viewPager).setAdapter(new IndicatorViewPager.IndicatorFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public View getViewForTab(int position, View convertView, ViewGroup container) {
                if (convertView == null) {
                    // The root of item_msg_tab is cast to TextView below, so that layout needs a
                    // TextView as its root; a recycled view is reused as it is.
                    convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_msg_tab, container, false);
                }
                ((TextView) convertView).setText(titles.get(position));
                return convertView;
            }

            @Override
            public Fragment getFragmentForPage(int position) {
                // Returns the instances kept in fragments, so the page at a position is the same
                // object that onUserStudyCenterClicked finds there.
                return fragments.get(position);
            }
        });
    }

    /**
     * The learn tab was tapped: the visible study tree reloads.
     */
    public void onUserStudyCenterClicked() {
        // Before tabs exist, whether the request is still pending or has failed, the call does
        // nothing.
        if (viewPager == null || fragments.isEmpty()) {
            return;
        }
        Fragment current = fragments.get(viewPager.getCurrentItem());
        // Only head-menu pages react; the homework and exam pages are left alone.
        if (current instanceof ChildLearnFragment) {
            ((ChildLearnFragment) current).onUserStudyCenterClicked();
        }
    }
}
