/*
 * Asks the server for a verification code sent by phone or by email, and reports the outcome to
 * the user. Each method builds a GET URL from the stored server address and queues a GsonRequest
 * on the shared Volley queue, then reacts asynchronously. A true result calls the caller's
 * listener and shows a confirmation dialog. A false result shows the server's message if it has
 * one, and a network error shows a toast. Nothing is returned; the listener is the caller's only
 * sign of success.
 */
package com.mibetia.qds.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.R;
import com.mibetia.qds.base.App;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.ResultBooleanResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.protocol.http.RequestManager;

/**
 * 发送验证码到手机或邮箱
 */
public class VerCodeUtil {
    /**
     * Both fields are set when the class is first loaded, so Prefs and the App context must
     * already be usable by then.
     */
    private static Prefs prefs = Prefs.getPrefs();
    private static RequestQueue queue = RequestManager.getInstance(App.getCtx()).getQueue();

    /**
     * 发送验证码到指定号码并根据响应结果弹出对话框
     *
     * @param context   上下文，用于弹出提示
     * @param phone     用户手机号
     * @param type      验证码类型
     * @param listener  发送验证码成功监听器
     */
    public static void sendPhoneVerCode(final Context context, final String phone, final int type, final OnSendSuccessListener listener) {
        // The phone and type are appended as path segments as given, without encoding: server URL
        // + CODE_PHONE + phone + "/type/" + type.
        String url = prefs.getServerUrl() + RequestUrl.CODE_PHONE + phone + "/type/" + type;

        queue.add(new GsonRequest<>(Request.Method.GET, url, ResultBooleanResp.class,
                new Response.Listener<ResultBooleanResp>() {
                    @Override
                    public void onResponse(ResultBooleanResp resultBooleanResp) {
                        // onSuccess runs before the dialog is built and has no null check, so the
                        // listener argument must not be null.
                        if (resultBooleanResp.isResult()) {//发送验证码成功
                            listener.onSuccess();
                            // Icon id 0 shows the success dialog without an icon, while failures
                            // use the warning drawable.
                            final AlertDialog dialog = DialogUtils.createAlertDialog(context
                                    , "提示", "验证码已发送您的手机，稍后请注意查看", 0);

                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.show();
                        } else {//发送失败
                            // A false result with a null or empty message shows nothing at all,
                            // and the listener is not called.
                            if (!StringUtils.isNullOrEmpty(resultBooleanResp.getMessage())) {
                                AlertDialog dialog = DialogUtils.createAlertDialog(context
                                        , "提示", resultBooleanResp.getMessage(), R.drawable.ic_warning);
                                dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport and parsing failures land here instead of in onResponse; only a short
                // toast is shown, and the listener is not called.
                Toast.makeText(context, "验证码发送失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * 发送验证码到指定邮箱并根据响应结果弹出对话框
     *
     * @param context   上下文，用于弹出提示
     * @param email     用户邮箱
     * @param type      验证码类型
     * @param listener  发送验证码成功监听器
     */
    public static void sendEmailVerCode(final Context context, final String email, final int type, final OnSendSuccessListener listener) {
        // Unlike the phone variant, the email goes through Uri.encode as a query parameter, so
        // characters such as '@' or '+' survive in the URL; the type is a path segment.
        String url = prefs.getServerUrl() + RequestUrl.CODE_EMAIL + type + "?email=" + Uri.encode(email);

        queue.add(new GsonRequest<>(Request.Method.GET, url, ResultBooleanResp.class,
                new Response.Listener<ResultBooleanResp>() {
                    @Override
                    public void onResponse(ResultBooleanResp resultBooleanResp) {
                        if (resultBooleanResp.isResult()) {
                            // Same contract as the phone variant: the listener is required and
                            // fires before the confirmation dialog appears.
                            listener.onSuccess();
                            final AlertDialog dialog = DialogUtils.createAlertDialog(context
                                    , "提示", "验证码已发送您的邮箱，稍后请注意查看", 0);

                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            // An empty server message here also means a silent failure with no
                            // dialog.
                            if (!StringUtils.isNullOrEmpty(resultBooleanResp.getMessage())) {
                                AlertDialog dialog = DialogUtils.createAlertDialog(context
                                        , "提示", resultBooleanResp.getMessage(), R.drawable.ic_warning);
                                dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, "验证码发送失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * 发送验证码成功接口
     */
    public interface OnSendSuccessListener {
        void onSuccess();
    }
}
