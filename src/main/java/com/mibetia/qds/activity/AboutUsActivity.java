/*
 * Shows three web pages, one per tab, in one container, each a WebChildFragment whose URL is the
 * server address plus a fixed path and a different anchor. initView wires the toolbar's back
 * button and the three tab titles, then opens the first tab. Each tab switch runs one
 * FragmentTransaction: hideAllFragment hides every page already created, setAllTabsNormal resets
 * the tab styles, and the chosen page is added on first use or shown again. Pages are therefore
 * created only when first opened and kept hidden afterwards, and the three fragment fields are the
 * only record of which pages exist.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.fragment.WebChildFragment;
import com.mibetia.qds.view.CustomToolbar;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Color resources for an unselected tab title and for the selected one; ContextCompat resolves
     * them on every tab change.
     */
    private static final int DEFAULT_COLOR = R.color.tv_52;
    private static final int TV_BLUE_COLOR = R.color.tv_blue;

    private TextView tvAbout;
    private View vAbout;
    private TextView tvContact;
    private View vContact;
    private TextView tvCommon;
    private View vCommon;

    /**
     * Each stays null until its tab is first opened; setTabChecked creates it then, and
     * hideAllFragment skips it while null.
     */
    private WebChildFragment aboutFragment;
    private WebChildFragment contactFragment;
    private WebChildFragment commonFragment;
    private CustomToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state keeps the FragmentManager from restoring old
        // pages that the fragment fields no longer hold, so setTabChecked adds each page once.
        super.onCreate(null);
        setContentView(R.layout.activity_about_us);
        initView();
    }

    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        tvAbout = findViewById(R.id.tab_about_title);
        vAbout = findViewById(R.id.tab_about_line);
        tvContact = findViewById(R.id.tab_contact_title);
        vContact = findViewById(R.id.tab_contact_line);
        tvCommon = findViewById(R.id.tab_common_title);
        vCommon = findViewById(R.id.tab_common_line);

        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        tvAbout.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        tvCommon.setOnClickListener(this);
        // Opening tab 0 here makes the about page the first one shown and the only fragment
        // created at start.
        setTabChecked(0);
    }

    /**
     * 设置选项卡选中状态
     *
     * @param index 选项卡下标
     */
    private void setTabChecked(int index) {
        // One transaction holds the hide of every existing page plus the add or show of the chosen
        // one, so they take effect together at commit.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideAllFragment(transaction);
        // 先把全部选项卡置为未选中，再高亮当前选项卡
        setAllTabsNormal();
        // An index outside 0 to 2 still hides every page and resets every tab, then commits with
        // nothing shown and the toolbar title unchanged.
        switch (index) {
            case 0:
                // On the first visit the fragment gets its URL through arguments before being
                // added; a server URL S gives S/mooc/input/about#aboutDiv. Later visits only show
                // the instance that hideAllFragment just hid.
                if (aboutFragment == null) {
                    aboutFragment = new WebChildFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(WebChildFragment.KEY_URL,
                            prefs.getServerUrl() + "/mooc/input/about#aboutDiv");
                    aboutFragment.setArguments(bundle);
                    transaction.add(R.id.fragment_content, aboutFragment);
                } else {
                    transaction.show(aboutFragment);
                }
                toolbar.setTitle("关于我们");
                tvAbout.setTextColor(ContextCompat.getColor(this, TV_BLUE_COLOR));
                vAbout.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (contactFragment == null) {
                    contactFragment = new WebChildFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(WebChildFragment.KEY_URL,
                            prefs.getServerUrl() + "/mooc/input/about#contactUsDiv");
                    contactFragment.setArguments(bundle);
                    transaction.add(R.id.fragment_content, contactFragment);
                } else {
                    transaction.show(contactFragment);
                }
                toolbar.setTitle("联系我们");
                tvContact.setTextColor(ContextCompat.getColor(this, TV_BLUE_COLOR));
                vContact.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (commonFragment == null) {
                    commonFragment = new WebChildFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(WebChildFragment.KEY_URL,
                            prefs.getServerUrl() + "/mooc/input/about#FAQDiv");
                    commonFragment.setArguments(bundle);
                    transaction.add(R.id.fragment_content, commonFragment);
                } else {
                    transaction.show(commonFragment);
                }
                toolbar.setTitle("常见问题");
                tvCommon.setTextColor(ContextCompat.getColor(this, TV_BLUE_COLOR));
                vCommon.setVisibility(View.VISIBLE);
                break;
        }
        // The tab styles above change at once, while the hide and show are applied when the
        // committed transaction runs.
        transaction.commit();
    }

    /**
     * Hides every page created so far; a null field means that tab was never opened, so it is
     * skipped.
     */
    private void hideAllFragment(FragmentTransaction ft) {
        if (aboutFragment != null) {
            ft.hide(aboutFragment);
        }
        if (contactFragment != null) {
            ft.hide(contactFragment);
        }
        if (commonFragment != null) {
            ft.hide(commonFragment);
        }
    }

    /**
     * 把几个选项卡置成没有选择的状态，都恢复成同一种样式
     */
    private void setAllTabsNormal() {
        // 第一个
        tvAbout.setTextColor(ContextCompat.getColor(this, DEFAULT_COLOR));
        vAbout.setVisibility(View.INVISIBLE);
        // 第二个
        tvContact.setTextColor(ContextCompat.getColor(this, DEFAULT_COLOR));
        vContact.setVisibility(View.INVISIBLE);
        // 第三个
        tvCommon.setTextColor(ContextCompat.getColor(this, DEFAULT_COLOR));
        vCommon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Each tab title maps to its index for setTabChecked; any other id does nothing.
        switch (view.getId()) {
            case R.id.tab_about_title:
                setTabChecked(0);
                break;
            case R.id.tab_contact_title:
                setTabChecked(1);
                break;
            case R.id.tab_common_title:
                setTabChecked(2);
                break;
        }
    }
}
