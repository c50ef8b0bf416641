/*
 * Runs the app's main screen: a bottom bar of up to six tabs whose clicks swap fragments inside
 * R.id.content, plus a chain of startup checks. onCreate binds the views, starts
 * StudyStatisticsService, registers a screen on/off receiver and then starts the
 * storage-permission, app-update, textbook-version, phone-binding and chat-login checks, most of
 * them answered asynchronously through the inherited Volley queue. The update flow passes its
 * download URL and force flag to onRequestPermissionsResult through static fields of
 * PermissionCheckUtil. onResume re-checks that the stored user has a school, guarded by
 * isDialogShowing, and onDestroy undoes the receiver and service set up in onCreate.
 */
package com.mibetia.qds.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.R;
import com.mibetia.qds.base.App;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.fragment.AdaptionFragment;
import com.mibetia.qds.fragment.ChangePageFragment;
import com.mibetia.qds.fragment.HomeFragment1;
import com.mibetia.qds.fragment.LearnFragment;
import com.mibetia.qds.fragment.MeFragment;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.CheckEMUserResp;
import com.mibetia.qds.protocol.bean.CheckLoginResp;
import com.mibetia.qds.protocol.bean.CheckVersionResp;
import com.mibetia.qds.protocol.bean.EMUser;
import com.mibetia.qds.protocol.bean.SubjectVersionResp;
import com.mibetia.qds.protocol.bean.UpdateVersionResp;
import com.mibetia.qds.protocol.event.MainTabClickEvent;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.protocol.http.UpdateManager;
import com.mibetia.qds.receiver.ScreenReceiver;
import com.mibetia.qds.service.StudyStatisticsService;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.EMClientUtil;
import com.mibetia.qds.util.PermissionCheckUtil;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.ChooseSubjectVersionDialog;
import com.mibetia.qds.view.CustomJZVideoPlayerStandard;
import com.mibetia.qds.view.CustomToolbar;
import com.google.gson.Gson;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Uses the inherited prefs, queue and toast members throughout; as its own click listener, the
 * single onClick below serves all six tab containers.
 */
public class MainActivity1 extends BaseActivity implements View.OnClickListener {

    /**
     * Shown with a title only for tabs that pass one to setToolbarMsg; hidden for the home and me
     * tabs.
     */
    private CustomToolbar toolbar;
    /**
     * Tab containers; the assess, help and adaption ones are hidden on non-tablet devices in
     * initView.
     */
    private LinearLayout homell;
    private LinearLayout learnll;
    private LinearLayout assessll;// 个人发展
    private LinearLayout helpll;// 帮助
    private LinearLayout mell;// 我的
    private LinearLayout adaptionll;// 自适应学习

    /**
     * Tab icons, reset to their idle drawables by setAllMenuNormal and replaced with the selected
     * drawable by setMenuChecked.
     */
    private ImageView homeimg;
    private ImageView learnimg;
    private ImageView assessimg;
    private ImageView helpimg;
    private ImageView meimg;
    private ImageView adaptionimg;

    /**
     * Tab labels, recoloured tv_85 when idle and tv_blue when selected.
     */
    private TextView hometv;
    private TextView learntv;
    private TextView assesstv;
    private TextView helptv;
    private TextView metv;
    private TextView adaptiontv;

    private FragmentManager fragmentManager;
    /**
     * Fragments are created on first selection and afterwards only hidden and shown, so each keeps
     * its state while the activity lives; a null field means that tab has not been opened yet.
     */
    private HomeFragment1 homeFragment;
    private LearnFragment learnFragment;
    /**
     * Shared by tabs 2 and 3, which differ only in the page key passed to changePageByKey.
     */
    private ChangePageFragment changePageFragment;
    private MeFragment meFragment;
    private AdaptionFragment adaptionFragment;
    private BroadcastReceiver screenReceiver;
    /**
     * Fragment tags passed to transaction.add; TAG_LEARN1 belongs to the shared
     * changePageFragment.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_LEARN = "learn";
    private static final String TAG_LEARN1 = "learn1";
    private static final String TAG_ME = "me";
    private static final String TAG_ADAPTION = "adaption";

    /**
     * Kept after a download starts so that request code 2 in onRequestPermissionsResult can call
     * installApk on it.
     */
    private UpdateManager updateManager;
    /**
     * True while the school-information prompt is up, so onResume does not build a second copy;
     * only that prompt's OK button clears it.
     */
    private boolean isDialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the fragment manager restores no
        // fragments, so after recreation the fragment fields start null and setMenuChecked(0) adds
        // a fresh home fragment.
        super.onCreate(null);
        // Assigned before initView, which calls setMenuChecked and so begins a transaction on this
        // manager.
        fragmentManager = getSupportFragmentManager();
        screenReceiver = new ScreenReceiver();
        setContentView(R.layout.activity_main);
        initView();
        // Runs while this activity lives; onDestroy stops it.
        startService(new Intent(this, StudyStatisticsService.class));
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Only screen-off and screen-on broadcasts reach ScreenReceiver; onDestroy unregisters it.
        registerReceiver(screenReceiver, filter);
        // These checks start in order, but their network replies arrive in any order, so the
        // update, textbook and chat-login dialogs can stack on top of each other and on the
        // phone-binding dialog.
        checkWritePermission();
        getLastVersion();
        checkSubjectVersion();
        checkUserHasBindPhone();
        checkAndLoginEMClient();
    }

    /**
     * 申请存储权限（只申请一次）
     */
    private void checkWritePermission() {
        // The flag is set on both outcomes below, so the system request appears at most once for
        // the stored preferences, whether the user grants or refuses.
        if (prefs.hasCheckReadPermission()) {
            return;
        }
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        prefs.setHasCheckReadPermission(true);
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        // Marked as checked even on refusal, so this explanation is shown only
                        // once and later the user is sent to app settings rather than asked again.
                        prefs.setHasCheckReadPermission(true);
                        new AlertDialog.Builder(MainActivity1.this)
                                .setTitle("提示")
                                .setMessage("您拒绝了存储权限请求，可能会影响您部分功能使用，建议前往设置->权限管理，打开存储权限。")
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton("去设置", (dialog, which) ->
                                        SoulPermission.getInstance().goApplicationSettings())
                                .show();
                    }
                });
    }


    /**
     * Asks the server for the subjects and versions to choose from when none is stored, then hands
     * them to the choice dialog.
     */
    private void checkSubjectVersion() {
        // Only asks when no version is stored; sendSubjectVersion stores one on success, so later
        // launches skip this request.
        if (StringUtils.isNullOrEmpty(prefs.getSubjectVersion())) {
            String url = prefs.getServerUrl() + RequestUrl.GET_SUBJECT_VERSION;
            url += "?access_token=" + prefs.getAccessToken();
            url += "&userName=" + prefs.getUserName();
            queue.add(new GsonRequest<>(Request.Method.GET, url, SubjectVersionResp.class,
                    new Response.Listener<SubjectVersionResp>() {
                        @Override
                        public void onResponse(SubjectVersionResp resp) {
                            // Code 0 carries the subject list to choose from; any other code shows
                            // its message, if there is one, in a warning dialog.
                            if (resp.getCode() == 0) {
                                showChooseSubjectVersionDialog(resp.getResult());
                            } else {
                                if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                                    AlertDialog dialog = DialogUtils.createAlertDialog(MainActivity1.this,
                                            "提示", resp.getMessage(), R.drawable.ic_warning);
                                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();
                                }
                            }
                        }

                    }, new Response.ErrorListener() {
                // Network failures are ignored, leaving the version unset so the request repeats
                // the next time onCreate runs.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }));
        }
    }

    /**
     * Prompts for personal information while the stored user has no school id; called from
     * onResume.
     */
    private void checkUserHasImproveMsg() {
        // Expects the stored user info to be a JSON object; if it cannot be parsed the constructor
        // throws and the catch below skips the prompt.
        final String user = prefs.getUserInfo();
        try {
            JSONObject json = new JSONObject(user);
            // optString returns an empty string for an absent key, so both a missing and an empty
            // schoolId trigger the prompt.
            String schoolId = json.optString("schoolId");
            if (StringUtils.isNullOrEmpty(schoolId)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("您还未完善个人基本信息，点击确定去完善个人信息，（您必须选择一个学校）");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(MainActivity1.this, PersonalMessageActivity.class));
                        // Cleared only here, so when the user comes back from
                        // PersonalMessageActivity, onResume checks again and prompts once more if
                        // the school is still unset.
                        isDialogShowing = false;
                    }
                });
                // The negative button depends on isThirdLaunch: in that mode the user can only log
                // out and exit the app, otherwise they log out and go back to LoginActivity.
                if (prefs.isThirdLaunch()){
                    builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.setUserStateLogout();
                            App.getCtx().exit();
                        }
                    }).setCancelable(false).show();
                }else {
                    builder.setNegativeButton("切换账号", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.setUserStateLogout();
                            Intent intent = new Intent(MainActivity1.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            App.getCtx().closeMainActivity();
                        }
                    }).setCancelable(false).show();
                }
                // Set after show; both branches make the dialog non-cancelable, so it stays until
                // one of its buttons is pressed.
                isDialogShowing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the choice dialog filled with the server's subject list; a valid OK passes the chosen
     * map to sendSubjectVersion.
     */
    private void showChooseSubjectVersionDialog(List<SubjectVersionResp.SubjectBean> subjectBeans) {
        ChooseSubjectVersionDialog chooseSubjectVersionDialog = new ChooseSubjectVersionDialog
                (this, subjectBeans);
        chooseSubjectVersionDialog.setOnDialogClickListener(new ChooseSubjectVersionDialog
                .OnDialogClickListener() {
            @Override
            public void onCancel(AlertDialog alertDialog) {
                alertDialog.dismiss();
            }

            @Override
            public void onOk(ViewPager viewPager, AlertDialog alertDialog, Map<String, String> map) {
                // Validation keeps the dialog open: an empty map or one without key "1" only
                // toasts, and in the second case the pager turns back to its first page so the
                // required choice can be made.
                if (map.size() > 0) {
                    if (!map.containsKey("1")) {
                        toast("请选择你必选的教材版本！");
                        viewPager.setCurrentItem(0);
                    } else {
                        sendSubjectVersion(new Gson().toJson(map));
                        alertDialog.dismiss();
                    }
                } else {
                    toast("请选择教材版本！");
                }
            }
        });
        // Non-cancelable, so only the cancel and OK callbacks close it.
        chooseSubjectVersionDialog.setCancelable(false);
        chooseSubjectVersionDialog.show();
    }

    /**
     * Posts the chosen textbook versions; the response listener stores the server's result and the
     * error listener only toasts a retry hint.
     */
    private void sendSubjectVersion(String subVer) {
        final Map<String, String> params = new HashMap<>();
        // The selection travels as a JSON string inside another JSON object: a map {"1":"a"} gives
        // subVer {"1":"a"}, and getBody then sends {"subjectVersionMap":"{\"1\":\"a\"}"}.
        params.put("subjectVersionMap", subVer);
        String url = prefs.getServerUrl() + RequestUrl.GET_UPDATE_VERSION;
        url = url + "?access_token=" + prefs.getAccessToken();
        url = url + "&userName=" + prefs.getUserName();
        queue.add(new GsonRequest<UpdateVersionResp>(Request.Method.POST, url, UpdateVersionResp.class,
                new Response.Listener<UpdateVersionResp>() {
                    @Override
                    public void onResponse(UpdateVersionResp resp) {
                        if (resp.getCode() == 0) {
                            // The server's result becomes the stored subject version, which stops
                            // checkSubjectVersion from asking again.
                            prefs.setSubjectVersion(resp.getResult());
                            toast("修改成功！");
                        } else {
                            if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                                AlertDialog dialog = DialogUtils.createAlertDialog(MainActivity1.this,
                                        "提示", resp.getMessage(), R.drawable.ic_warning);
                                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                dialog.show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toast("修改失败，请重试！");
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Declares a JSON body to match getBody, in place of the form encoding Volley uses
                // by default.
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Builds the body directly from params, so they are sent as JSON and not through
                // getParams.
                return new Gson().toJson(params).getBytes();
            }
        });
    }

    /**
     * 检查最新版本
     */
    private void getLastVersion() {
        // Unlike the GET checks, these credentials go to the GsonRequest constructor as parameters
        // instead of being appended to the URL.
        Map<String, String> params = new HashMap<>();
        params.put("token", prefs.getAppToken());
        params.put("userName", prefs.getUserName());
        params.put("access_token", prefs.getAccessToken());
        queue.add(new GsonRequest<CheckVersionResp>(Request.Method.POST,
                prefs.getServerUrl() + RequestUrl.GET_LAST,
                CheckVersionResp.class, params,
                new Response.Listener<CheckVersionResp>() {

                    @Override
                    public void onResponse(CheckVersionResp resp) {
                        // Dismisses a progress dialog although this method shows none; the one
                        // shown here comes from checkAndLoginEMClient.
                        DialogUtils.dismissProgressDialog();
                        try {
                            if (resp.getCode() == 0) {
                                CheckVersionResp.ResultBean rb = resp.getResult();
                                // An update is offered only when the server's build number exceeds
                                // App.versionCode: installed 12 and server 13 prompts, 13 and 13
                                // does not; a null result skips it.
                                if (rb != null && App.versionCode < rb.getNumber()) {
                                    // Stored statically before the dialog so that
                                    // onRequestPermissionsResult can start the same download once
                                    // storage access is granted.
                                    PermissionCheckUtil.downloadUrl = rb.getUrl();
                                    PermissionCheckUtil.isForce = rb.isForce();
                                    String url = rb.getUrl();
                                    boolean isForce = rb.isForce();
                                    // No dialog without a download URL, though the static fields
                                    // above are already set.
                                    if (StringUtils.isNullOrEmpty(url)) {
                                        return;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity1.this);
                                    builder.setTitle("版本更新提示");
                                    builder.setMessage(rb.getContent());
                                    // A forced update cannot be dismissed and its only other
                                    // button exits the app, whereas an optional one can be
                                    // cancelled or closed.
                                    if (rb.isForce()) {
                                        builder.setCancelable(false);
                                        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                App.getCtx().exit();
                                            }
                                        });
                                    } else {
                                        builder.setCancelable(true);
                                        builder.setNegativeButton(R.string.cancel, null);
                                    }
                                    builder.setPositiveButton("立刻更新",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // With storage access the download starts here.
                                                    // Otherwise it is asked for, and
                                                    // onRequestPermissionsResult starts the download
                                                    // from the static copies stored above once granted.
                                                    if (PermissionCheckUtil.verifyStoragePermissions(MainActivity1.this)) {
                                                        updateManager = new UpdateManager(MainActivity1.this, url);
                                                        updateManager.showDownloadDialog(isForce);
                                                    }
                                                }
                                            }).show();
                                }
                            } else {
                                // A non-zero code shows the server's message as a toast;
                                // exceptions while handling the reply are caught and only printed.
                                if (resp.getMessage() != null) {
                                    toast(resp.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
            }
        }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MainActivity1", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity1", "onResume");
        // Runs on every resume, including the first one after onCreate, unless the school prompt
        // is already open.
        if (!isDialogShowing) {
            checkUserHasImproveMsg();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MainActivity1", "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("MainActivity1", "onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MainActivity1", "onDestroy");
        // Balances the registerReceiver and startService calls in onCreate.
        unregisterReceiver(screenReceiver);
        stopService(new Intent(this, StudyStatisticsService.class));
        // Clears the static video data map, which as a static field would otherwise outlive this
        // activity.
        CustomJZVideoPlayerStandard.videoDataBeanMap.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Code 1 handles the storage request: only the count and the first result are
                // checked, and the download starts only if getLastVersion stored a URL.
                if (grantResults.length == PermissionCheckUtil.PERMISSIONS_STORAGE.length &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!StringUtils.isNullOrEmpty(PermissionCheckUtil.downloadUrl)) {
                        updateManager = new UpdateManager(this, PermissionCheckUtil.downloadUrl);
                        updateManager.showDownloadDialog(PermissionCheckUtil.isForce);
                    }
                }
                break;
            case 2:
                // Code 2 calls installApk only if a download was started in this activity
                // instance; otherwise updateManager is null and nothing happens.
                if (updateManager != null) {
                    updateManager.installApk();
                }
                break;
        }
    }


    /**
     * Binds the toolbar and each tab's container, icon and label, registers this activity as their
     * click listener and opens the home tab.
     */
    protected void initView() {

        toolbar = findViewById(R.id.toolbar);

        homell = findViewById(R.id.main_home_ll);
        learnll = findViewById(R.id.main_learn_ll);
        assessll = findViewById(R.id.main_assess_ll);
        helpll = findViewById(R.id.main_help_ll);
        mell = findViewById(R.id.main_me_ll);
        adaptionll = findViewById(R.id.main_adaption_ll);

        homeimg = findViewById(R.id.main_home_img);
        learnimg = findViewById(R.id.main_learn_img);
        assessimg = findViewById(R.id.main_assess_img);
        helpimg = findViewById(R.id.main_help_img);
        meimg = findViewById(R.id.main_me_img);
        adaptionimg = findViewById(R.id.main_adaption_img);


        hometv = findViewById(R.id.main_home_tv);
        learntv = findViewById(R.id.main_learn_tv);
        assesstv = findViewById(R.id.main_assess_tv);
        helptv = findViewById(R.id.main_help_tv);
        metv = findViewById(R.id.main_me_tv);
        adaptiontv = findViewById(R.id.main_adaption_tv);

        homell.setOnClickListener(this);
        learnll.setOnClickListener(this);
        assessll.setOnClickListener(this);
        helpll.setOnClickListener(this);
        mell.setOnClickListener(this);
        adaptionll.setOnClickListener(this);

        // Needs every view above already bound, because setAllMenuNormal touches every icon and
        // label before the home fragment is added.
        setMenuChecked(0);
        // On non-tablet devices only the home, learn and me tabs remain; the hidden ones keep
        // their listeners but cannot be clicked.
        if (!App.getCtx().isTabletDevice(this)) {
            assessll.setVisibility(View.GONE);
            helpll.setVisibility(View.GONE);
            adaptionll.setVisibility(View.GONE);
        }
    }

    private void checkUserHasBindPhone(){
        // Checked only from onCreate, and cancel just dismisses, so a user without a valid phone
        // is asked once each time this activity is created.
        if (!prefs.isValidPhone()){
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示",
                    "为了您的账户安全，请绑定手机号！", R.drawable.ic_warning);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(MainActivity1.this, BindPhoneActivity.class));
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * 切换界面函数
     *
     * @param index 要切换到的页面序号 0首页 1学习中心 2个人发展 3百宝箱 4我的 5自适应学习
     */
    private void setMenuChecked(int index) {
        try {
            // Each switch uses one transaction: reset all icons, hide every created fragment, then
            // add or show the chosen one, so at most one fragment is visible after commit.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            setAllMenuNormal();
            setAllFragmentHide(transaction);


            // Records the index in App before the switch, including index 5 when access is refused
            // below.
            App.getCtx().setCheckedMenu(index);
            switch (index) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment1();
                        transaction.add(R.id.content, homeFragment, TAG_HOME);
                    } else {
                        transaction.show(homeFragment);
                    }
                    setToolbarMsg(null);
                    homeimg.setImageResource(R.drawable.ic_home_2);
                    hometv.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    break;
                case 1:
                    if (learnFragment == null) {
                        learnFragment = new LearnFragment();
                        transaction.add(R.id.content, learnFragment, TAG_LEARN);
                    } else {
                        transaction.show(learnFragment);
                    }
                    setToolbarMsg("学习中心");
                    learnimg.setImageResource(R.drawable.ic_learn_2);
                    learntv.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    break;
                case 2:
                    if (changePageFragment == null) {
                        changePageFragment = new ChangePageFragment();
                        transaction.add(R.id.content, changePageFragment, TAG_LEARN1);
                    } else {
                        transaction.show(changePageFragment);
                    }
                    setToolbarMsg("个人发展");
                    // Tabs 2 and 3 reuse one fragment and the key picks its page, assess here and
                    // error for tab 3, so switching between them only changes that page.
                    changePageFragment.changePageByKey("assess");
                    assessimg.setImageResource(R.drawable.ic_assess_2);
                    assesstv.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    break;
                case 3:
                    if (changePageFragment == null) {
                        changePageFragment = new ChangePageFragment();
                        transaction.add(R.id.content, changePageFragment, TAG_LEARN1);
                    } else {
                        transaction.show(changePageFragment);
                    }
                    setToolbarMsg("百宝箱");
                    changePageFragment.changePageByKey("error");
                    helpimg.setImageResource(R.drawable.ic_help_2);
                    helptv.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    break;
                case 4:
                    if (meFragment == null) {
                        meFragment = new MeFragment();
                        transaction.add(R.id.content, meFragment, TAG_ME);
                    } else {
                        transaction.show(meFragment);
                    }
                    meFragment.onMeFragmentShow();
                    setToolbarMsg(null);
                    meimg.setImageResource(R.drawable.ic_me_2);
                    metv.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    break;
                case 5:
                    // The title is set before the grade check, so a refused user still sees this
                    // title while every fragment stays hidden by the transaction.
                    setToolbarMsg("自适应学习");
                    if (checkIsMiddleGrade()) {
                        if (adaptionFragment == null) {
                            adaptionFragment = new AdaptionFragment();
                            transaction.add(R.id.content, adaptionFragment, TAG_ADAPTION);
                        } else {
                            transaction.show(adaptionFragment);
                        }
                        adaptionimg.setImageResource(R.drawable.zsy1_18);
                        adaptiontv.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                    } else {
                        AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示",
                                "对不起，您的年级当前咱不支持自适应系统功能！", R.drawable.ic_warning);
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                    break;
            }
            // Committed even when case 5 refuses, which just applies the hides; an exception, such
            // as a non-numeric grade id from checkIsMiddleGrade, skips the commit and leaves the
            // fragments as they were although the icons were already reset.
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides from the stored grade and province whether the adaptive-learning tab may open.
     */
    private boolean checkIsMiddleGrade() {
        // Integer.valueOf throws NumberFormatException for a null or non-numeric grade id, and
        // that exception reaches the catch in setMenuChecked.
        int gradeId = Integer.valueOf(prefs.getGradeId());
        // Ids above 6 pass outright, 6 passes only when the stored user's provinceId is "9", and
        // lower ids fail: 7 gives true, while 6 with provinceId "8" gives false.
        if (gradeId > 6) {
            return true;
        } else if (gradeId == 6) {
            // Reads the same user-info JSON as checkUserHasImproveMsg, here mapped onto
            // CheckLoginResp.ResultBean.
            CheckLoginResp.ResultBean resultBean = new Gson().fromJson(prefs.getUserInfo(),
                    CheckLoginResp.ResultBean.class);
            String provinceId = resultBean.getProvinceId();
            return "9".equals(provinceId);
        } else {
            return false;
        }
    }

    private void setAllFragmentHide(FragmentTransaction transaction) {
        // The null checks are needed because fragments are created on first use; hiding the
        // fragment about to be shown is undone by the later show in the same transaction.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (learnFragment != null) {
            transaction.hide(learnFragment);
        }
        if (changePageFragment != null) {
            transaction.hide(changePageFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
        if (adaptionFragment != null) {
            transaction.hide(adaptionFragment);
        }
    }

    private void setAllMenuNormal() {
        // Resets every label and icon to the idle look; setMenuChecked then highlights just one.
        hometv.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        learntv.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        assesstv.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        helptv.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        metv.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        adaptiontv.setTextColor(ContextCompat.getColor(this, R.color.tv_85));

        homeimg.setImageResource(R.drawable.ic_home_1);
        learnimg.setImageResource(R.drawable.ic_learn_1);
        assessimg.setImageResource(R.drawable.ic_assess_1);
        helpimg.setImageResource(R.drawable.ic_help_1);
        meimg.setImageResource(R.drawable.ic_me_1);
        adaptionimg.setImageResource(R.drawable.zsy2_18_18);
    }

    @Override
    public void onClick(View view) {
        // The event is posted for every click before the switch, including the adaption tab when
        // access is then refused.
        EventBus.getDefault().post(new MainTabClickEvent(view.getId()));
        switch (view.getId()) {
            case R.id.main_home_ll:
                setMenuChecked(0);
                break;
            case R.id.main_learn_ll:
                setMenuChecked(1);
                // Called after setMenuChecked(1), which creates learnFragment on the first click.
                learnFragment.onUserStudyCenterClicked();
                break;
            case R.id.main_assess_ll:
                setMenuChecked(2);
                break;
            case R.id.main_help_ll:
                setMenuChecked(3);
                break;
            case R.id.main_me_ll:
                setMenuChecked(4);
                break;
            case R.id.main_adaption_ll:
                setMenuChecked(5);
                break;
            default:
                break;

        }
    }

    /**
     * 设置toolbar显示或者隐藏
     *
     * @param title 标题
     */
    private void setToolbarMsg(String title) {
        // A null title hides the toolbar entirely, as for the home and me tabs.
        if (title != null) {
            toolbar.setTitle(title);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 检查并且登录环信客户端
     */
    private void checkAndLoginEMClient() {
        // The user id is appended directly to the EM_CHECK_USER path, before the query string.
        String url = prefs.getServerUrl() + RequestUrl.EM_CHECK_USER + prefs.getUserId();
        url += "?access_token=" + prefs.getAccessToken();
        url += "&userName=" + prefs.getUserName();
        // Shown before queuing and dismissed in both listeners, so either a reply or a failure
        // closes it.
        DialogUtils.showProgressDialog(this);
        queue.add(new GsonRequest<>(Request.Method.GET, url, CheckEMUserResp.class,
                new Response.Listener<CheckEMUserResp>() {
                    @Override
                    public void onResponse(CheckEMUserResp resp) {
                        DialogUtils.dismissProgressDialog();
                        if (resp.getCode() == 0) {
                            EMUser emUser = resp.getResult();
                            if (emUser != null) {
                                // Logs the chat client in with the credentials the server returns;
                                // a null result skips the login without notice.
                                EMClientUtil.loginClient(emUser.getUserId(), emUser.getPassword());
                            }
                        } else if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                            toast(resp.getMessage());
                        } else {
                            // With no message, the numeric code itself is toasted, so code 500
                            // shows "500".
                            toast("" + resp.getCode());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures only close the progress dialog; no login is attempted.
                DialogUtils.dismissProgressDialog();
            }
        }));
    }
}
