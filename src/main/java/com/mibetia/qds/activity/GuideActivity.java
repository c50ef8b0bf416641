/*
 * Decides the first screen after launch: it asks once for privacy consent, then plays a fade-in
 * splash or shows swipeable guide images, and routes to login or to the home screen. When the
 * launching intent carries JSON account data from another app, it sends a register check, and the
 * register, login-info and OAuth2 token results come back as EventBus events on the main thread.
 * Three flags (token obtained, login info obtained, and splash finished or guide completed) are
 * shared by the animation listener, the last guide page's click and the event handlers. Whichever
 * of these sees every condition met calls jumpToHomeActivity.
 */
package com.mibetia.qds.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.qds.R;
import com.mibetia.qds.base.App;
import com.mibetia.qds.protocol.bean.CheckLoginResp;
import com.mibetia.qds.protocol.bean.CheckRegisterResp;
import com.mibetia.qds.protocol.bean.Oauth2TokenResp;
import com.mibetia.qds.protocol.bean.ThirdStudentDataResp;
import com.mibetia.qds.protocol.event.CheckLoginEvent;
import com.mibetia.qds.protocol.event.CheckRegisterEvent;
import com.mibetia.qds.protocol.event.Oauth2TokenEvent;
import com.mibetia.qds.protocol.http.InterfaceRequestManager;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.ImageUtil;
import com.mibetia.qds.util.Prefs;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.AgreementDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 引导页
 */
public class GuideActivity extends AppCompatActivity {

    /**
     * Guide pages in swipe order; the last entry becomes the page whose tap completes the guide.
     */
    private static final int[] IMGS = new int[]{
            R.drawable.guide1,
            R.drawable.guide2,
            R.drawable.guide3,
            R.drawable.guide4};

    /**
     * Intent extra key whose string value checkIsThirdLaunch parses as JSON into
     * ThirdStudentDataResp.
     */
    private static final String QDS_DATA = "QDS_DATA";
    private static Prefs prefs = Prefs.getPrefs();
    //是否Oauth2成功
    private boolean isTokenSuccess = false;
    //是否CheckLogin成功
    private boolean isLoginInfoSuccess = false;
    //是否闪屏动画执行完毕
    private boolean isAnimationFinish = false;
    //是否引导页完成
    private boolean isGuideSuccess = false;

    /**
     * Third-party password taken from the intent extra; checkLoginInfo and getOauth2TokenInfo are
     * sent with this value, not with the password returned by the register check.
     */
    private String password = null;

    /**
     * Millisecond timestamps used only for timing logs: initTime is set when the register check is
     * sent, and checkRegisterTime when it succeeds.
     */
    private long initTime = 0;
    private long checkRegisterTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and above, content is laid out under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Any exception while checking consent or building the views falls back to LoginActivity.
        try {
            // Third-party SDKs start only after consent, either stored earlier or given now
            // through clickOk; declining finishes the activity before any view is built.
            if (prefs.isPrivacy()) {
                App.getCtx().initThirdSdk();
                startShowView();
            } else {
                final AgreementDialog dialog = new AgreementDialog(this);
                dialog.setAgreementContent("file:///android_asset/privacy_user_protocol.html");
                dialog.setOnDialogClickListener(new AgreementDialog.OnDialogClickListener() {
                    @Override
                    public void clickCancel(View view) {
                        dialog.dismiss();
                        GuideActivity.this.finish();
                    }

                    @Override
                    public void clickOk(View view) {
                        dialog.dismiss();
                        prefs.setIsPrivacy(true);
                        App.getCtx().initThirdSdk();
                        startShowView();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        // Runs on every path, including while the agreement dialog is still waiting for the user.
        prefs.checkAndUpdateServiceUrl();
    }

    /**
     * Because of this registration and the unregistration in onStop, the subscriber methods below
     * are only called while the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 开始初始化所有View
     * 初始化之后执行业务逻辑
     */
    private void startShowView() {
        // Must run first, because it sets prefs.isThirdLaunch, which both branches read to choose
        // the fade length and the next screen.
        checkIsThirdLaunch();
        // Users who have already finished the guide get the splash; everyone else gets the pager.
        if (prefs.getIsGuided()) {
            setContentView(R.layout.activity_transition);
            ImageView imgTransition = findViewById(R.id.img_transition);
            imgTransition.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgTransition.setImageBitmap(ImageUtil.readBitMap(this, R.drawable.transition));
            AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
            // In the third-party flow the fade lasts 5000 ms and overlaps the pending requests;
            // otherwise it lasts 1000 ms.
            if (prefs.isThirdLaunch()) {
                animation.setDuration(5000);
            } else {
                animation.setDuration(1000);
            }
            imgTransition.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Set before branching, so that a login or token result arriving while the
                    // spinner is shown can still trigger the jump.
                    isAnimationFinish = true;
                    if (!prefs.isThirdLaunch()) {
                        startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                        finish();
                    } else if (isLoginInfoSuccess && isTokenSuccess) {
                        jumpToHomeActivity();
                    } else {
                        // Results are still pending, so the spinner stays until the second of
                        // onCheckLoginEvent and onOauth2TokenEvent calls jumpToHomeActivity, which
                        // dismisses it.
                        DialogUtils.showProgressDialog(GuideActivity.this, "请稍后...");
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            setContentView(R.layout.activity_guide);
            ViewPager vpGuide = findViewById(R.id.vp_guide);
            List<View> views = new ArrayList<>();
            try {
                // One bitmap per page; if loading throws, the exception is printed and the pager
                // is built from the pages made so far.
                for (int i = 0; i < IMGS.length; i++) {
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(ImageUtil.readBitMap(this, IMGS[i]));
                    // Only the last page reacts to taps.
                    if (i == IMGS.length - 1) {
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Stored right away, so the next launch shows the splash instead
                                // of the guide.
                                prefs.setIsGuided();
                                isGuideSuccess = true;
                                if (prefs.isThirdLaunch()) {
                                    DialogUtils.showProgressDialog(GuideActivity.this, "请稍后...");
                                    // If both results have already arrived, leave now; otherwise
                                    // the later event handler does the jump, because
                                    // isGuideSuccess is now true.
                                    if (isLoginInfoSuccess && isTokenSuccess) {
                                        DialogUtils.dismissProgressDialog();
                                        jumpToHomeActivity();
                                    }
                                } else {
                                    startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                                    finish();
                                }
                            }
                        });
                    }
                    views.add(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            vpGuide.setAdapter(new MyPageAdapter(views));
        }
    }

    /**
     * Without the QDS_DATA extra the launch is treated as normal. With it, a matching saved
     * session also counts as normal, and any other account marks a third-party launch and sends
     * the register check. A parse error, or a package name with fewer than two dot-separated
     * parts, is printed and leaves the flag unchanged.
     */
    private void checkIsThirdLaunch() {
        try {
            if (getIntent() != null) {
                String data = getIntent().getStringExtra(QDS_DATA);
                if (!StringUtils.isNullOrEmpty(data)) {
                    Gson gson = new Gson();
                    ThirdStudentDataResp thirdData = gson.fromJson(data, ThirdStudentDataResp.class);
                    //按照包名第二段 + "_" + 第三方账号构造账号
                    String[] packageNames = thirdData.getPackageName().split("\\.");
                    // For example, package name "a.b.c" and account "1001" give the account
                    // "b_1001".
                    String account = packageNames[1] + "_" + thirdData.getAccount();
                    password = thirdData.getPassword();
                    // On a match no request is sent, and the splash then leads to LoginActivity.
                    if (checkSaveAccountIsSameThird(account, thirdData.getPassword())) {
                        prefs.setIsThirdLaunch(false);
                    } else {
                        prefs.setIsThirdLaunch(true);
                        initTime = System.currentTimeMillis();
                        InterfaceRequestManager.checkUserByAccAndPwd(thirdData);
                    }
                } else {
                    //如果没有直接跳转登录界面
                    prefs.setIsThirdLaunch(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断已经存储的账号与第三方传过来的账号是否相同
     *
     * @param account  第三方账号
     * @param password 第三方密码
     * @return 是否相同
     */
    private boolean checkSaveAccountIsSameThird(String account, String password) {
        // A saved session only counts when username, user info, access token and refresh token are
        // all non-empty; otherwise the result is false and the network flow runs.
        if (StringUtils.isNullOrEmpty(prefs.getUsername())
                || StringUtils.isNullOrEmpty(prefs.getUserInfo())
                || StringUtils.isNullOrEmpty(prefs.getAccessToken())
                || StringUtils.isNullOrEmpty(prefs.getRefreshToken())) {
            return false;
        }
        return prefs.getUsername().equals(account) && prefs.getPassword().equals(password);
    }

    /**
     * CheckRegister返回
     *
     * @param event CheckRegisterEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckRegisterEvent(CheckRegisterEvent event) {
        // The event code reports the transport result and the response code reports the server
        // result; both must be 0 for success.
        if (event.getCode() == 0) {
            final CheckRegisterResp checkRegisterResp = event.getCheckRegisterResp();
            try {
                if (checkRegisterResp.getCode() == 0) {
                    Log.e("ThirdLaunch", "CheckRegister:" + (System.currentTimeMillis() - initTime));
                    checkRegisterTime = System.currentTimeMillis();
                    //取出账号密码和CheckLogin那一起
                    String username = checkRegisterResp.getResult().getAccount();
                    String password = checkRegisterResp.getResult().getPassword();
                    prefs.setPassword(password);
                    //检测用户登录信息和Oauth2同时进行
                    InterfaceRequestManager.checkLoginInfo(username, this.password);
                    InterfaceRequestManager.getOauth2TokenInfo(username, this.password);
                } else {
                    // A server rejection with a message shows a dialog whose OK closes the
                    // activity; with an empty message nothing is shown and the current screen
                    // stays.
                    if (!StringUtils.isNullOrEmpty(checkRegisterResp.getMessage())) {
                        AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", checkRegisterResp.getMessage(), R.drawable.ic_warning);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                GuideActivity.this.finish();
                            }
                        });
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //如果CheckRegister失败，无法获取账号密码
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "CheckRegister出错了，请稍后重试", R.drawable.ic_warning);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GuideActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckLoginEvent(CheckLoginEvent event) {
        if (event.getCode() == 0) {
            final CheckLoginResp checkLoginResp = event.getCheckLoginResp();
            try {
                if (checkLoginResp.getCode() == 0) {
                    Log.e("ThirdLaunch", "CheckLogin:" + (System.currentTimeMillis() - checkRegisterTime));
                    // CheckLoginEvent返回值
                    CheckLoginResp.ResultBean loginInfo = checkLoginResp.getResult();
                    // If the result is null, isLoginInfoSuccess stays false, so this response can
                    // never lead to the home screen.
                    if (null != loginInfo) {
                        prefs.setUserName(loginInfo.getUsername());
                        // 保存用户信息
                        prefs.saveUserInfo(loginInfo);
                        prefs.setUsername(loginInfo.getUsername());
                        // The splash end or the guide tap counts only once isTokenSuccess is also
                        // true; otherwise the token handler makes the jump later.
                        if (isTokenSuccess && (isAnimationFinish || isGuideSuccess)) {
                            jumpToHomeActivity();
                        }
                        isLoginInfoSuccess = true;
                    }

                } else {
                    // Unlike the other errors, OK here only closes the dialog, and the activity
                    // stays open.
                    if (!StringUtils.isNullOrEmpty(checkLoginResp.getMessage())) {
                        AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", checkLoginResp.getMessage(), R.drawable.ic_warning);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "CheckLogin出错了，请稍后重试", R.drawable.ic_warning);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GuideActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOauth2TokenEvent(Oauth2TokenEvent event) {
        if (event.getCode() == 0) {
            Log.e("ThirdLaunch", "Oauth2Token:" + (System.currentTimeMillis() - checkRegisterTime));
            Oauth2TokenResp tokenResp = event.getOauth2TokenResp();
            // Stores an absolute expiry time: for example, expires_in 7200 gives now plus
            // 7,200,000 ms.
            prefs.setRefreshTokenTime(System.currentTimeMillis() + tokenResp.getExpires_in() * 1000);
            prefs.setAccessToken(tokenResp.getAccess_token());
            prefs.setRefreshToken("sansi");
            // The whole token response is also kept as JSON.
            prefs.setOauth2(new Gson().toJson(tokenResp));
            isTokenSuccess = true;
            if (isLoginInfoSuccess && (isAnimationFinish || isGuideSuccess)) {
                jumpToHomeActivity();
            }
        } else {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "Oauth2出错了，请稍后重试", R.drawable.ic_warning);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GuideActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared exit to the home screen for the splash, guide and event paths; it closes any progress
     * dialog before leaving.
     */
    private void jumpToHomeActivity() {
        DialogUtils.dismissProgressDialog();
        startActivity(new Intent(GuideActivity.this, MainActivity1.class));
        finish();
    }

    /**
     * Pages are the prebuilt ImageViews, and each view serves as its own page key, so
     * isViewFromObject compares identity.
     */
    private class MyPageAdapter extends PagerAdapter {

        private List<View> list = new ArrayList<>();

        public MyPageAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            if (list != null && list.size() > 0) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            //在ViewPager中销毁摧毁View
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = list.get(position);
            container.addView(view);
            return list.get(position);
        }

        /**
         * Makes the ViewPager rebuild every page whenever notifyDataSetChanged is called.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE 当 ViewPager 遇见这个值时候，会强制调用 destroyItem 销毁继而又调用instantiateItem创建  PagerAdapter 里的 view
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

}
