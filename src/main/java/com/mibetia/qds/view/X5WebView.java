/*
 * WebView whose XML-inflation constructor applies the shared WebViewSetting configuration before
 * it is used.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.mibetia.qds.web.WebViewSetting;

public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs){
        super(context, attrs);
        WebViewSetting.set(this);
    }
}
