package com.mibetia.qds.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.mibetia.qds.base.BaseProgressDialog;

/**
 * One progress dialog at a time. Showing it again on the same screen only changes its text.
 */
public class DialogUtils {

    private static BaseProgressDialog progressDialog;
    private static Context owner;

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, "加载中...");
    }

    public static void showProgressDialog(Context context, String msg) {
        if (progressDialog != null && progressDialog.isShowing() && owner == context) {
            progressDialog.setMessage(msg);
            return;
        }
        if (context != null) show(context, new BaseProgressDialog(context), msg);
    }

    /**
     * colorRes: colour resource of the text; styleRes: the dialog's theme.
     */
    public static void showProgressDialog(Context context, String msg, int colorRes, int styleRes) {
        if (context == null) return;
        BaseProgressDialog dialog = new BaseProgressDialog(context, styleRes);
        dialog.setMsgColor(colorRes);
        show(context, dialog, msg);
    }

    private static void show(Context context, BaseProgressDialog dialog, String msg) {
        dismiss();
        dialog.setMessage(msg);
        dialog.show();
        progressDialog = dialog;
        owner = context;
    }

    private static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
        owner = null;
    }

    /**
     * May be called from any thread; the dialog is closed on the main thread.
     */
    public static void dismissProgressDialog() {
        if (Looper.myLooper() == Looper.getMainLooper()) dismiss();
        else new Handler(Looper.getMainLooper()).post(DialogUtils::dismiss);
    }

    public static AlertDialog createAlertDialog(Context context, String title, String msg, int iconRes) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setIcon(iconRes).create();
    }
}
