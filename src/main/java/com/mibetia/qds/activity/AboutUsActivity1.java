/*
 * Shows the about page in a single web view, where the three tabs scroll to anchors within that
 * page instead of swapping pages. initView puts an X5WebView into the content frame, binds a
 * JsCallObj to it under JsCallObj.JS_OBJ_NAME and loads the page at the about anchor. A tab click
 * only passes an anchor id to the JsCallObj. The highlighted tab and the toolbar title change when
 * a TabEvent arrives, and onTabEvent maps its id through titles to a tab title for setTabChecked.
 * Events are received only between onStart and onStop.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.bean.JsCallObj;
import com.mibetia.qds.protocol.event.TabEvent;
import com.mibetia.qds.view.CustomToolbar;
import com.mibetia.qds.view.X5WebView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutUsActivity1 extends BaseActivity implements View.OnClickListener {

    private static final int DEFAULT_COLOR = R.color.tv_52;
    private static final int TV_BLUE_COLOR = R.color.tv_blue;

    private TextView tvAbout;
    private View vAbout;
    private TextView tvContact;
    private View vContact;
    private TextView tvCommon;
    private View vCommon;

    private CustomToolbar toolbar;
    private X5WebView webView;
    private JsCallObj jsCallObj;
    /**
     * Maps an anchor id to a tab title. It is filled in onCreate after initView and read by
     * onTabEvent, and its values are the exact strings setTabChecked switches on.
     */
    private Map<String, String> titles = new HashMap<>();
    /**
     * Starting address: the server URL plus the about page path, at the aboutDiv anchor.
     */
    private String pageUrl =
            prefs.getServerUrl() + "/mooc/input/about#aboutDiv";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
        titles.put("aboutDiv", "关于我们");
        titles.put("FAQDiv", "常见问题");
        titles.put("contactUsDiv", "联系我们");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the JsCallObj that initView registered under the same name.
        webView.removeJavascriptInterface(JsCallObj.JS_OBJ_NAME);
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

        // Built in code with the application context and made the frame's only child;
        // removeAllViews first clears whatever the layout put there.
        webView = new X5WebView(getApplicationContext(), null);
        FrameLayout frameLayout = findViewById(R.id.fragment_content);
        frameLayout.removeAllViews();
        frameLayout.addView(webView);
        // The JsCallObj is given this web view, so gotoAnchor acts on the loaded page.
        jsCallObj = new JsCallObj(webView);
        webView.addJavascriptInterface(jsCallObj, JsCallObj.JS_OBJ_NAME);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(pageUrl);

        tvAbout.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        tvCommon.setOnClickListener(this);
        // Highlights the about tab to match the anchor pageUrl opens at.
        setTabChecked("关于我们");
    }

    /**
     * 设置选项卡选中状态
     *
     * @param title 选项卡标题
     */
    private void setTabChecked(String title) {
        // 先把全部选项卡置为未选中，再高亮当前选项卡
        setAllTabsNormal();
        toolbar.setTitle(title);
        // A title outside the three cases still resets every tab and sets the toolbar title,
        // leaving no tab highlighted.
        switch (title) {
            case "关于我们":
                tvAbout.setTextColor(ContextCompat.getColor(this, TV_BLUE_COLOR));
                vAbout.setVisibility(View.VISIBLE);
                break;
            case "联系我们":
                tvContact.setTextColor(ContextCompat.getColor(this, TV_BLUE_COLOR));
                vContact.setVisibility(View.VISIBLE);
                break;
            case "常见问题":
                tvCommon.setTextColor(ContextCompat.getColor(this, TV_BLUE_COLOR));
                vCommon.setVisibility(View.VISIBLE);
                break;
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
        // Clicks never call setTabChecked; the highlight waits for the matching TabEvent.
        switch (view.getId()) {
            case R.id.tab_about_title:
                gotoAnchor("aboutDiv");
                break;
            case R.id.tab_contact_title:
                gotoAnchor("contactUsDiv");
                break;
            case R.id.tab_common_title:
                gotoAnchor("FAQDiv");
                break;
        }
    }

    /**
     * 调用webview的js方法
     *
     * @param anchorId 页面锚点id
     */
    private void gotoAnchor(String anchorId) {
        jsCallObj.gotoAnchor(anchorId);
    }

    /**
     * Delivered on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabEvent(TabEvent event) {
        // Only the three anchor ids put into titles give a title. Any other id leaves the tabs
        // as they are.
        if (titles.containsKey(event.getId())) {
            setTabChecked(titles.get(event.getId()));
        }
    }

}
