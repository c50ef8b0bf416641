/*
 * ViewPager that catches the IllegalArgumentException and ArrayIndexOutOfBoundsException its base
 * touch interception can throw, logs them and returns false, so the pager does not intercept that
 * event and children keep receiving it.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        }catch (IllegalArgumentException exception){
            Log.i("TAG", "onInterceptTouchEvent: 多点触摸系统Bug");
        }catch (ArrayIndexOutOfBoundsException exception){
            Log.i("TAG", "onInterceptTouchEvent: 多点触摸系统Bug");
        }
        return result;
    }
}
