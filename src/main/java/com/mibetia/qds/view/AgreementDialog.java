/*
 * Shows the privacy-policy page in a dialog. The caller sets a URL; on creation the dialog either
 * loads it in an X5WebView placed inside a frame, or shows an error text in a scrollable TextView
 * instead. Its two buttons only forward clicks to an optional listener, which decides whether to
 * dismiss, and any dismiss destroys the web view. setAgreementContent must be called before the
 * dialog is first shown, because the URL is read only during onCreate.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibetia.qds.R;
import com.mibetia.qds.base.App;
import com.mibetia.qds.util.StringUtils;

/**
 * 用户隐私政策弹窗
 */

public class AgreementDialog extends AlertDialog implements DialogInterface.OnDismissListener,View.OnClickListener{

    private TextView tvContent;
    private FrameLayout flContent;
    private X5WebView x5WebView;
    private TextView tvCancel;
    private TextView tvOk;
    private String url;
    private OnDialogClickListener listener;

    public AgreementDialog(Context context) {
        this(context, 0);
    }

    protected AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setAgreementContent(String url){
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        tvContent = findViewById(R.id.tv_agreement);
        flContent = findViewById(R.id.fl_content);
        tvCancel = findViewById(R.id.agreement_cancel);
        tvOk = findViewById(R.id.agreement_ok);
        // Lets the fallback message scroll when it is longer than the text view.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The dialog registers itself as dismiss listener, so the web view is torn down on every
        // dismiss, whatever triggered it.
        setOnDismissListener(this);
        initView();
    }

    private void initView() {
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);

        // There are three outcomes. No URL shows the policy error text. A URL with network loads
        // the page. A URL without network keeps the web view attached but hidden and shows the
        // no-network text.
        if (StringUtils.isNullOrEmpty(url)) {
            flContent.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText("获取隐私政策出错！");
        } else {
            tvContent.setVisibility(View.GONE);
            flContent.setVisibility(View.VISIBLE);
            // The web view is built with the application context rather than the dialog's, is
            // created fresh here, and is added to the frame.
            x5WebView = new X5WebView(getContext().getApplicationContext(),null);
            // In this branch outside touches do not close the dialog, while the back key still
            // cancels it.
            setCanceledOnTouchOutside(false);
            setCancelable(true);
            flContent.addView(x5WebView);
            if (App.getCtx().isNetworkAvailable()) {//如果有网络，才加载HTML内容
                x5WebView.loadUrl(url);
            } else {
                flContent.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText("当前无网络连接，请检查网络！");
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (x5WebView != null) {
            // Child views are cleared before destroy, and the field is then nulled, so a repeated
            // dismiss skips this block.
            x5WebView.removeAllViews();
            x5WebView.destroy();
            x5WebView = null;
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicks on other views are ignored; neither button dismisses the dialog by itself.
        switch (view.getId()){
            case R.id.agreement_cancel:
                if (listener != null) listener.clickCancel(view);
                break;
            case R.id.agreement_ok:
                if (listener != null) listener.clickOk(view);
                break;

            default:
                break;
        }
    }

    public interface OnDialogClickListener{
        void clickCancel(View view);
        void clickOk(View view);
    }
}
