/*
 * Hosts one web page in an X5WebView created in code, with a toolbar, a progress bar, a failure
 * banner and a JsCallObj bridge exposed to the page. onCreate reads the intent extras and then
 * builds the views and the photo helper. While the activity is started it listens on EventBus for
 * title, close, orientation and photo events. A TakePhotoEvent runs a chain: a choice dialog, a
 * PermissionGen request, an LQRPhotoSelectUtils capture, Luban compression, an OkHttp upload and
 * finally jsCallObj.photographToCurrentAnswerEditor, which passes the uploaded file back to the
 * page.
 */
package com.mibetia.qds.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.JsCallObj;
import com.mibetia.qds.protocol.event.CloseEvent;
import com.mibetia.qds.protocol.event.RequestedOrientationEvent;
import com.mibetia.qds.protocol.event.TakePhotoEvent;
import com.mibetia.qds.protocol.event.TitleEvent;
import com.mibetia.qds.protocol.http.UploadFileUtil;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.FileUtil;
import com.mibetia.qds.util.LQRPhotoSelectUtils;
import com.mibetia.qds.util.NetWorkUtil;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.util.SystemUIVisibilityUtil;
import com.mibetia.qds.view.CustomToolbar;
import com.mibetia.qds.view.X5WebView;

import java.io.File;
import java.io.IOException;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class WebChildActivity extends BaseActivity {

    /**
     * Intent extra keys. onCreate reads the URL, the title, the back-closes flag and the
     * local-file flag, which turns JavaScript off.
     */
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_FINISH = "KEY_FINISH";
    public static final String KEY_LOCAL_FILE = "KEY_LOCAL_FILE";
    public static final String KEY_PDF = "KEY_PDF";

    /**
     * Replaced by shouldOverrideUrlLoading, so refresh reloads the last URL the page navigated to
     * rather than the starting one.
     */
    private String pageUrl;
    /**
     * Becomes null when the intent lacks KEY_TITLE, because getStringExtra returns null for a
     * missing extra.
     */
    private String pageTitle = "";

    private CustomToolbar toolbar;

    private X5WebView webView;

    private LinearLayout llWeb;
    private LinearLayout llFail;

    private ProgressBar progressBar;

    private FrameLayout layout;

    /**
     * Created in initView around the web view and also used on back press and after an upload.
     */
    private JsCallObj jsCallObj;

    // 是否回退关闭
    private boolean isFinish = true;

    /**
     * When true, JavaScript is disabled for the page.
     */
    private boolean localFile = false;

    private LQRPhotoSelectUtils photoSelectUtils;

    /**
     * Photo slot id from the last TakePhotoEvent; it is appended to the upload URL.
     */
    private String index;

    /**
     * Extras are read before initView because initView uses pageTitle, pageUrl and localFile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_child);
        if (getIntent() != null) {
            pageUrl = getIntent().getStringExtra(KEY_URL);
            pageTitle = getIntent().getStringExtra(KEY_TITLE);
            isFinish = getIntent().getBooleanExtra(KEY_FINISH, true);
            localFile = getIntent().getBooleanExtra(KEY_LOCAL_FILE, false);
        }
        initView();
        initPhotoUtil();
    }

    /**
     * When capture or selection finishes, the file is compressed, its dimensions are read, and it
     * is uploaded with the index from the last TakePhotoEvent.
     */
    private void initPhotoUtil() {
        photoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                // 拍照或者图片选择完成回调
                // 调用鲁班压缩算法
                Luban.with(WebChildActivity.this)
                        .load(outputFile)
                        .ignoreBy(100)// 100k以内的不压缩
                        .setTargetDir(FileUtil.getImageFilePath())// 设置压缩后文件存储位置
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                // Returns false for empty paths and for .gif files, so Luban
                                // leaves those files uncompressed.
                                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                            }
                        })
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                DialogUtils.showProgressDialog(WebChildActivity.this, "压缩中…");
                            }

                            @Override
                            public void onSuccess(final File file) {
                                // 输出压缩后的文件大小
                                try {
                                    // Prints the compressed size to stdout; a failure here is only
                                    // logged and the upload still goes ahead.
                                    System.out.print(StringUtils.getPrintSize(StringUtils.getFileSize(file)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Swaps the compression dialog for a plain progress dialog that
                                // stays up for the upload.
                                DialogUtils.dismissProgressDialog();
                                DialogUtils.showProgressDialog(WebChildActivity.this);
                                BitmapFactory.Options option = new BitmapFactory.Options();
                                // Decodes only the image header, so outWidth and outHeight are
                                // filled in without allocating a bitmap; a 1080x1920 image yields
                                // "1080" and "1920".
                                option.inJustDecodeBounds = true;// 只读边,不读内容
                                BitmapFactory.decodeFile(file.getPath(), option);
                                final String width = "" + option.outWidth;
                                final String height = "" + option.outHeight;

                                // 上传文件
                                String uploadUrl = prefs.getServerUrl() + RequestUrl.UPLOAD_FILE + index;
                                UploadFileUtil.uploadFile(file, uploadUrl + "?access_token=" + prefs.getAccessToken(), "multiFile", new Callback() {
                                    // OkHttp calls this off the main thread, which is why the
                                    // toast goes through runOnUiThread.
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        DialogUtils.dismissProgressDialog();
                                        runOnUiThread(() -> toast("上传失败，请重新尝试！"));
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        DialogUtils.dismissProgressDialog();
                                        // Only HTTP 200 is parsed. It expects result.index and
                                        // result.url, and when either is missing nothing happens
                                        // and no toast is shown.
                                        if (response.code() == 200) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response.body().string());
                                                if (jsonObject.has("result")) {
                                                    JSONObject result = (JSONObject) jsonObject.get("result");
                                                    if (result.has("index") && result.has("url")) {
                                                        String fileIndex = result.optString("index");
                                                        String fileUrl = result.optString("url");
                                                        // Passes the server file index, URL and the measured
                                                        // width and height to the page.
                                                        if (jsCallObj != null)
                                                            jsCallObj.photographToCurrentAnswerEditor(fileIndex, fileUrl, width, height);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                runOnUiThread(() -> toast("上传失败，请重新尝试！"));
                                            }
                                        } else {
                                            // Non-200 responses are closed without reading the
                                            // body.
                                            response.close();
                                            runOnUiThread(() -> toast("上传失败，请重新尝试！"));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Luban reports compression failure here; the progress dialog from
                                // onStart is then dismissed.
                                toast("压缩失败");
                                DialogUtils.dismissProgressDialog();
                            }
                        }).launch();

            }
        }, false);
    }

    // 拍照
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        // PermissionGen invokes this once the permissions requested with code 10001 are granted.
        photoSelectUtils.takePhoto();
    }

    // 从相册选择图片
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        // Invoked for code 10002 after the storage permissions are granted.
        photoSelectUtils.selectPhoto();
    }

    // 拍照权限被拒绝
    @PermissionFail(requestCode = 10001)
    private void showTakePhotoDeniedTip() {
        Toast.makeText(getApplicationContext(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    // 打开相册权限被拒绝
    @PermissionFail(requestCode = 10002)
    private void showSelectPhotoDeniedTip() {
        Toast.makeText(getApplicationContext(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results to PermissionGen so it can invoke the matching @PermissionSuccess or
        // @PermissionFail method.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the photo helper pick up camera or gallery results, which leads to onFinish in
        // initPhotoUtil.
        photoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * 初始化webView相关
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void initView() {

        // Toolbar's left button goes through onBackPressed, so it also saves the answer.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                onBackPressed();
            }
        });

        llWeb = findViewById(R.id.layout_web_child);
        llFail = findViewById(R.id.layout_page_failed_banner_detail);
        layout = findViewById(R.id.child_content);

        progressBar = findViewById(R.id.web_progress);

        toolbar.setTitle(pageTitle);

        // 创建webView
        webView = new X5WebView(getApplicationContext(), null);
        layout.addView(webView);
        jsCallObj = new JsCallObj(webView);

        // JavaScript is off only for local files, while file access is denied for every page.
        if (localFile)
            webView.getSettings().setJavaScriptEnabled(false);

        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Exposes jsCallObj to page scripts under JsCallObj.JS_OBJ_NAME.
        webView.addJavascriptInterface(jsCallObj, JsCallObj.JS_OBJ_NAME);

        webView.setWebChromeClient(new MyWebChromeClient(WebChildActivity.this, progressBar) {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // super runs first so the fullscreen container is attached before the system UI is
                // hidden.
                super.onShowCustomView(view, callback);
                // 隐藏系统的头部导航栏
                SystemUIVisibilityUtil.hideSystemUI(getWindow().getDecorView());
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // 显示系统的头部导航栏
                SystemUIVisibilityUtil.showSystemUI(getWindow().getDecorView());
            }
        });

        webView.setWebViewClient(new MyWebViewClient(pageUrl, progressBar) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Records every navigated URL so refresh reloads it.
                WebChildActivity.this.pageUrl = url;
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page load hides the failure banner; onReceivedError shows it again.
                llWeb.setVisibility(View.VISIBLE);
                llFail.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(view, webResourceRequest, webResourceError);
                llWeb.setVisibility(View.GONE);
                llFail.setVisibility(View.VISIBLE);
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Both branches route BACK through onBackPressed and consume the key. When
                // isFinish is false and there is no history, the key is left unconsumed for normal
                // dispatch.
                if (isFinish && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    onBackPressed();
                    return true;
                } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
        // 加载网页
        if (NetWorkUtil.netWorkConnection(WebChildActivity.this)) {
            webView.loadUrl(pageUrl);
        } else {
            llWeb.setVisibility(View.GONE);
            llFail.setVisibility(View.VISIBLE);
            Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It reloads pageUrl only when the network is
     * connected.
     */
    public void refresh(View view) {
        if (NetWorkUtil.netWorkConnection(WebChildActivity.this)) {
            llFail.setVisibility(View.GONE);
            llWeb.setVisibility(View.VISIBLE);
            webView.loadUrl(pageUrl);
        } else {
            Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events are delivered only while
        // the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers pauses JavaScript timers for all WebViews in the process, and onResume
        // resumes them.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the bridge and child views before destroy so the page can no longer reach
        // jsCallObj.
        webView.removeJavascriptInterface(JsCallObj.JS_OBJ_NAME);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // The answer is saved on every back press, before any navigation or finish.
        if (null != jsCallObj)
            jsCallObj.temporarySaveAnswer();
        // With isFinish true, back always closes. Otherwise it walks the web history first and
        // closes only when there is none.
        if (isFinish) {
            finish();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitleEvent(TitleEvent titleEvent) {
        // Events with a null title are ignored.
        if (toolbar != null && titleEvent.getTitle() != null) {
            toolbar.setTitle(titleEvent.getTitle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(CloseEvent closeEvent) {
        if (closeEvent.getClose()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestedOrientationEvent(RequestedOrientationEvent requestedOrientationEvent) {
        // Orientation 0 means landscape and 1 means portrait; any other value leaves the
        // orientation unchanged.
        if (requestedOrientationEvent.getOrientation() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (requestedOrientationEvent.getOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTakePhotoEvent(TakePhotoEvent takePhotoEvent) {
        // The index is stored before the dialog so the later upload uses it.
        index = takePhotoEvent.getPhotoIndex();
        showChooseModelDialog(this);
    }

    private void showChooseModelDialog(final Context context) {
        final CharSequence[] items = {"拍照", "从相册选一张", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Items are matched by label. "拍照" asks for storage and camera permissions with
                // code 10001, "从相册选一张" asks for storage only with code 10002, and the codes select
                // takePhoto or selectPhoto.
                if (items[which].equals("拍照")) {
                    PermissionGen.with(WebChildActivity.this)
                            .addRequestCode(10001)
                            .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            .request();

                } else if (items[which].equals("从相册选一张")) {
                    PermissionGen.needPermission(WebChildActivity.this, 10002, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});

                } else if (items[which].equals("取消")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

}
