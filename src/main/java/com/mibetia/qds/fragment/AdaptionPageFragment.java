/*
 * Hosts one web view that loads the URL passed in its arguments and lets its owner switch the
 * page's route through a JavaScript bridge. A route requested before the bridge exists, or before
 * the first load finishes, is kept in loadType and replayed once progress reaches 100. That replay
 * happens on the first completed load only. Load errors and missing network swap the web content
 * for a failure panel whose click retries the same URL. While started, it listens on the event bus
 * for main tab clicks and pauses or resumes the page's answer timer through the bridge.
 */
package com.mibetia.qds.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetia.qds.R;
import com.mibetia.qds.base.App;
import com.mibetia.qds.base.BaseFragment;
import com.mibetia.qds.protocol.bean.JsCallObj;
import com.mibetia.qds.protocol.event.MainTabClickEvent;
import com.mibetia.qds.util.SystemUIVisibilityUtil;
import com.mibetia.qds.view.X5WebView;
import com.mibetia.qds.web.MyWebChromeClient;
import com.mibetia.qds.web.MyWebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdaptionPageFragment extends BaseFragment {
    /**
     * Argument key under which the owner passes the page URL.
     */
    public static final String KEY_URL = "KEY_URL";
    private X5WebView webView;
    private FrameLayout frameLayout;
    private LinearLayout llFail;
    private ProgressBar progressBar;

    /**
     * pageUrl comes from the arguments in onCreate; loadType holds a route still waiting to be
     * sent to the bridge.
     */
    private String pageUrl, loadType;
    /**
     * Limits the route replay to one time; once false, later full loads such as a retry do not
     * reapply a route.
     */
    private boolean isFirst = true;
    /**
     * Decor view used to hide and restore the system UI when the page enters or leaves a
     * fullscreen custom view.
     */
    private View mDecorView;
    private JsCallObj jsCallObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity().getWindow() != null) {
            mDecorView = getActivity().getWindow().getDecorView();
        }
        if (null != getArguments()) {
            pageUrl = getArguments().getString(KEY_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_web, null);
        frameLayout = view.findViewById(R.id.content_web);
        // The web view is built in code and added to the content container, so it is removed and
        // destroyed by hand in onDestroy.
        webView = new X5WebView(getContext().getApplicationContext(), null);
        llFail = view.findViewById(R.id.content_fail);
        progressBar = view.findViewById(R.id.web_progress);
        frameLayout.addView(webView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bridge is registered before any load starts, so the replay in onProgressChanged can
        // reach it.
        jsCallObj = new JsCallObj(webView);
        webView.addJavascriptInterface(jsCallObj, JsCallObj.JS_OBJ_NAME);
        webView.setWebChromeClient(new MyWebChromeClient(getActivity(), progressBar) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Example: the owner calls changePageByKey("/main/index") right after adding this
                // page, so only loadType is set. At 100 the key goes to the bridge, then loadType
                // is cleared and isFirst turns false. The clear must follow the call, since
                // changePageByKey writes loadType again.
                if (newProgress >= 100 && null != loadType && isFirst) {
                    changePageByKey(loadType);
                    loadType = null;
                    isFirst = false;
                }
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                SystemUIVisibilityUtil.hideSystemUI(mDecorView);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                SystemUIVisibilityUtil.showSystemUI(mDecorView);
            }
        });
        webView.setWebViewClient(new MyWebViewClient(pageUrl, progressBar) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                frameLayout.setVisibility(View.VISIBLE);
                llFail.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                frameLayout.setVisibility(View.GONE);
                llFail.setVisibility(View.VISIBLE);
            }
        });
        llFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reloads only pageUrl; a route is reapplied afterwards only if loadType
                // is still pending and isFirst is still true.
                if (App.getCtx().isNetworkAvailable()) {
                    frameLayout.setVisibility(View.VISIBLE);
                    llFail.setVisibility(View.GONE);
                    webView.loadUrl(pageUrl);
                } else {
                    toast("当前无网络连接，请检查网络！");
                    frameLayout.setVisibility(View.GONE);
                    llFail.setVisibility(View.VISIBLE);
                }
            }
        });
        // Initial load, or straight to the failure panel when there is no network.
        if (App.getCtx().isNetworkAvailable()) {
            webView.loadUrl(pageUrl);
        } else {
            frameLayout.setVisibility(View.GONE);
            llFail.setVisibility(View.VISIBLE);
            toast("当前无网络连接，请检查网络！");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tab click events are received only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because onDestroy can run without the view having been created.
        if (null != webView && null != frameLayout) {
            frameLayout.removeView(webView);
            webView.removeJavascriptInterface(JsCallObj.JS_OBJ_NAME);
            webView.removeAllViews();//释放资源
            webView.destroy();//释放资源
        }
    }

    /**
     * Always records the key, and forwards it to the bridge only once the bridge exists; the
     * stored key is what onProgressChanged replays.
     */
    public void changePageByKey(String key) {
        loadType = key;
        if (null == jsCallObj) {
            return;
        }
        jsCallObj.changePageByKey(key);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTabClickEvent(MainTabClickEvent mainTabClickEvent) {
        // Events arriving before the view and bridge exist are ignored.
        if (null == webView || null == jsCallObj) {
            return;
        }
        // A click on any other main tab pauses the page's answer timer; a click on the adaption
        // tab resumes it.
        if (mainTabClickEvent.getClickId() != R.id.main_adaption_ll) {
            jsCallObj.pauseAnswerTime();
        } else {
            jsCallObj.goAheadAnswerTime();
        }
    }
}
