/*
 * Shows a web page for a route under a fixed server path, with the route chosen by the owner
 * through changePageByKey. The route is part of the loaded URL: loadWebUrl appends loadType to
 * pageUrl, placing "error" under "garden/". Every load that reaches 100 while loadType is set
 * sends that key to the JavaScript bridge and clears it. Each navigation requested inside the page
 * opens a separate WebChildActivity instead of loading here. The failure panel's retry restores
 * loadType from route and loads again, so the same route is shown and replayed.
 */
package com.mibetia.qds.fragment;

import android.content.Intent;
import android.content.res.Configuration;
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
import com.mibetia.qds.util.SystemUIVisibilityUtil;
import com.mibetia.qds.view.X5WebView;
import com.mibetia.qds.web.MyWebChromeClient;
import com.mibetia.qds.web.MyWebViewClient;
import com.mibetia.qds.web.WebChildActivity;

public class ChangePageFragment extends BaseFragment {
    /**
     * Route keys for this page; only ERROR is loaded under a different path.
     */
    public static final String STUDY_CENTER = "studycenter";
    public static final String ASSESS = "assess";
    public static final String ERROR = "error";

    private X5WebView webView;
    private FrameLayout frameLayout;
    private LinearLayout llFail;
    private ProgressBar progressBar;

    /**
     * Evaluated when the fragment object is constructed, after the BaseFragment part, so a server
     * URL changed later is not picked up by this instance.
     */
    private String pageUrl = prefs.getServerUrl() + "/mooc/html/user.html#/";
    /**
     * Route waiting to be loaded and sent to the bridge; cleared after each replay.
     */
    private String loadType;
    /**
     * The last chosen route; unlike loadType it is kept after a full load, so a retry loads it.
     */
    private String route;
    private View mDecorView;
    private JsCallObj jsCallObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity().getWindow() != null) {
            mDecorView = getActivity().getWindow().getDecorView();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_web, null);
        frameLayout = view.findViewById(R.id.content_web);
        // Built in code and added to the container, so onDestroy removes and destroys it by hand.
        webView = new X5WebView(getContext().getApplicationContext(), null);
        llFail = view.findViewById(R.id.content_fail);
        progressBar = view.findViewById(R.id.web_progress);
        frameLayout.addView(webView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        jsCallObj = new JsCallObj(webView);
        webView.addJavascriptInterface(jsCallObj, JsCallObj.JS_OBJ_NAME);
        webView.setWebChromeClient(new MyWebChromeClient(getActivity(), progressBar) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Unlike the adaption page there is no first-load limit: any completed load with a
                // pending route replays it. Example: changePageByKey("assess") before the view
                // exists, then loadWebUrl loads pageUrl + "assess". At 100 the bridge gets
                // "assess" and loadType becomes null.
                if (newProgress >= 100 && null != loadType) {
                    changePageByKey(loadType);
                    loadType = null;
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String title = "智能诊断系统";
                if (url.contains("marking_pad")) {
                    title = "答题详情";
                }
                Intent intent = new Intent(getActivity(), WebChildActivity.class);
                intent.putExtra(WebChildActivity.KEY_URL, url);
                intent.putExtra(WebChildActivity.KEY_TITLE, title);
                startActivity(intent);
                return true;
            }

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
                if (App.getCtx().isNetworkAvailable()) {
                    frameLayout.setVisibility(View.VISIBLE);
                    llFail.setVisibility(View.GONE);
                    // loadType was cleared after the last replay, so it is restored from route to
                    // rebuild the same URL and replay the same key.
                    loadType = route;
                    loadWebUrl();
                } else {
                    toast("当前无网络连接，请检查网络！");
                    frameLayout.setVisibility(View.GONE);
                    llFail.setVisibility(View.VISIBLE);
                }
            }
        });
        if (App.getCtx().isNetworkAvailable()) {
            loadWebUrl();
        } else {
            frameLayout.setVisibility(View.GONE);
            llFail.setVisibility(View.VISIBLE);
            toast("当前无网络连接，请检查网络！");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏

            } else {//竖屏

            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Example: loadType "error" loads pageUrl + "garden/error", while "assess" loads pageUrl +
     * "assess". ERROR.equals also accepts a null loadType without throwing.
     */
    private void loadWebUrl() {
        if (ERROR.equals(loadType)) {
            webView.loadUrl(pageUrl + "garden/" + loadType);
        } else {
            webView.loadUrl(pageUrl + loadType);
        }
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
     * Sets both fields: loadType is consumed by the next completed load, while route survives it
     * for retries.
     */
    public void changePageByKey(String key) {
        loadType = key;
        route = key;
        if (null == jsCallObj) {
            return;
        }
        jsCallObj.changePageByKey(key);
    }
}
