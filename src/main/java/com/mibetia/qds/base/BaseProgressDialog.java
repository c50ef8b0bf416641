/*
 * A progress dialog that shows a custom layout instead of the platform one. The view is inflated
 * in the constructor, so setMessage, setMsgColor and setProgressDialogBg can change its text and
 * background before or after show. show puts that view back as the content each time the dialog
 * appears.
 */
package com.mibetia.qds.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetia.qds.R;

public class BaseProgressDialog extends ProgressDialog {

    private TextView msg;
    private LinearLayout bg;
    private View view;

    public BaseProgressDialog(Context context) {
        this(context, R.style.CustomProgressDialog);
    }

    public BaseProgressDialog(Context context, int theme) {
        super(context, theme);
        view = LayoutInflater.from(context).inflate(R.layout.view_progress_dialog, null);
        msg = view.findViewById(R.id.tv_pdg_msg);
        bg = view.findViewById(R.id.ll_pdg_bg);
    }

    public void setMessage(CharSequence message) {
        msg.setText(message);
    }
    /**
     * 显示进度按钮并设置布局属性
     */
    public void show() {
        super.show();
        //在setContentView之后调用才不会被重置，进而影响宽度
        setContentView(view);
    }

    protected void onCreate(Bundle savedInstance){
        //必须放在前面 哦
        super.onCreate(savedInstance);
        // Tapping outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);
    }

    public void setMsgColor(int colorRes){
        // Takes a color resource id, not a color value.
        msg.setTextColor(ContextCompat.getColor(getContext(),colorRes));
    }

    public void setProgressDialogBg(int colorId ){
        bg.setBackgroundResource(colorId);
    }
}
