/*
 * Hides the system bars by setting system UI visibility flags on a window's decor view, and
 * switches whether the window can take input focus. hideNavigationBar installs a listener that
 * reapplies hiding flags after every visibility change, while hide applies its flags once;
 * setNotFocusable and clearNotFocusable set and clear the same single window flag.
 */
package com.mibetia.qds.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class NavigationBarUtil {
    public static void hideNavigationBar(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The listener ignores the visibility value it receives and overwrites it, so any change,
        // such as bars coming back, is answered by hiding them again. Setting it replaces any
        // listener already on the decor view.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // IMMERSIVE_STICKY exists from KitKat on; below it, LOW_PROFILE dims what remains
                // of the bars instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN // hide
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // hide
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                window.getDecorView().setSystemUiVisibility(visibility);
            }
        });
    }

    public static void hide(Window window) {
        // No listener is set here, so bars the system brings back are not hidden again by this
        // method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            //for new api versions.
            window
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    // 让窗口不获取焦点
    public static void setNotFocusable(Window win) {
        // Passing the flag as both value and mask changes only that bit, leaving the window's
        // other flags as they were.
        win.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    // 清除setNotFocusable
    public static void clearNotFocusable(Window win) {
        win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


}
