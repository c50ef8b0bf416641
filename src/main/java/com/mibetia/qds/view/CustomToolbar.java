/*
 * Toolbar whose inflated children supply a back icon, a back click area and a title, with back
 * clicks forwarded to a listener. The children are looked up in onFinishInflate, so setTitle and
 * setOnToolbarClickListener work only after the layout containing those ids has been inflated.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mibetia.qds.R;

public class CustomToolbar extends Toolbar implements View.OnClickListener
{
    private ImageView imgLeft;
    private TextView title;
    /**
     * 点击事件监听器
     */
    private OnToolbarClickListener listener;

    public CustomToolbar(Context context) {
        super(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        imgLeft = findViewById(R.id.toolbar_back);
        title=findViewById(R.id.toolbar_title);
        findViewById(R.id.ll_img_back).setOnClickListener(this);
    }

    /**
     * An overload taking String: it sets the child title TextView, while calls passing another
     * CharSequence or a resource id still go to Toolbar's own title.
     */
    public void setTitle(String title){
        this.title.setText(title);
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.ll_img_back){
            if (listener != null) {
                listener.onClickLeft();
            }
        }
    }

    public void setOnToolbarClickListener(OnToolbarClickListener listener)
    {
        this.listener = listener;
        // Registering a listener also reveals the back icon if it was gone, so the icon shows only
        // when a click has somewhere to go.
        if (imgLeft.getVisibility() == GONE) {
            imgLeft.setVisibility(VISIBLE);
        }
    }

    public interface OnToolbarClickListener{
        /**
         * 点击toolbar左边回调接口
         */
        void onClickLeft();
    }
}
