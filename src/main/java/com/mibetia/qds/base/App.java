/*
 * Sets up process-wide state for the app. onCreate stores the single instance behind the static
 * getCtx(), replaces the VM policy and copies the files listed in localAssets into the cache
 * directory. The push, chat, permission and crash-handling SDKs start only when initThirdSdk is
 * called. Chat setup goes ahead only in the process named after the package. It then sends locally
 * known conversation ids, and later the senders of new messages, to the user-head endpoint. The
 * returned entries fill userBeanMap, which getUserInfo reads to give the chat UI names and
 * avatars. The instance also tracks registered activities so they can be finished together, and
 * holds session tokens and flags for other code.
 */
package com.mibetia.qds.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.activity.MainActivity1;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.UserAvatorResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.protocol.http.RequestManager;
import com.mibetia.qds.util.AppUncaughtExceptionHandler;
import com.mibetia.qds.util.Prefs;
import com.mibetia.qds.util.StringUtils;
import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.util.EMLog;
import com.qw.soul.permission.SoulPermission;

import es.voghdev.pdfviewpager.library.asset.CopyAsset;
import es.voghdev.pdfviewpager.library.asset.CopyAssetThreadImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {

    /**
     * Public and static, so any caller can read or overwrite it; initMobileInfo assigns it when
     * initThirdSdk runs.
     */
    public static String imei;
    private static final String TAG = "AppApplication";

    /**
     * Holds activities added through addActivity and not yet passed to removeActivity; exit and
     * closeMainActivity finish entries from this list without removing them.
     */
    private List<Activity> activityList = new LinkedList<>();
    /**
     * Set in onCreate, so getCtx returns null before the application object is created, and the
     * static isTabletDevice depends on it.
     */
    private static App app;
    /**
     * Filled by initMobileInfo from the package info together with versionCode; both stay null and
     * 0 until initThirdSdk runs, or if that lookup fails.
     */
    private static String versionName;
    public static int versionCode;

    private String token;
    private String accessToken;// 与中台交互值

    /**
     * Only stored and returned here; other code sets and reads it through the accessors.
     */
    private boolean loginEmClient;
    public static boolean isSupportTbs = false;

    private boolean isClearCacheClick = false;//是否可以清楚缓存

    public static App getCtx(){
        return app;
    }

    /**
     * Each name is copied by initSampleAssets from the assets into the cache directory under the
     * same file name.
     */
    public static final String[] localAssets = new String[] {
            "student_android.pdf",
    };

    /**
     * Starts at 0 and is only stored and returned by the accessors below.
     */
    private int checkedMenu = 0;/* 标记首页跳转 */
    // 联系人用户信息
    private Map<String, UserAvatorResp.UserBean> userBeanMap = new HashMap<>();
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getCtx() already works for anything created later in this method.
        app = this;

        // A builder with no detections or penalties yields an empty VM policy, which replaces any
        // policy set earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        initSampleAssets();
    }

    /**
     * Runs in this order: version info, then the notification channel and push registration, then
     * chat, permissions and finally the crash handler. onCreate does not call this method, so none
     * of these are ready until a caller runs it.
     */
    public void initThirdSdk(){
        initMobileInfo(getApplicationContext());
        initPushService(this);
        initEmChat();
        //初始化软件权限
        SoulPermission.init(this);
        initCrashHandle();// 初始化崩溃捕获
    }
    // 崩溃捕获
    private void initCrashHandle() {
        AppUncaughtExceptionHandler.getInstance().init(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so installing MultiDex here lets classes in
        // secondary dex files load before other app code touches them.
        super.attachBaseContext(base);
        //支持多dex
        MultiDex.install(base);
    }
    /**
     * 初始化环信SDK
     */
    private void initEmChat() {
        EMOptions options = new EMOptions();
        // 默认添加好友时，是不需要验证的，改成需要验证
        options.setAcceptInvitationAlways(false);
        //自动上传消息附件
        options.setAutoTransferMessageAttachments(true);
        options.setAutoDownloadThumbnail(true);
        // With auto login off, the SDK does not restore the previous session by itself; a login
        // has to be made explicitly before the session is active.
        options.setAutoLogin(false);/* 禁止自动登录 */
        //获得当前进程的id
        int pid = android.os.Process.myPid();
        //获得当前进程的名字
        String processAppName = getAppName(pid);
        // 如果APP启用了远程的service，此application:onCreate会被调用2次
        // 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
        // 默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process name就立即返回
        if (processAppName == null || !processAppName.equalsIgnoreCase(this.getPackageName())) {
            Log.e(TAG , "enter the service process!");
            //则此application::onCreate 是被service 调用的，直接返回
            return;
        }
        // Profiles are preloaded and hooks installed only when init succeeds; getUserHeadIcon
        // reads conversations from the chat client, so it must come after init.
        if (EaseUI.getInstance().init(this, options)) {
            getUserHeadIcon();
            // The chat UI asks this provider for each username it shows, and each answer is built
            // by getUserInfo.
            EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                @Override
                public EaseUser getUser(String username) {
                    return getUserInfo(username);
                }
            });

            //注册消息事件监听
            registerMessageListener();
        }

    }




    /**
     * The list keeps a reference to each added activity until removeActivity is called for it.
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every registered activity but leaves the list as it is; entries leave it only
     * through removeActivity.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isLoginEmClient() {
        return loginEmClient;
    }

    public void setLoginEmClient(boolean loginEmClient) {
        this.loginEmClient = loginEmClient;
    }

    public int getCheckedMenu() {
        return checkedMenu;
    }

    public void setCheckedMenu(int checkedMenu) {
        this.checkedMenu = checkedMenu;
    }

    public Map<String, UserAvatorResp.UserBean> getUserBeanMap() {
        return userBeanMap;
    }

    public void closeMainActivity() {
        for (Activity activity : activityList) {
            // Only instances of MainActivity1 are finished; other registered activities keep
            // running.
            if (activity instanceof MainActivity1) {
                activity.finish();
            }
        }
    }


    /**
     * 查进程名
     */
    private String getAppName(int pID) {
        String processName = null;
        // Walks the process list from ActivityManager and returns the name of the entry whose pid
        // matches, or null if none matches; initEmChat compares the result with the package name.
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List processes = am.getRunningAppProcesses();
        Iterator iterator = processes.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (iterator.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    /**
     * 检查网络可用性
     *
     * @return false,true
     */
    public boolean isNetworkAvailable() {
        // Returns true as soon as one network reports CONNECTED. For example, with states
        // [DISCONNECTED, CONNECTED, …] it logs entries 0 and 1 and stops. A null service or an
        // empty array gives false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean available = false;
        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        available = true;
                        break;
                    }
                }
            }
        }
        return available;
    }

    /**
     * 根据配置确定当前设备是手机还是平板
     *
     * @param ctx 当前环境
     * @return 是平板返回true;否则返回false
     */
    public boolean isTabletDevice(Context ctx) {
        // Masking screenLayout leaves only the size class; large and xlarge screens pass the
        // comparison, while small and normal ones do not.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTabletDevice() {
        // Same check, but made through the application instance, so it works only after onCreate
        // has set app.
        return (getCtx().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * 获得手机信息
     *
     * @param mContext
     */
    private static void initMobileInfo(Context mContext) {
        // Any exception from the package lookup is printed and leaves versionCode and versionName
        // at their previous values.
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = info.versionCode;
            versionName = info.versionName;
            imei = "" ;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initSampleAssets() {
        CopyAsset copyAsset = new CopyAssetThreadImpl(this, new Handler());

        // Each asset is copied to getCacheDir()/<name>; for example student_android.pdf becomes
        // <cache dir>/student_android.pdf.
        for (String localAsset : App.localAssets) {
            copyAsset.copy(localAsset, new File(getCacheDir(), localAsset).getAbsolutePath());
        }
    }

    private void initPushService(Context context) {
        // The notification channel is created before the push SDK is initialized and registered.
        initNotificationChannel();
        //init
        PushServiceFactory.init(context);
        // The registration result is only logged; a failure here does not stop the rest of
        // initThirdSdk.
        PushServiceFactory.getCloudPushService().register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    private void initNotificationChannel() {
        //Android 8.0及以上需要先创建通知通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            //channelId为“25037033”，channelName为“奇点学院”
            NotificationChannel mNotificationChannel = new NotificationChannel("25037033", "奇点学院", NotificationManager.IMPORTANCE_HIGH);
            mNotificationChannel.setDescription("奇点学院收到一条新通知");
            //是否开启消息的闪灯
            mNotificationChannel.enableLights(true);
            mNotificationChannel.setLightColor(Color.RED);
            //是否开启消息的震动
            mNotificationChannel.enableVibration(true);
            // The platform reads this pattern as alternating off and on durations in milliseconds,
            // starting with a 100 ms pause before the first vibration.
            mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Throws NullPointerException if no notification service was returned.
            Objects.requireNonNull(mNotificationManager).createNotificationChannel(mNotificationChannel);
        }
    }

    public static String getVersionName(){
        return versionName;
    }

    public static String getImei() {
        return imei;
    }

    public boolean isClearCacheClick() {
        return isClearCacheClick;
    }

    public void setClearCacheClick(boolean clearCacheClick) {
        isClearCacheClick = clearCacheClick;
    }

    public void getUserHeadIcon(){
        // Ids of all locally stored conversations are collected through a set, so duplicates are
        // dropped; with no conversations the list is empty and getUserHeadIconByIds sends nothing.
        Set<String> conversationIds = new HashSet<>();
        Map<String, EMConversation> emConversationMap = EMClient.getInstance().chatManager().getAllConversations();
        for (Map.Entry<String, ?> entry : emConversationMap.entrySet()) {
            conversationIds.add(entry.getKey());
        }
        getUserHeadIconByIds(new ArrayList<>(conversationIds));
    }
    /**
     * 注册消息事件监听
     */
    private void registerMessageListener() {
        EMMessageListener messageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // Only senders not yet cached in userBeanMap are requested. For example, messages
                // from a, b and a again, with a already cached, produce a request for [b]. If
                // every sender is cached, the empty list sends nothing.
                Set<String> conversationIds = new HashSet<>();
                Set<String> userIdSet = userBeanMap.keySet();
                for (EMMessage msg : messages) {
                    EMLog.d(TAG, "onMessageReceived id : " + msg.getMsgId());
                    String from = msg.getFrom();
                    if (userIdSet.contains(from)){
                        continue;
                    }
                    conversationIds.add(from);
                }
                getUserHeadIconByIds(new ArrayList<>(conversationIds));
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                EMLog.d(TAG, "onCmdMessageReceived");
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
                EMLog.d(TAG, "onMessageRead");
            }

            @Override
            public void onMessageDelivered(List<EMMessage> message) {
                EMLog.d(TAG, "onMessageDelivered");
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
                EMLog.d(TAG, "onMessageRecalled");
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                EMLog.d(TAG, "onMessageChanged");
            }
        };

        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /**
     * Does nothing without an access token or with an empty list. The method is a Volley POST, with
     * the token in the query string. The id array is stored as a string inside the JSON body, so
     * [a, b] is sent as {"userIdList":"[\"a\",\"b\"]"}.
     */
    private void getUserHeadIconByIds(List<String> list) {
        try {
            final Prefs prefs = Prefs.getPrefs();
            if (StringUtils.isNullOrEmpty(prefs.getAccessToken()) || list.size() == 0) {
                return;
            }
            String url = prefs.getServerUrl() + RequestUrl.USER_HEAD;
            String urlWithToken = url + "?access_token=" + prefs.getAccessToken();

            final Map<String, String> params = new HashMap<>();
            JSONArray jsonArray = new JSONArray(list);
            params.put("userIdList", jsonArray.toString());
            GsonRequest<UserAvatorResp> headNameRequest = new GsonRequest<UserAvatorResp>(Request.Method.POST, urlWithToken,
                    UserAvatorResp.class,
                    new Response.Listener<UserAvatorResp>() {
                        @Override
                        public void onResponse(UserAvatorResp response) {
                            // Only code 0 is handled; any other code, or an empty result, leaves
                            // the cache unchanged.
                            if (response.getCode() == 0) {
                                //请求成功，code==0，解析返回数据
                                String result = response.getResult();
                                if (!StringUtils.isNullOrEmpty(result)) {
                                    //result是String类型的时候
                                    try {
                                        // The result field is itself JSON text holding an array of
                                        // objects. Each object with a userId is turned into a
                                        // UserBean as a whole and cached under that id, replacing
                                        // any older entry. Objects without a userId are skipped.
                                        JSONArray jsonArray = new JSONArray(result);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                            if (jsonObject.has("userId")) {
                                                String userId = jsonObject.optString("userId");
                                                Gson gson = new Gson();
                                                UserAvatorResp.UserBean userBean = gson.fromJson(jsonObject.toString(), UserAvatorResp.UserBean.class);
                                                userBeanMap.put(userId, userBean);
                                            }
                                        }
                                        // Installs the same getUserInfo lookup as initEmChat once
                                        // more, now reading the updated cache.
                                        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                                            @Override
                                            public EaseUser getUser(String username) {
                                                return getUserInfo(username);
                                            }
                                        });
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are only logged and the ids stay uncached, so later messages
                            // from those senders trigger another request.
                            Log.d("app", "onViewInitFinished is " + error.getMessage());
                        }
                    }) {
                @Override
                public String getBodyContentType() {
                    // Declares the body as JSON in the request's params encoding, matching what
                    // getBody writes.
                    return "application/json;charset=" + getParamsEncoding();
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Replaces Volley's form-encoded body with the params map written as JSON;
                    // String.getBytes uses the platform default charset, which is UTF-8 on
                    // Android.
                    Gson gson = new Gson();
                    String json = gson.toJson(params);
                    return json.getBytes();
                }
            };
            // Volley runs the request on its shared queue and, by default, delivers the listener
            // calls on the main thread.
            RequestManager.getInstance(App.this).getQueue().add(headNameRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Description: 获取环信明细姓名
     *
     * @param huanxinName
     * @return com.hyphenate.easeui.domain.EaseUser
     */
    private EaseUser getUserInfo(String huanxinName) {
        Prefs prefs = Prefs.getPrefs();
        // The signed-in user is described from stored preferences (photo and real name), not from
        // the cache.
        if(huanxinName.equals(EMClient.getInstance().getCurrentUser())){
            EaseUser easeUser = new EaseUser(huanxinName);
            easeUser.setAvatar(prefs.getPhoto());
            easeUser.setNickname(prefs.getRealName());
            return easeUser;
        }else {
            // An unknown user gets an EaseUser with only the username. A cached entry adds the
            // real name as nickname, and adds the head icon as avatar only when it is non-empty.
            UserAvatorResp.UserBean userBean = userBeanMap.get(huanxinName);

            EaseUser easeUser = new EaseUser(huanxinName);
            if(userBean != null){
                easeUser.setNickname(userBean.getRealName());
                if (!StringUtils.isNullOrEmpty(userBean.getHeadIcon())){
                    easeUser.setAvatar(userBean.getHeadIcon());
                }
            }
            Log.i("zcb","头像："+easeUser.getAvatar());
            return easeUser;
        }
    }

}
