package com.mibetia.qds.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.AboutUsActivity1;
import com.mibetia.qds.activity.BindPhoneActivity;
import com.mibetia.qds.activity.CallbackActivity;
import com.mibetia.qds.activity.ChangePwdActivity;
import com.mibetia.qds.activity.LocalPDFActivity;
import com.mibetia.qds.activity.LoginActivity;
import com.mibetia.qds.activity.MessageActivity;
import com.mibetia.qds.activity.PersonalMessageActivity;
import com.mibetia.qds.activity.ResetPhoneActivity;
import com.mibetia.qds.adapter.RankRankingAdapter;
import com.mibetia.qds.base.App;
import com.mibetia.qds.base.BaseFragment;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.AptitudeRankingResp;
import com.mibetia.qds.protocol.bean.BaseResp;
import com.mibetia.qds.protocol.bean.CheckVersionResp;
import com.mibetia.qds.protocol.bean.MessageCountResp;
import com.mibetia.qds.protocol.bean.RevokeOauth2TokenResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.protocol.http.UpdateManager;
import com.mibetia.qds.util.Base64Util;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.ImageUtil;
import com.mibetia.qds.util.LQRPhotoSelectUtils;
import com.mibetia.qds.util.PermissionCheckUtil;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CircleImageView;
import com.mibetia.qds.web.WebChildActivity;
import com.mibetia.qds.web.WebViewSetting;
import com.hyphenate.chat.EMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Profile tab: shows the user's name, avatar and phone, an unread-message badge and the cache
 * size, and opens the account, help, update and logout actions. Taps on the rows all go through
 * onClick, switched on view id.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout llMsg;
    private ImageView imgMsg;
    private CircleImageView cImgPhoto;
    private TextView msgToast;
    private TextView tvName;
    private LinearLayout llPersonal;
    private LinearLayout llPassword;
    private LinearLayout llRecharge;
    private LinearLayout llCallback;
    private LinearLayout llCache;
    private LinearLayout llAbout;
    private LinearLayout llHelp;
    private LinearLayout llManual;
    private LinearLayout llUpdate;
    private TextView tvCacheSize;
    private TextView tvVersion;
    private TextView tvLoginOut;
    private ImageView imgRankType;
    private LinearLayout llRank;
    private TextView tvRankName;
    private TextView tvGrade;
    private TextView tvGradeExperience;
    private ProgressBar pbGrade;
    private TextView tvClassroom;
    private TextView tvRankCity;
    private ProgressBar pbRank;
    private TextView tvRankDetail;
    private TextView tvBindPhone;
    private LinearLayout llRankDetail;
    private LinearLayout llPrize;
    private LinearLayout llMedal;
    private LinearLayout llBind;
    private LQRPhotoSelectUtils photoSelectUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it already exists when the permission callbacks and
        // onActivityResult reach it. Its onFinish gets the photo taken or picked and runs
        // compress, scale, base64, upload, then save.
        photoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {

                Luban.with(getContext())
                        .load(outputFile)
                        .ignoreBy(20)
                        .setTargetDir(getPath())//缓存压缩图片路径
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                // Only non-empty paths that do not end in .gif, in any letter
                                // case, are compressed.
                                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                            }
                        })
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                DialogUtils.showProgressDialog(getContext(), "压缩中…");
                            }

                            @Override
                            public void onSuccess(File file) {
                                // The progress dialog only changes its text here. It is closed by
                                // the upload or save callbacks, or by onError.
                                DialogUtils.showProgressDialog(getContext(), "压缩完成");
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                // The bitmap is scaled to 300 by 480 before encoding, which keeps
                                // the base64 body sent to the server small.
                                bitmap = ImageUtil.scalingBitmapByMatrix(bitmap, 300, 480);
                                try {
                                    // These only print sizes. A failure is caught so that the
                                    // upload below still runs.
                                    System.out.print(StringUtils.getPrintSize(bitmap.getByteCount()));
                                    System.out.print(StringUtils.getPrintSize(StringUtils.getFileSize(file)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                uploadPhoto(Base64Util.bitmapToBase64(bitmap));
                            }

                            @Override
                            public void onError(Throwable e) {
                                toast("压缩失败");
                                DialogUtils.dismissProgressDialog();
                            }
                        }).launch();    //启动压缩
            }
        }, false);
    }


    //路径
    private String getPath() {
        // Directory for compressed images, with a trailing slash. The result of mkdirs is ignored,
        // so a folder that already exists is fine.
        String path = Environment.getExternalStorageDirectory() + "/qds/image/";
        File file = new File(path);
        file.mkdirs();
        return path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, null);
        llMsg = view.findViewById(R.id.me_msg_ll);
        imgMsg = view.findViewById(R.id.me_message);
        cImgPhoto = view.findViewById(R.id.me_head_photo);
        msgToast = view.findViewById(R.id.me_message_toast);
        tvName = view.findViewById(R.id.me_name);
        llPersonal = view.findViewById(R.id.me_personal);
        llPassword = view.findViewById(R.id.me_password);
        llRecharge = view.findViewById(R.id.me_recharge);
        llCallback = view.findViewById(R.id.me_callback);
        llCache = view.findViewById(R.id.me_cache);
        llAbout = view.findViewById(R.id.me_about);
        llHelp = view.findViewById(R.id.me_help);
        llManual = view.findViewById(R.id.me_manual);
        llUpdate = view.findViewById(R.id.me_update);
        tvCacheSize = view.findViewById(R.id.me_cache_size);
        tvVersion = view.findViewById(R.id.me_version);
        tvLoginOut = view.findViewById(R.id.me_login_out);
        imgRankType = view.findViewById(R.id.me_rank_type);
        llRank = view.findViewById(R.id.me_stars_ll);
        tvRankName = view.findViewById(R.id.me_rank_name);
        tvGrade = view.findViewById(R.id.me_grade);
        tvGradeExperience = view.findViewById(R.id.me_grade_experience);
        pbGrade = view.findViewById(R.id.me_grade_experience_pb);
        tvClassroom = view.findViewById(R.id.me_classroom);
        tvRankCity = view.findViewById(R.id.me_rank_city);
        pbRank = view.findViewById(R.id.me_rank_city_pb);
        tvRankDetail = view.findViewById(R.id.me_rank_detail);
        tvBindPhone = view.findViewById(R.id.me_bind_phone_number);
        llRankDetail = view.findViewById(R.id.me_rank_detail_ll);
        llPrize = view.findViewById(R.id.me_prize);
        llMedal = view.findViewById(R.id.me_medal);
        llBind = view.findViewById(R.id.me_bind_phone);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cImgPhoto.setOnClickListener(this);
        llMsg.setOnClickListener(this);
        llPersonal.setOnClickListener(this);
        llPassword.setOnClickListener(this);
        llRecharge.setOnClickListener(this);
        llCallback.setOnClickListener(this);
        llCache.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llHelp.setOnClickListener(this);
        llManual.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        tvLoginOut.setOnClickListener(this);
        llRankDetail.setOnClickListener(this);
        llPrize.setOnClickListener(this);
        llMedal.setOnClickListener(this);
        llBind.setOnClickListener(this);

        // Filled once here. Later updates come from onMeFragmentShow and from the clear-cache
        // dialog.
        tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
        tvVersion.setText(App.getVersionName());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the badge is refreshed after coming back from the message
        // screen.
        checkHasUnReadMsg();
        //头像
        if (!StringUtils.isNullOrEmpty(prefs.getPhoto()))
            Glide.with(this).load(prefs.getPhoto()).into(cImgPhoto);
        //姓名
        tvName.setText(prefs.getRealName());

        // A bound phone is shown masked. An unbound one is shown masked with a red "unbound" note,
        // or as plain "未绑定" if no 11-digit number is stored.
        if(prefs.isValidPhone()){
            if (!StringUtils.isNullOrEmpty(prefs.getPhone()) && prefs.getPhone().length() == 11) {
                StringBuilder phone = new StringBuilder(prefs.getPhone());
                // The middle four digits are masked, e.g. 13812345678 becomes 138****5678. Numbers
                // that are not exactly 11 characters leave the old text in place.
                tvBindPhone.setText(phone.replace(3, 7, "****").toString());
            }
        }else {
            if (!StringUtils.isNullOrEmpty(prefs.getPhone()) && prefs.getPhone().length() == 11) {
                StringBuilder builder = new StringBuilder(prefs.getPhone());
                builder.replace(3, 7, "****");
                builder.append("<font color=\"#FF4500\">（未绑定）</font>");
                // Html.fromHtml is needed so the font tag shows as colour and not as literal text.
                tvBindPhone.setText(Html.fromHtml(builder.toString()));
            }else{
                tvBindPhone.setText("未绑定");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * PermissionGen calls this by request code. 10001 must match the code used for the camera
     * choice in showChooseModelDialog.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        photoSelectUtils.takePhoto();
    }

    /**
     * Request code 10002 must match the gallery choice in showChooseModelDialog.
     */
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        photoSelectUtils.selectPhoto();
    }

    @PermissionFail(requestCode = 10001)
    private void showTakePhotoDeniedTip() {
        Toast.makeText(getContext().getApplicationContext(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    @PermissionFail(requestCode = 10002)
    private void showSelectPhotoDeniedTip() {
        Toast.makeText(getContext().getApplicationContext(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the answer to PermissionGen, which calls the annotated method for the request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Counts this user's messages with status=0. The user id and access token go in the URL.
     */
    private void checkHasUnReadMsg() {
        String url = prefs.getServerUrl() + RequestUrl.USER_MESSAGE_COUNT;
        url += prefs.getUserId();
        url += "?access_token=" + prefs.getAccessToken();
        url += "&status=0";
        // Shown on each call and closed in both the success and error listeners.
        DialogUtils.showProgressDialog(getContext());
        GsonRequest<MessageCountResp> request = new GsonRequest<>(Request.Method.GET, url, MessageCountResp.class, new Response.Listener<MessageCountResp>() {
            @Override
            public void onResponse(MessageCountResp response) {
                DialogUtils.dismissProgressDialog();
                // Zero hides the badge. Counts below 100 are shown as the number, and 100 or more
                // as "99+", e.g. 42 gives "42" and 150 gives "99+".
                if (response.getResult() == 0) {
                    msgToast.setVisibility(View.GONE);
                } else {
                    String result;
                    if (response.getResult() < 100) {
                        result = String.valueOf(response.getResult());
                    } else {
                        result = "99+";
                    }
                    msgToast.setVisibility(View.VISIBLE);
                    msgToast.setText(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
            }
        });
        queue.add(request);
    }

    /**
     * Refreshes the cache size when the tab is shown. It may be called before onCreateView has set
     * the views, hence the null check. Errors from reading the size are swallowed.
     */
    public void onMeFragmentShow() {
        if (tvCacheSize == null)
            return;
        try {
            tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.me_msg_ll:
                //跳转到消息界面
                intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.me_personal:
                //个人信息
                intent = new Intent(getContext(), PersonalMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.me_password:
                //修改密码
                intent = new Intent(getActivity(), ChangePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.me_callback:
                //意见反馈
                intent = new Intent(getActivity(), CallbackActivity.class);
                startActivity(intent);
                break;
            case R.id.me_cache:
                // Clearing is only done after the user confirms, because it also removes chat
                // history.
                AlertDialog.Builder cleanDialog = new AlertDialog.Builder(getActivity());
                cleanDialog.setTitle("提示");
                cleanDialog.setMessage("确定清理软件缓存吗?注意，清理缓存同时也会清除您的聊天记录。");
                cleanDialog.setNegativeButton(R.string.cancel, null);
                cleanDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebViewSetting.clearCache(getContext());
                        tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
                        // Records on the app object that the cache has been cleared.
                        App.getCtx().setClearCacheClick(true);
                    }
                }).show();
                break;
            case R.id.me_about:
                //关于我们
                intent = new Intent(getActivity(), AboutUsActivity1.class);
                startActivity(intent);
                break;
            case R.id.me_help:
                //帮助中心
                intent = new Intent(getActivity(), WebChildActivity.class);
                // The help page is opened with KEY_LOCAL_FILE set to true and KEY_FINISH set to
                // false.
                intent.putExtra(WebChildActivity.KEY_URL, prefs.getServerUrl() + "/mooc/helps/index");
                intent.putExtra(WebChildActivity.KEY_TITLE, "帮助中心");
                intent.putExtra(WebChildActivity.KEY_LOCAL_FILE,true);
                intent.putExtra(WebChildActivity.KEY_FINISH, false);
                startActivity(intent);
                break;
            case R.id.me_manual:
                //产品手册
                intent = new Intent(getActivity(), LocalPDFActivity.class);
                // The manual is the first entry of App.localAssets.
                intent.putExtra(LocalPDFActivity.KEY_FILE_NAME, App.localAssets[0]);
                intent.putExtra(LocalPDFActivity.KEY_TITLE, "产品手册");
                startActivity(intent);
                break;
            case R.id.me_update:
                //检查更新
                getLastVersion();
                break;
            case R.id.me_login_out:
                //退出登录
                revokeOauth2Token();
                if (App.getCtx().isLoginEmClient())
                    EMClient.getInstance().logout(true);
                break;
            case R.id.me_head_photo:
                //修改头像
                showChooseModelDialog(getContext());
                break;
            case R.id.me_medal:
                //勋章特权说明
                intent = new Intent(getActivity(), WebChildActivity.class);
                intent.putExtra(WebChildActivity.KEY_URL, prefs.getServerUrl() + "/mooc/html/user.html#/info/myAptitude");
                intent.putExtra(WebChildActivity.KEY_TITLE, "勋章特权说明");
                intent.putExtra(WebChildActivity.KEY_FINISH, false);
                startActivity(intent);
                break;
            case R.id.me_prize:
                //我的奖章
                intent = new Intent(getActivity(), WebChildActivity.class);
                intent.putExtra(WebChildActivity.KEY_URL, prefs.getServerUrl() + "/mooc/html/user.html#/info/myPrize");
                intent.putExtra(WebChildActivity.KEY_TITLE, "我的奖章");
                intent.putExtra(WebChildActivity.KEY_FINISH, false);
                startActivity(intent);
                break;
            case R.id.me_bind_phone:
                if(prefs.isValidPhone()){
                    intent = new Intent(getActivity(), ResetPhoneActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(getActivity(), BindPhoneActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Shows the avatar source choice. Camera asks for the camera plus storage permissions, and the
     * gallery asks for storage only. The answers arrive in the annotated methods under request
     * codes 10001 and 10002.
     */
    private void showChooseModelDialog(Context context) {
        final CharSequence[] items = {"拍照", "从相册选一张", "取消"};

        AlertDialog.Builder listDialog = new AlertDialog.Builder(context);
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choices are matched by their label text, so a changed label must also be changed
                // in these comparisons.
                if (items[which].equals("拍照")) {
                    PermissionGen.with(MeFragment.this)
                            .addRequestCode(10001)
                            .permissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA)
                            .request();
                } else if (items[which].equals("从相册选一张")) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionGen.needPermission(MeFragment.this, 10002, permissions);
                } else if (items[which].equals("取消")) {
                    dialog.dismiss();
                }
            }
        });
        listDialog.show();
    }

    /**
     * Revokes the OAuth2 access token on the server, then clears login state, closes the main
     * activity and opens the login screen.
     */
    private void revokeOauth2Token() {
        final long startTime = System.currentTimeMillis();
        DialogUtils.showProgressDialog(getContext());
        GsonRequest<RevokeOauth2TokenResp> request = new GsonRequest<>(
                Request.Method.DELETE,
                prefs.getDefaultOauth2Url() + RequestUrl.OAUTH_TOKEN_REVOKE + prefs.getAccessToken(),
                RevokeOauth2TokenResp.class,
                new Response.Listener<RevokeOauth2TokenResp>() {
                    @Override
                    public void onResponse(RevokeOauth2TokenResp response) {
                        // Logs how long the revoke took, in milliseconds.
                        Log.d("Oauth2", System.currentTimeMillis() - startTime + "");
                        DialogUtils.dismissProgressDialog();
                        prefs.setUserStateLogout();
                        App.getCtx().closeMainActivity();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtils.dismissProgressDialog();
                        // Evaluated left to right, so the two longs are added before the string is
                        // joined, e.g. 1200 ms elapsed plus 300 ms network time logs "1500".
                        Log.d("Oauth2-->Error", System.currentTimeMillis() - startTime + error.getNetworkTimeMs() + "");
                        // Any failure, including a 401 for a token that is already dead and no
                        // response at all, still logs the user out locally.
                        prefs.setUserStateLogout();
                        App.getCtx().closeMainActivity();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
        );
        queue.add(request);
    }

    /**
     * Shows city, area and school rankings in one dialog. The adapter holds a single list that
     * each tab clears, refills and re-notifies, with the city tab's data shown first. A null
     * result only shows a toast, and any exception is caught so no dialog opens.
     */
    private void showRankRankingDialog(final AptitudeRankingResp.DataBean.ResultBean result) {
        try {
            if (result == null) {
                toast("暂未获取到排行榜数据");
                return;
            }
            final Dialog dialog = new Dialog(getContext(), R.style.ActivityDialogStyle);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_rank_ranking, null);
            final TextView tvCity = view.findViewById(R.id.me_rank_ranking_city);
            final TextView tvArea = view.findViewById(R.id.me_rank_ranking_area);
            final TextView tvSchool = view.findViewById(R.id.me_rank_ranking_school);
            ImageView closeButton = view.findViewById(R.id.me_rank_ranking_close);
            RecyclerView rankRecyclerView = view.findViewById(R.id.me_rank_ranking_rv);
            rankRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Adds 5 px above and below each row.
                    outRect.set(0, 5, 0, 5);
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rankRecyclerView.setLayoutManager(layoutManager);
            // raw list: city, area and school rankings are swapped into the same adapter list
            final List rankingBeanList = new ArrayList<>(result.getCityRanking());
            final RankRankingAdapter adapter = new RankRankingAdapter(getContext(), rankingBeanList);
            rankRecyclerView.setItemAnimator(new DefaultItemAnimator());
            rankRecyclerView.setAdapter(adapter);

            tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rankingBeanList.clear();
                    rankingBeanList.addAll(result.getCityRanking());
                    adapter.notifyDataSetChanged();
                    // The selected tab gets the blue background and white text, and the other two
                    // get gray with tv_52 text.
                    tvCity.setBackgroundResource(R.drawable.check_blue);
                    tvArea.setBackgroundResource(R.drawable.check_gray);
                    tvSchool.setBackgroundResource(R.drawable.check_gray);
                    tvCity.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    tvArea.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
                    tvSchool.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
                }
            });
            tvArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rankingBeanList.clear();
                    rankingBeanList.addAll(result.getAreaRanking());
                    adapter.notifyDataSetChanged();
                    tvArea.setBackgroundResource(R.drawable.check_blue);
                    tvCity.setBackgroundResource(R.drawable.check_gray);
                    tvSchool.setBackgroundResource(R.drawable.check_gray);
                    tvArea.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    tvCity.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
                    tvSchool.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
                }
            });
            tvSchool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rankingBeanList.clear();
                    rankingBeanList.addAll(result.getSchoolRanking());
                    adapter.notifyDataSetChanged();
                    tvCity.setBackgroundResource(R.drawable.check_gray);
                    tvArea.setBackgroundResource(R.drawable.check_gray);
                    tvSchool.setBackgroundResource(R.drawable.check_blue);
                    tvCity.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
                    tvArea.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
                    tvSchool.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the latest version and compares its number with App.versionCode.
     */
    private void getLastVersion() {
        DialogUtils.showProgressDialog(getContext(), "正在检查最新版本，请稍后...");
        Map<String, String> params = new HashMap<>();
        params.put("token", prefs.getAppToken());
        params.put("userName", prefs.getUserName());
        params.put("access_token", prefs.getAccessToken());
        GsonRequest<CheckVersionResp> request = new GsonRequest<>(Request.Method.POST, prefs.getServerUrl() + RequestUrl.GET_LAST, CheckVersionResp.class, params, new Response.Listener<CheckVersionResp>() {
            @Override
            public void onResponse(CheckVersionResp response) {
                DialogUtils.dismissProgressDialog();
                try {
                    if (response.getCode() == 0) {
                        final CheckVersionResp.ResultBean resultBean = response.getResult();
                        if (resultBean != null) {
                            // An update is offered only when the server number is strictly
                            // greater. An equal or lower number shows the "already latest" toast.
                            if (App.versionCode < resultBean.getNumber()) {
                                // These statics are set before the URL check, so they change even
                                // when the dialog is not shown.
                                PermissionCheckUtil.downloadUrl = resultBean.getUrl();
                                PermissionCheckUtil.isForce = resultBean.isForce();
                                final String downloadUrl = resultBean.getUrl();
                                // With an empty URL nothing is shown and no toast appears.
                                if (StringUtils.isNullOrEmpty(downloadUrl))
                                    return;
                                AlertDialog.Builder builder = new AlertDialog.Builder(MeFragment.this.getActivity());
                                builder.setTitle("升级提示");
                                builder.setMessage(resultBean.getContent());
                                // A forced update cannot be dismissed. Its only other button exits
                                // the app.
                                if (resultBean.isForce()) {
                                    builder.setCancelable(false);
                                    builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            App.getCtx().exit();
                                        }
                                    });
                                } else {
                                    builder.setCancelable(true);
                                    builder.setNegativeButton(R.string.cancel, null);
                                }
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // With storage access the download starts here.
                                        // Otherwise it is asked for, and the host's
                                        // onRequestPermissionsResult starts the download from the
                                        // static copies stored above once granted.
                                        if (PermissionCheckUtil.verifyStoragePermissions(getActivity())) {
                                            UpdateManager updateManager = new UpdateManager(getActivity(), downloadUrl);
                                            updateManager.showDownloadDialog(resultBean.isForce());
                                        }
                                    }
                                }).show();
                            } else
                                toast("当前已是最新版本!");
                        }
                    } else if (response.getMessage() != null)
                        toast(response.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
            }
        });
        queue.add(request);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes camera and gallery results to photoSelectUtils so that onFinish is reached.
        photoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * First step of the avatar change: sends the base64 image and gets back a string in result
     * that is then saved as headIcon. A blank result or an error puts back the default avatar.
     */
    private void uploadPhoto(String base64) {
        DialogUtils.showProgressDialog(getContext(), "上传中，请稍后...");
        Map<String, String> params = new HashMap<>();
        params.put("base", base64);
        params.put("access_token", prefs.getAccessToken());
        GsonRequest<IconResp> request = new GsonRequest<>(Request.Method.POST, prefs.getServerUrl() + RequestUrl.UPLOAD_HEAD, IconResp.class, params, new Response.Listener<IconResp>() {
            @Override
            public void onResponse(IconResp response) {
                DialogUtils.dismissProgressDialog();
                if (!StringUtils.isNullOrEmpty(response.getResult())) {
                    saveIcon(response.getResult());
                } else {
                    toast("保存失败，请重试!");
                    MeFragment.this.cImgPhoto.setImageResource(R.drawable.ic_head);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                MeFragment.this.cImgPhoto.setImageResource(R.drawable.ic_head);
            }
        });
        queue.add(request);
    }

    /**
     * Second step: stores headIcon on the user. prefs and the shown avatar change only when the
     * code is 0. Otherwise the default avatar is shown.
     */
    private void saveIcon(final String headIcon) {
        DialogUtils.showProgressDialog(getContext(), "正在保存，请稍后...");
        Map<String, String> params = new HashMap<>();
        params.put("headIcon", headIcon);
        params.put("token", prefs.getAppToken());
        params.put("userName", prefs.getUserName());
        params.put("access_token", prefs.getAccessToken());
        GsonRequest<BaseResp> request = new GsonRequest<>(Request.Method.POST, prefs.getServerUrl() + RequestUrl.SAVE_ICON, BaseResp.class, params, new Response.Listener<BaseResp>() {
            @Override
            public void onResponse(BaseResp response) {
                DialogUtils.dismissProgressDialog();
                if (response.getCode() == 0) {
                    //成功
                    prefs.setPhoto(headIcon);
                    Glide.with(getContext()).load(prefs.getPhoto()).into(cImgPhoto);
                    toast("保存成功！");
                } else {
                    MeFragment.this.cImgPhoto.setImageResource(R.drawable.ic_head);
                    if (response.getMessage() != null)
                        toast(response.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MeFragment.this.cImgPhoto.setImageResource(R.drawable.ic_head);
                DialogUtils.dismissProgressDialog();
            }
        });
        queue.add(request);
    }

    /**
     * Reply of the base64 upload. result is the string later sent as headIcon.
     */
    private class IconResp extends BaseResp {
        private String result;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
