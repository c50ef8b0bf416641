/*
 * Changes the account password. commit reads the three fields, runs them through checks in a fixed
 * order and posts the old and new passwords with the stored tokens and user name. checkNewPwd
 * holds the format and strength rules, so commit only shows the first refusal it returns. A zero
 * reply code closes the screen.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.BaseResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.PwdHelper;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CustomToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码：原密码、新密码、确认新密码；新密码须符合 PwdHelper 的格式与强度规则。
 */
public class ChangePwdActivity extends BaseActivity {

    private EditText etOld;
    private EditText etNew;
    private EditText etConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initView();
    }

    protected void initView() {
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("修改密码");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        etOld = findViewById(R.id.pwd_old);
        etNew = findViewById(R.id.pwd_new);
        etConfirm = findViewById(R.id.pwd_confirm);
        findViewById(R.id.pwd_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    /**
     * The refusal message for the new password, or null when it may be used.
     */
    private String checkNewPwd(String pwd) {
        // The helper is built per call around the candidate, so every check reads the same string.
        PwdHelper helper = new PwdHelper(pwd);
        // Format is checked first, so a too-short password or one with symbols gets the length
        // message rather than the strength one.
        if (!helper.isPwd()) {
            return "密码长度为6~20位，且只能由数字或字母组成";
        }
        // Passing any one of the four PwdHelper strength tests is enough; only when all four fail
        // is the password called weak.
        if (!(helper.pwdHigh() || helper.pwdMiddleA() || helper.pwdMiddleB() || helper.pwdMiddleC())) {
            return "密码强度太弱，请使用数字、大写字母、小写字母的组合";
        }
        return null;
    }

    private void commit() {
        String oldPwd = etOld.getText().toString().trim();
        String newPwd = etNew.getText().toString().trim();
        // All three fields are trimmed, so leading or trailing spaces are neither sent nor
        // compared.
        String confirm = etConfirm.getText().toString().trim();
        // Checks run in this order: old password empty, new password empty, new-password rules,
        // then match. Each stops at the first failure. The old password gets no format check, so
        // only the server judges it.
        if (StringUtils.isNullOrEmpty(oldPwd)) {
            toast("请输入原密码");
            return;
        }
        if (StringUtils.isNullOrEmpty(newPwd)) {
            toast("请输入新密码");
            return;
        }
        String refused = checkNewPwd(newPwd);
        if (refused != null) {
            toast(refused);
            return;
        }
        // An empty confirm field fails here as a mismatch rather than as a missing entry.
        if (!newPwd.equals(confirm)) {
            toast("两次输入的新密码不一致");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPwd);
        params.put("newPassword", newPwd);
        params.put("token", prefs.getAppToken());
        params.put("userName", prefs.getUserName());
        params.put("access_token", prefs.getAccessToken());
        DialogUtils.showProgressDialog(this, "正在提交，请稍后...");
        queue.add(new GsonRequest<>(Request.Method.POST, prefs.getServerUrl() + RequestUrl.UPDATE_PWD, BaseResp.class, params,
                new Response.Listener<BaseResp>() {
                    @Override
                    public void onResponse(BaseResp response) {
                        DialogUtils.dismissProgressDialog();
                        if (response.getCode() == 0) {
                            toast("密码修改成功！");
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
}
