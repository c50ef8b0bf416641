/*
 * Binds a phone number to the signed-in account in two steps. The send button checks the number
 * and asks VerCodeUtil for a code. The commit button then posts the number with the typed code to
 * the bind endpoint. The 60-second countdown from countDown starts only once a send succeeds, and
 * onDestroy cancels it. A successful bind stores the number and its valid flag in prefs and closes
 * the screen.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.ResultBooleanResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.util.TimeCountHelper;
import com.mibetia.qds.util.VerCodeUtil;
import com.mibetia.qds.view.CustomToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号：验证码发到该号码，输入验证码后绑定。
 */
public class BindPhoneActivity extends BaseActivity {

    /** 验证码类型：绑定手机 */
    static final int CODE_TYPE_BIND = 3;

    private EditText etPhone;
    private EditText etCode;
    private Button btnSend;
    /**
     * Built once in initView and shared by two callers: the send listener starts it and onDestroy
     * cancels it.
     */
    private TimeCountHelper timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initView();
    }

    protected void initView() {
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("绑定手机号");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        etPhone = findViewById(R.id.bind_phone);
        etCode = findViewById(R.id.bind_code);
        btnSend = findViewById(R.id.bind_send_code);
        // Prefills the number already kept in prefs, so the user starts from it.
        etPhone.setText(prefs.getPhone());
        timeCount = countDown(btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                if (!isPhone(phone)) {
                    toast("请输入正确的手机号");
                    return;
                }
                // The code type is passed so the server sends a bind code. The countdown waits for
                // success, so a failed send leaves the button usable at once.
                VerCodeUtil.sendPhoneVerCode(BindPhoneActivity.this, phone, CODE_TYPE_BIND, new VerCodeUtil.OnSendSuccessListener() {
                    @Override
                    public void onSuccess() {
                        timeCount.start();
                    }
                });
            }
        });
        findViewById(R.id.bind_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    /**
     * The whole string must be 1 followed by exactly ten digits: "12345678901" passes, while
     * "+8612345678901" or a ten-digit string fails. Callers trim first, so surrounding spaces
     * never reach here.
     */
    static boolean isPhone(String phone) {
        return phone.matches("^1\\d{10}$");
    }

    /**
     * Counts 60 s down on the send button, which stays disabled meanwhile.
     */
    static TimeCountHelper countDown(final Button button) {
        return new TimeCountHelper(60000, 1000, new TimeCountHelper.OnTimeCountHelperListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setEnabled(false);
                // Integer division floors the remaining time, so 59,400 ms shows "59s后重新获取".
                button.setText(String.format("%ss后重新获取", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText("获取验证码");
            }
        });
    }

    private void bind() {
        final String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // The number is checked again because it may have been edited after the code was sent.
        if (!isPhone(phone)) {
            toast("请输入正确的手机号");
            return;
        }
        if (StringUtils.isNullOrEmpty(code)) {
            toast("请输入验证码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("access_token", prefs.getAccessToken());
        DialogUtils.showProgressDialog(this, "正在绑定，请稍后...");
        // The code is appended to the URL path, while the number and token go as form parameters.
        queue.add(new GsonRequest<>(Request.Method.POST, prefs.getServerUrl() + RequestUrl.BIND_PHONE + code,
                ResultBooleanResp.class, params, new Response.Listener<ResultBooleanResp>() {
            @Override
            public void onResponse(ResultBooleanResp response) {
                DialogUtils.dismissProgressDialog();
                // Both a zero code and a true result are needed. Otherwise the server's message is
                // shown only if it is non-empty, so a silent refusal just closes the progress
                // dialog.
                if (response.getCode() == 0 && response.isResult()) {
                    prefs.setPhone(phone);
                    prefs.setValidPhone(true);
                    toast("绑定成功！");
                    finish();
                } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                    toast(response.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                toast("绑定失败，请重试！");
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from touching the button after the screen is gone.
        timeCount.cancel();
        super.onDestroy();
    }
}
