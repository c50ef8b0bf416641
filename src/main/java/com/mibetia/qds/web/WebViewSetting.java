package com.mibetia.qds.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mibetia.qds.util.StringUtils;

import java.io.File;

/**
 * Settings every page view of the app shares, and the app's cache (its size and clearing).
 */
public class WebViewSetting {

    public static void set(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
    }

    /**
     * Size of the internal and external cache dirs, e.g. "1.50MB".
     */
    public static String getCacheSize(Context context) {
        return StringUtils.getPrintSize(size(context.getCacheDir()) + size(context.getExternalCacheDir()));
    }

    public static void clearCache(Context context) {
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += size(child);
            }
        }
        return size;
    }

    /**
     * Deletes what the dir holds, keeping the dir itself.
     */
    private static void delete(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            delete(child);
            child.delete();
        }
    }
}
