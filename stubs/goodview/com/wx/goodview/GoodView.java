// Stand-in for GoodView (com.wx.goodview): a popup over a view whose text floats up and fades out.
package com.wx.goodview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows the text above the anchor's centre in a popup 120 by 90 dp, rising 60 dp and fading over
 * 800 ms before dismissing.
 */
public class GoodView extends PopupWindow {
    private final TextView textView;
    private final int distance;

    public GoodView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        distance = (int) (60 * density);
        textView = new TextView(context);
        textView.setTextColor(Color.RED);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setContentView(textView);
        setWidth((int) (120 * density));
        setHeight(distance + (int) (30 * density));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(false);
        setClippingEnabled(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void show(View anchor) {
        if (isShowing()) dismiss();
        textView.animate().cancel();
        textView.setTranslationY(0);
        textView.setAlpha(1);
        showAsDropDown(anchor, (anchor.getWidth() - getWidth()) / 2, -anchor.getHeight() - getHeight());
        textView.animate().translationY(-distance).alpha(0).setDuration(800).withEndAction(this::dismiss).start();
    }
}
