/*
 * Mirrors the page-load progress on a ProgressBar and shows fullscreen video by laying the
 * page-supplied view over the activity's decor view. onShowCustomView stores the view and its
 * callback, and onHideCustomView uses them to notify the page and detach the overlay. The two
 * calls are therefore expected in show-then-hide order.
 */
package com.mibetia.qds.web;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

/**
 * 用来监听视频全屏状态
 */

public class MyWebChromeClient extends WebChromeClient{

    // 视频播放相关
    private View myVideoView;
    /**
     * Cleared after onCustomViewHidden, so a second hide does not notify the page again.
     */
    private CustomViewCallback customViewCallback;
    // 全屏时视频加载view
    private FrameLayout fullContainer;

    /**
     * Held weakly so that this client does not keep the activity alive.
     */
    private WeakReference<Activity> activity;

    private ProgressBar progressBar;

    public MyWebChromeClient(Activity activity, ProgressBar progressBar) {
        this.activity = new WeakReference<>(activity);
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Log.i("onProgressChanged", newProgress + "%");
        // At 100 the bar is hidden; below that it is made visible only if needed and then set, so
        // progress 40 shows a bar at 40.
        if (newProgress >= 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (View.VISIBLE != progressBar.getVisibility())
                progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The decor view is cast to FrameLayout, and the container is added to it at MATCH_PARENT
        // so the video covers the whole window above the content.
        FrameLayout viewParent = (FrameLayout) activity.get().getWindow().getDecorView();
        fullContainer = new FrameLayout(activity.get());
        // 将视频相关view放入容器中
        fullContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewParent.addView(fullContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.myVideoView = view;
        this.customViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        // The page is told the view is gone before the overlay is removed.
        if(this.customViewCallback != null){
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }
        // myVideoView serves only as a marker that the container is currently attached.
        if(this.myVideoView != null){
            FrameLayout viewParent = (FrameLayout) activity.get().getWindow().getDecorView();
            viewParent.removeView(fullContainer);
            fullContainer = null;
            myVideoView = null;
        }
    }

}
