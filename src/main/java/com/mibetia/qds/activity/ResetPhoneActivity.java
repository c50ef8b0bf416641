/*
 * Changes the account's phone number or email in two steps, kept apart by the validated flag.
 * First a code is sent to the stored phone and checked by valid; on success the screen switches to
 * entering a new phone or email. Then a code is sent to that new target, and reset posts the
 * target with the code. The send and commit buttons read validated to choose which step they run,
 * and the countdown on the send button is reset between the steps.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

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
 * 更换手机号或邮箱：先用发到已绑定手机的验证码验证身份，再向新手机号或邮箱发验证码并提交。
 */
public class ResetPhoneActivity extends BaseActivity {

    /** 验证码类型：验证身份 */
    private static final int CODE_TYPE_VALID = 4;
    /** 验证码类型：更换手机号或邮箱 */
    private static final int CODE_TYPE_RESET = 5;

    private TextView tvTip;
    private RadioGroup rgType;
    private EditText etTarget;
    private EditText etCode;
    private Button btnSend;
    private Button btnCommit;
    private TimeCountHelper timeCount;
    /**
     * False until the bound phone's code is accepted; it decides whether send and commit work on
     * the bound phone or on the new target, and nothing here sets it back to false.
     */
    private boolean validated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_phone);
        initView();
    }

    protected void initView() {
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("更换手机号/邮箱");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        tvTip = findViewById(R.id.reset_tip);
        rgType = findViewById(R.id.reset_type);
        etTarget = findViewById(R.id.reset_target);
        etCode = findViewById(R.id.reset_code);
        btnSend = findViewById(R.id.reset_send_code);
        btnCommit = findViewById(R.id.reset_commit);
        // Countdown bound to the send button, created by BindPhoneActivity's helper; it is started
        // only after a code was sent.
        timeCount = BindPhoneActivity.countDown(btnSend);

        String phone = prefs.getPhone();
        // An 11-character phone is masked in its middle four characters, e.g. 12345678901 becomes
        // 123****8901; other lengths show as stored. The field stays disabled until step 2.
        etTarget.setText(phone.length() == 11 ? new StringBuilder(phone).replace(3, 7, "****") : phone);
        etTarget.setEnabled(false);
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching between phone and email clears the typed target and changes the hint
                // and keyboard; the check call in valid goes through this listener when it changes
                // the selection.
                boolean email = checkedId == R.id.reset_type_email;
                etTarget.setText("");
                etTarget.setHint(email ? "请输入新邮箱" : "请输入新手机号");
                etTarget.setInputType(email ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validated) {
                    reset();
                } else {
                    valid();
                }
            }
        });
    }

    private boolean isEmail() {
        return rgType.getCheckedRadioButtonId() == R.id.reset_type_email;
    }

    private void sendCode() {
        VerCodeUtil.OnSendSuccessListener listener = new VerCodeUtil.OnSendSuccessListener() {
            @Override
            public void onSuccess() {
                timeCount.start();
            }
        };
        // Until step 1 succeeds, the code goes to the stored phone with the validation type,
        // whatever the field shows.
        if (!validated) {
            VerCodeUtil.sendPhoneVerCode(this, prefs.getPhone(), CODE_TYPE_VALID, listener);
            return;
        }
        String target = etTarget.getText().toString().trim();
        if (isEmail()) {
            // A loose shape check: exactly one @, no spaces, and a dot in the part after the @.
            if (!target.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
                toast("请输入正确的邮箱");
                return;
            }
            VerCodeUtil.sendEmailVerCode(this, target, CODE_TYPE_RESET, listener);
        } else {
            if (!BindPhoneActivity.isPhone(target)) {
                toast("请输入正确的手机号");
                return;
            }
            VerCodeUtil.sendPhoneVerCode(this, target, CODE_TYPE_RESET, listener);
        }
    }

    /**
     * Shows a prompt when the code is empty but still returns it, so callers must test isEmpty
     * themselves and stop.
     */
    private String getCode() {
        String code = etCode.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(code)) {
            toast("请输入验证码");
        }
        return code;
    }

    /**
     * Step 1: checks the code sent to the bound phone, then asks for the new phone or email.
     */
    private void valid() {
        String code = getCode();
        if (code.isEmpty()) {
            return;
        }
        // The code is part of the URL path, followed by the stored phone and the token as query
        // parameters.
        String url = prefs.getServerUrl() + RequestUrl.VALID_CODE + code
                + "?phone=" + prefs.getPhone() + "&access_token=" + prefs.getAccessToken();
        DialogUtils.showProgressDialog(this);
        queue.add(new GsonRequest<>(Request.Method.GET, url, ResultBooleanResp.class, new Response.Listener<ResultBooleanResp>() {
            @Override
            public void onResponse(ResultBooleanResp response) {
                DialogUtils.dismissProgressDialog();
                if (response.getCode() == 0 && response.isResult()) {
                    validated = true;
                    // Stops the running countdown and calls onFinish directly, so the send button
                    // is ready for the new target at once.
                    timeCount.cancel();
                    timeCount.onFinish();
                    tvTip.setText("请输入新的手机号或邮箱");
                    rgType.setVisibility(View.VISIBLE);
                    // Step 2 starts in phone mode with empty target and code fields.
                    rgType.check(R.id.reset_type_phone);
                    etTarget.setEnabled(true);
                    etTarget.setText("");
                    etCode.setText("");
                    btnCommit.setText("确定");
                } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                    toast(response.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                toast("验证失败，请重试！");
            }
        }));
    }

    /**
     * Step 2: sets the new phone or email with the code sent to it.
     */
    private void reset() {
        final String target = etTarget.getText().toString().trim();
        String code = getCode();
        if (code.isEmpty()) {
            return;
        }
        final boolean email = isEmail();
        Map<String, String> params = new HashMap<>();
        // The target is sent under the email or phone key depending on the selected type, so the
        // server receives exactly one of them.
        params.put(email ? "email" : "phone", target);
        params.put("code", code);
        params.put("access_token", prefs.getAccessToken());
        DialogUtils.showProgressDialog(this);
        queue.add(new GsonRequest<>(Request.Method.POST, prefs.getServerUrl() + RequestUrl.RESET_PHONE, ResultBooleanResp.class,
                params, new Response.Listener<ResultBooleanResp>() {
            @Override
            public void onResponse(ResultBooleanResp response) {
                DialogUtils.dismissProgressDialog();
                if (response.getCode() == 0 && response.isResult()) {
                    // Only a new phone is written to local prefs and marked valid; a new email is
                    // not stored locally here.
                    if (!email) {
                        prefs.setPhone(target);
                        prefs.setValidPhone(true);
                    }
                    toast("修改成功！");
                    finish();
                } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                    toast(response.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                toast("修改失败，请重试！");
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it stops updating the button after the activity is gone.
        timeCount.cancel();
        super.onDestroy();
    }
}
