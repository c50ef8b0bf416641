package com.mibetia.qds.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetia.qds.util.DensityUtil;

/**
 * A text with an icon on its left, sized to the text's line height.
 */
public class ImageTextView extends TextView {

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * paddingDp: gap between icon and text, in dp.
     */
    public void setDrawableLeft(Context context, int drawableRes, int paddingDp) {
        Drawable d = ContextCompat.getDrawable(context, drawableRes);
        int size = getLineHeight();
        d.setBounds(0, 0, size, size);
        setCompoundDrawables(d, null, null, null);
        setCompoundDrawablePadding(DensityUtil.dip2px(context, paddingDp));
    }
}
