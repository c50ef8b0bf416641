/*
 * Logs in. login resets the state and fires the checkLogin and token requests together through
 * InterfaceRequestManager; their replies come back as EventBus events on the main thread. Each
 * handler records its half. jumpIfDone saves account and token data to prefs and opens
 * MainActivity1 only when both halves are present. loginFailed clears the login half, so a late
 * token success can't complete the login.
 */
package com.mibetia.qds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.bean.CheckLoginResp;
import com.mibetia.qds.protocol.bean.Oauth2TokenResp;
import com.mibetia.qds.protocol.event.CheckLoginEvent;
import com.mibetia.qds.protocol.event.Oauth2TokenEvent;
import com.mibetia.qds.protocol.http.InterfaceRequestManager;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页: checkLogin and the OAuth2 token are asked for together; the main screen opens once both
 * have succeeded.
 */
public class LoginActivity extends BaseActivity {

    private EditText etAccount;
    private EditText etPassword;
    /**
     * Kept as typed, without trimming, so that jumpIfDone can save it.
     */
    private String password;
    private CheckLoginResp.ResultBean loginInfo;
    private Oauth2TokenResp tokenInfo;
    /**
     * Records a token failure that arrived before the checkLogin reply, so that reply reports
     * failure instead of waiting.
     */
    private boolean tokenFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    protected void initView() {
        etAccount = findViewById(R.id.login_account);
        etPassword = findViewById(R.id.login_password);
        Button btnLogin = findViewById(R.id.login_btn);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach this screen only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void login() {
        String account = etAccount.getText().toString().trim();
        password = etPassword.getText().toString();
        if (StringUtils.isNullOrEmpty(account)) {
            toast("请输入账号！");
            return;
        }
        if (StringUtils.isNullOrEmpty(password)) {
            toast("请输入密码！");
            return;
        }
        // Clearing both halves makes a second attempt wait for two fresh replies instead of
        // reusing old ones.
        loginInfo = null;
        tokenInfo = null;
        tokenFailed = false;
        DialogUtils.showProgressDialog(this, "正在登录...");
        InterfaceRequestManager.checkLoginInfo(account, password);
        InterfaceRequestManager.getOauth2TokenInfo(account, password);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckLoginEvent(CheckLoginEvent event) {
        CheckLoginResp resp = event.getCheckLoginResp();
        // A non-zero event code means the request itself failed. A non-zero reply code or a
        // missing result is the server's refusal, shown with its own message.
        if (event.getCode() != 0) {
            loginFailed("登录失败，请检查网络！");
        } else if (resp.getCode() != 0 || resp.getResult() == null) {
            loginFailed(resp.getMessage());
        } else if (tokenFailed) {
            loginFailed("登录失败，请稍后重试！");
        } else {
            loginInfo = resp.getResult();
            jumpIfDone();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOauth2TokenEvent(Oauth2TokenEvent event) {
        // Either order of replies works. Whichever half succeeds first waits in its field, and
        // jumpIfDone completes on the second.
        if (event.getCode() == 0) {
            tokenInfo = event.getOauth2TokenResp();
            jumpIfDone();
        } else {
            // A refused password also fails here; the checkLogin reply then shows the server's
            // message, so this one only speaks when checkLogin has already succeeded.
            tokenFailed = true;
            if (loginInfo != null) {
                loginFailed("登录失败，请稍后重试！");
            }
        }
    }

    private void loginFailed(String msg) {
        DialogUtils.dismissProgressDialog();
        loginInfo = null;
        if (!StringUtils.isNullOrEmpty(msg)) {
            toast(msg);
        }
    }

    private void jumpIfDone() {
        if (loginInfo == null || tokenInfo == null) {
            return;
        }
        prefs.setUserName(loginInfo.getUsername());
        prefs.saveUserInfo(loginInfo);
        prefs.setUsername(loginInfo.getUsername());
        prefs.setPassword(password);
        // expires_in is treated as seconds, so 7200 gives a refresh time 7,200,000 ms after now.
        prefs.setRefreshTokenTime(System.currentTimeMillis() + tokenInfo.getExpires_in() * 1000);
        prefs.setAccessToken(tokenInfo.getAccess_token());
        prefs.setRefreshToken(tokenInfo.getRefresh_token());
        prefs.setOauth2(new Gson().toJson(tokenInfo));
        DialogUtils.dismissProgressDialog();
        startActivity(new Intent(this, MainActivity1.class));
        // Finishing keeps the login screen off the back stack.
        finish();
    }
}
