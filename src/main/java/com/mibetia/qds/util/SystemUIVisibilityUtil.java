/*
 * Switches a view's system UI flags between an immersive mode with the navigation bar hidden and a
 * stable layout with the bars shown. Both methods skip null views and devices whose model is
 * "P027".
 */
package com.mibetia.qds.util;

import android.os.Build;
import android.view.View;

/**
 * 系统栏部分（SystemUI：状态栏、导航栏、软键盘）相关属性设置辅助类
 */
public class SystemUIVisibilityUtil {

    /**
     * 隐藏虚拟导航键栏，开启沉浸模式
     */
    public static void hideSystemUI(View view) {
        if (view == null) return;

        if ("P027".equals(Build.MODEL)) return;

        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void showSystemUI(View view) {
        if (view == null) return;

        if ("P027".equals(Build.MODEL)) return;

        // Setting only LAYOUT_STABLE replaces the earlier flag set, which clears the
        // hide-navigation and immersive flags.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
