/*
 * Sends user feedback. Empty trimmed text stops at a warning dialog. Otherwise the text is posted
 * with the stored app token, user name and access token, and a zero reply code closes the screen
 * with a thank-you toast.
 */
package com.mibetia.qds.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.BaseResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CustomToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class CallbackActivity extends BaseActivity {

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);
        initView();
    }

    protected void initView() {
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("意见反馈");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        etContent = findViewById(R.id.callback_content);
        findViewById(R.id.callback_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void commit() {
        // Trimming makes text made only of spaces count as empty.
        String content = etContent.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(content)) {
            // Empty content gets a modal warning with a single OK button that only dismisses it,
            // so the screen stays as it was.
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "反馈内容不能为空！", R.drawable.ic_warning);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // Two credentials go along: the app token under "token" and the access token under
        // "access_token".
        params.put("token", prefs.getAppToken());
        params.put("userName", prefs.getUserName());
        params.put("access_token", prefs.getAccessToken());
        // The progress dialog is closed on every reply path, in onResponse as well as
        // onErrorResponse.
        DialogUtils.showProgressDialog(this, "正在提交，请稍后...");
        queue.add(new GsonRequest<>(Request.Method.POST, prefs.getServerUrl() + RequestUrl.FEED_BACK, BaseResp.class, params,
                new Response.Listener<BaseResp>() {
                    @Override
                    public void onResponse(BaseResp response) {
                        DialogUtils.dismissProgressDialog();
                        if (response.getCode() == 0) {
                            toast("提交成功，感谢您的反馈！");
                            finish();
                        } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                            toast(response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures land here with a generic retry toast, and the typed text is
                // kept.
                DialogUtils.dismissProgressDialog();
                toast("提交失败，请重试！");
            }
        }));
    }
}
