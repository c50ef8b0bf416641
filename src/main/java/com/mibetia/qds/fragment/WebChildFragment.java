/*
 * Hosts an X5WebView that is created in code inside content_web, with JsCallObj registered under
 * JsCallObj.JS_OBJ_NAME and one progress bar shared by the chrome and view clients. showPage keeps
 * exactly one of the page frame and the content_fail panel visible. It is switched by page starts,
 * load errors and the network check in load(). Pause and resume are passed on to the web view, and
 * onDestroy takes it down.
 */
package com.mibetia.qds.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.mibetia.qds.R;
import com.mibetia.qds.base.App;
import com.mibetia.qds.base.BaseFragment;
import com.mibetia.qds.protocol.bean.JsCallObj;
import com.mibetia.qds.view.X5WebView;
import com.mibetia.qds.web.MyWebChromeClient;
import com.mibetia.qds.web.MyWebViewClient;

/**
 * One web page (argument KEY_URL) with the JSCall bridge; tapping the failure panel reloads it.
 */
public class WebChildFragment extends BaseFragment {
    public static final String KEY_URL = "KEY_URL";
    private X5WebView webView;
    private FrameLayout frameLayout;
    private LinearLayout llFail;
    private String pageUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_web, container, false);
        // Arguments must be set before the view is made; without them this throws, and without
        // KEY_URL the page url is null.
        pageUrl = getArguments().getString(KEY_URL);
        frameLayout = view.findViewById(R.id.content_web);
        llFail = view.findViewById(R.id.content_fail);
        ProgressBar progressBar = view.findViewById(R.id.web_progress);
        // The view is built with the application context, not the activity, and is added to the
        // frame by code; onDestroy removes it from there.
        webView = new X5WebView(getContext().getApplicationContext(), null);
        frameLayout.addView(webView);
        // Registered before the first load(), so scripts on the first page can reach the object.
        webView.addJavascriptInterface(new JsCallObj(webView), JsCallObj.JS_OBJ_NAME);
        webView.setWebChromeClient(new MyWebChromeClient(getActivity(), progressBar));
        webView.setWebViewClient(new MyWebViewClient(pageUrl, progressBar) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new page start shows the frame again, which hides the panel after a successful
                // retry.
                showPage(true);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The failure panel stays until the next load() or page start.
                showPage(false);
            }
        });
        llFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        load();
        return view;
    }

    private void load() {
        // When offline, no request is made, and the panel and a toast are shown instead.
        if (App.getCtx().isNetworkAvailable()) {
            showPage(true);
            webView.loadUrl(pageUrl);
        } else {
            showPage(false);
            toast("当前无网络连接，请检查网络！");
        }
    }

    private void showPage(boolean ok) {
        frameLayout.setVisibility(ok ? View.VISIBLE : View.GONE);
        llFail.setVisibility(ok ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is detached from the frame, its bridge is removed, and then it is
        // destroyed; it must not be used after destroy.
        frameLayout.removeView(webView);
        webView.removeJavascriptInterface(JsCallObj.JS_OBJ_NAME);
        webView.destroy();
    }
}
