package com.mibetia.qds.view;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;


import com.mibetia.qds.web.WebChildActivity;

public class HrefTextView extends TextView {

    public HrefTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A tap on a link of tv's text opens it in WebChildActivity instead of a browser. Other taps
     * go on to the parent, so a row's own click still works.
     */
    public void interceptHyperLink(final TextView tv) {
        tv.setLinksClickable(false);
        tv.setOnTouchListener((v, e) -> {
            Layout layout = tv.getLayout();
            if (!(tv.getText() instanceof Spanned) || layout == null) return false;
            int line = layout.getLineForVertical((int) e.getY() - tv.getTotalPaddingTop() + tv.getScrollY());
            int off = layout.getOffsetForHorizontal(line, e.getX() - tv.getTotalPaddingLeft() + tv.getScrollX());
            URLSpan[] spans = ((Spanned) tv.getText()).getSpans(off, off, URLSpan.class);
            if (spans.length == 0) return false;
            if (e.getAction() == MotionEvent.ACTION_UP) {
                tv.getContext().startActivity(new Intent(tv.getContext(), WebChildActivity.class)
                        .putExtra(WebChildActivity.KEY_URL, spans[0].getURL()));
            }
            return true;
        });
    }
}
