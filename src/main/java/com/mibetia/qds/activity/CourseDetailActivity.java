/*
 * Shows one course's resources as a list and routes each tap. Quizzes open web answer or marking
 * pages, images and videos open viewers, and files go through a storage permission request and the
 * system DownloadManager. The list arrives serialized in the launching intent and is handed to
 * CourseDetailAdapter. onResume refreshes quiz rows by posting their exam ids and writing each
 * returned status and answer record id back into the same beans. A download tap stores the row in
 * curDownloadSourceBean, enqueues the file and records mRequestId. DownloadObserver then
 * re-queries that id on provider changes and offers to open the finished file.
 */
package com.mibetia.qds.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.R;
import com.mibetia.qds.adapter.CourseDetailAdapter;
import com.mibetia.qds.base.App;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.CoursePublishPageListResp;
import com.mibetia.qds.protocol.bean.ExamStatusListResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.FileUtil;
import com.mibetia.qds.util.PermissionCheckUtil;
import com.mibetia.qds.util.Prefs;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CustomToolbar;
import com.mibetia.qds.web.WebChildActivity;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * 课程的详情界面
 */
public class CourseDetailActivity extends BaseActivity {

    /**
     * Intent extra keys the launcher fills: the serialized resource list, the course title and the
     * row type.
     */
    public static final String LIST = "LIST";
    public static final String TITLE = "TITLE";
    public static final String TYPE = "TYPE";
    /**
     * Request code that ties the storage permission request to readFile, showTip and the READ_FILE
     * branch in onRequestPermissionsResult.
     */
    public static final int READ_FILE = 0x11;
    /**
     * Row type values read from the TYPE extra. onCreate maps them to title prefixes (TYPE_A to
     * 课后, TYPE_I to 课中, TYPE_B to 课前), and the adapter receives the same value.
     */
    public static final int TYPE_A = 1;
    public static final int TYPE_I = 0;
    public static final int TYPE_B = -1;

    private DownloadManager mDownloadManager;
    /**
     * Id returned by enqueue for the latest download; queryDownloadStatus filters the provider
     * query by it.
     */
    private long mRequestId;

    /**
     * Completion prompt for the current download; null means it still has to be built.
     */
    private AlertDialog alertDialog;

    /**
     * The Handler is created during construction on the main thread, so onChange and the dialog it
     * may show run on the UI thread.
     */
    private DownloadObserver mDownloadObserver = new DownloadObserver(new Handler());
    /**
     * Rows of this screen, replaced in onCreate by the intent's list. getExamStatusById edits
     * these beans in place and then tells the adapter which positions changed.
     */
    private List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> sourceList = new ArrayList<>();
    private RecyclerView recyclerView;
    private CourseDetailAdapter adapter;
    /**
     * Row whose download was requested last; the permission callbacks and queryDownloadStatus
     * derive the URL and the file name from it.
     */
    private CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean curDownloadSourceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //调起系统的下载服务

        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // The cast only checks for a List; element types are not checked until the beans are read.
        sourceList = (List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>)
                getIntent().getSerializableExtra(LIST);
        String title = getIntent().getStringExtra(TITLE);
        // A missing extra defaults to TYPE_I, so such a screen gets the 课中 prefix.
        final int type = getIntent().getIntExtra(TYPE, TYPE_I);

        // With no rows the activity stays open but never sets a content view, and the adapter
        // stays null. onResume then finds no exam ids in the empty list and sends nothing.
        if (sourceList == null || sourceList.size() == 0) {
            toast("没有数据！");
            return;
        }

        setContentView(R.layout.activity_course_detial);
        CustomToolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        // Unknown type values leave the title as given.
        switch (type) {
            case TYPE_I:
                title = "【课中】" + title;
                break;
            case TYPE_A:
                title = "【课后】" + title;
                break;
            case TYPE_B:
                title = "【课前】" + title;
                break;
            default:
                break;
        }

        toolbar.setTitle(title);

        TextView tv = findViewById(R.id.course_detail_count);
        // The count is shown with the number in the span's colour; for example, 5 rows render
        // 共5份内容.
        String text = "<p>" + "共<span style=\"color:#429fd1;\">" + sourceList.size() + "</span>份内容" + "</p>";
        // The two-argument fromHtml exists from API 24; older systems use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv.setText(Html.fromHtml(text));
        }

        recyclerView = findViewById(R.id.course_detail_rv);
        adapter = new CourseDetailAdapter(this, sourceList);
        adapter.setCourseType(type);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Offsets are in pixels: 2 above and 2 below each row, so adjacent rows sit 4 px
                // apart.
                outRect.set(0, 2, 0, 2);
            }
        });

        adapter.setOnItemCourseDetailClickListener(new CourseDetailAdapter.OnItemCourseDetailClickListener<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>() {
            @Override
            public void onClickOnline(CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean course, int pos) {
                // A row without a file type is treated as a quiz and acts on the status
                // getExamStatusById last wrote. Statuses other than 4, 0, 1 and -1 do nothing.
                if (StringUtils.isNullOrEmpty(course.getFileType())) {
                    int status = course.getStatus();
                    //跳转答题界面
                    switch (status) {
                        case 4://已结束
                            toast("测验已结束！");
                            break;
                        case 0://未开始
                            toast("测验尚未开始！");
                            break;
                        case 1: {//已开始
                            Intent intent = new Intent(CourseDetailActivity.this, WebChildActivity.class);
                            // Opens the marking page for the student's answer record; without a
                            // record id the tap ends with a toast and no screen opens.
                            String url = Prefs.getPrefs().getServerUrl() + "/mooc/paper/marking_pad/" +
                                    course.getAnswerRecordId() + "?type=1";

                            if (StringUtils.isNullOrEmpty(course.getAnswerRecordId())) {
                                toast("未参与答题");
                                return;
                            }
                            intent.putExtra(WebChildActivity.KEY_URL, url);
                            startActivity(intent);

                            break;
                        }
                        case -1: {//未参与
                            //进入作答界面
                            Intent intent = new Intent(CourseDetailActivity.this, WebChildActivity.class);
                            // Opens the answer page for this exam in answering mode, titled with
                            // the row title.
                            String url = Prefs.getPrefs().getServerUrl() + "/mooc/paper/answerpad/" + course.getExamId() + "?type=1&mode=1";
                            intent.putExtra(WebChildActivity.KEY_URL, url);
                            intent.putExtra(WebChildActivity.KEY_TITLE, course.getTitle());
                            startActivity(intent);
                            break;
                        }
                    }
                } else {
                    //点击跳转到播放界面  判断后缀
                    int ext = 0;
                    // Matching is exact and case-sensitive, so for example "JPG" falls to -1 and
                    // the tap opens nothing.
                    switch (course.getFileType()) {
                        case "jpeg":
                            ext = 0;
                            break;
                        case "jpg":
                            ext = 1;
                            break;
                        case "png":
                            ext = 2;
                            break;
                        case "mp4":
                            ext = 3;
                            break;
                        case "avi":
                            ext = 4;
                            break;
                        case "rmvb":
                            ext = 5;
                            break;
                        default:
                            ext = -1;
                            break;
                    }

                    switch (ext) {
                        case 0:
                        case 1:
                        case 2:
                            //图片的地址
                            String photoUrl = "http://static.media.example" + "/" + course.getFileUrl();

                            // Image paths are joined to the static media host with a slash; for
                            // example, a/b.png becomes the host followed by /a/b.png.
                            Intent intent = new Intent(CourseDetailActivity.this, LessonsPhotoActivity.class);
                            intent.putExtra(LessonsPhotoActivity.PHOTO_URL, photoUrl);
                            intent.putExtra(LessonsPhotoActivity.TITLE, course.getTitle());

                            startActivity(intent);
                            break;
                        case 3://mp4
                        case 4://avi
                        case 5://rmvb
                            //视频的地址
                            String videoUrl;
                            // Absolute http or https URLs are used as they are; other paths get
                            // the static media host prefix.
                            if (course.getFileUrl().startsWith("http")) {
                                videoUrl = course.getFileUrl();
                            } else {
                                videoUrl = "http://static.media.example" + "/" + course.getFileUrl();
                            }
                            Intent videoIntent = new Intent(CourseDetailActivity.this, SingleVideoActivity.class);
                            videoIntent.putExtra(SingleVideoActivity.KEY_VIDEO_URL, videoUrl);
                            videoIntent.putExtra(SingleVideoActivity.KEY_VIDEO_TITLE, course.getTitle());
                            // The exam video id goes along with the URL and title for the player
                            // screen.
                            videoIntent.putExtra(SingleVideoActivity.KEY_EXAM_VIDEO_ID, course.getExamVideoId());
                            startActivity(videoIntent);
                            break;
                    }
                }
            }

            @Override
            public void onClickDownload(
                    CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean course, int position) {
                // Saved before asking, because the permission result arrives later in a callback
                // that carries only the request code.
                curDownloadSourceBean = course;
                // PermissionGen answers through readFile or showTip, matched by READ_FILE.
                PermissionGen.needPermission(CourseDetailActivity.this, READ_FILE, PermissionCheckUtil.PERMISSIONS_STORAGE);
            }

            @Override
            public void onClickReport(
                    CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean course, int position) {
                Intent intent = new Intent(CourseDetailActivity.this, WebChildActivity.class);
                // The report is a web page keyed by the exam id, shown in WebChildActivity under
                // the row title.
                String url = "http://h5.portal.example/#/AppWebViewPage?examinationId=" + course.getExamId() +
                        "&nextUrl=StudentOneClassReport";
                intent.putExtra(WebChildActivity.KEY_URL, url);
                intent.putExtra(WebChildActivity.KEY_TITLE, course.getTitle());
                startActivity(intent);
            }
        });


    }

    /**
     * Success callback for READ_FILE. If the file already sits in the public Downloads folder it
     * is opened at once; otherwise a download starts and the observer begins watching the download
     * provider.
     */
    @PermissionSuccess(requestCode = READ_FILE)
    private void readFile() {
        //申请成功，进行相应操作
        if (curDownloadSourceBean == null) {
            return;
        }
        try {
            final String url;
            if (curDownloadSourceBean.getFileUrl() == null) {
                return;
            } else {
                if (curDownloadSourceBean.getFileUrl().startsWith("http")) {
                    url = curDownloadSourceBean.getFileUrl();
                } else {
                    url = "http://static.media.example" + "/" + curDownloadSourceBean.getFileUrl();
                }
            }
            // The file name is the last path segment of fileUrl, so a/b/notes.pdf gives notes.pdf.
            // It must match the name initDownloadFile saves under, or the exists check never finds
            // the file.
            String[] split = curDownloadSourceBean.getFileUrl().split("/");
            final String filename = split[split.length - 1];
            Uri path = Uri.parse(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + filename);
            final File file = new File(path.getPath());
            // An existing copy is opened without downloading again, and the MIME type from
            // FileUtil picks the viewer.
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), FileUtil.getMIMEType(file));
                startActivity(intent);
            } else {
                initDownloadFile(url, filename, curDownloadSourceBean.getTitle());
                // notifyForDescendants is true, so every change under my_downloads, progress
                // updates included, triggers onChange.
                getContentResolver().registerContentObserver(
                        Uri.parse("content://downloads/my_downloads")
                        , true, mDownloadObserver);
            }

        } catch (Exception e) {
            // Any failure, including having no app to view the file, is only printed, and the tap
            // ends quietly.
            e.printStackTrace();
        }
    }

    /**
     * Opens a named file from the public Download folder in a viewer. The MIME type is worked out
     * from fileName as a File, while the data URI is the Download folder path plus fileName.
     */
    public void openAndroidFile(String fileName) {
        Intent intent = new Intent();
        File file = new File(fileName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加读取权限
        intent.setAction(Intent.ACTION_VIEW);
        // 获取文件file的MIME类型
        intent.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory() + "/Download/" + fileName), FileUtil.getMIMEType(file));
        startActivity(intent);
    }

    /**
     * Failure callback for READ_FILE, reached through PermissionGen.
     */
    @PermissionFail(requestCode = READ_FILE)
    private void showTip() {
        //用户授权不通过
        Toast.makeText(App.getCtx(), "您选择了取消授权，您需要到设置中开启权限才能使用哦", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a quiz finished in WebChildActivity shows its
        // new status here. Without the list extra there is nothing to query.
        if (sourceList != null) {
            getExamStatusById();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant is judged by the result count matching PERMISSIONS_STORAGE and the first result
        // being granted. This branch then downloads directly, without readFile's existing-file
        // check, and does not pass the result on to PermissionGen.
        if (requestCode == READ_FILE && grantResults.length == PermissionCheckUtil.PERMISSIONS_STORAGE.length &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED && curDownloadSourceBean != null) {
            // Same URL rule as readFile: absolute http URLs are kept, and other paths get the
            // static host prefix.
            final String url = curDownloadSourceBean.getFileUrl().startsWith("http")
                    ? curDownloadSourceBean.getFileUrl()
                    : "http://static.media.example" + "/" + curDownloadSourceBean.getFileUrl();
            String[] split = curDownloadSourceBean.getFileUrl().split("/");
            final String filename = split[split.length - 1];
            initDownloadFile(url, filename, curDownloadSourceBean.getTitle());
            //注册内容观察者，监听下载状态
            getContentResolver().registerContentObserver(
                    Uri.parse("content://downloads/my_downloads")
                    , true, mDownloadObserver);
        } else if (requestCode == READ_FILE) {
            // A refusal reaches the @PermissionFail tip only through PermissionGen.
            PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops onChange callbacks once the screen is gone, since the inner observer holds this
        // activity.
        if (mDownloadObserver != null) {
            getContentResolver().unregisterContentObserver(mDownloadObserver);
        }
    }

    /**
     * 调起系统下载功能下载该文件
     *
     * @param downloadUrl 文件地址
     * @param fileName    文件名
     * @param title       通知栏标题
     */
    private void initDownloadFile(String downloadUrl, String fileName, String title) {
        // Each call replaces mRequestId, so only the latest download is followed.
        // Its prompt is built anew, so it opens this download's file.
        alertDialog = null;
        // DownloadManager accepts only http or https URIs, which the callers' URL rules provide.
        // The file is saved as Downloads/fileName, the same path readFile and queryDownloadStatus
        // check.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        //保存到公共下载目录
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        //允许媒体扫描
        request.allowScanningByMediaScanner();
        //允许移动网络和WiFi下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //下载过程和下载完成后通知栏有通知消息
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Keeps the download listed in the system Downloads app.
        request.setVisibleInDownloadsUi(true);
        request.setTitle(title);
        //使用系统的下载服务开始下载, 返回一个下载ID
        mRequestId = mDownloadManager.enqueue(request);
    }

    /**
     * 查询课程中每个考试的状态。
     */
    public void getExamStatusById() {
        // Only rows with neither a file type nor a file URL count as quizzes. For such a row, both
        // its exam id and its exam video id are sent when present.
        List<String> examIds = new ArrayList<>();
        for (CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean sourceBean : sourceList) {
            if (StringUtils.isNullOrEmpty(sourceBean.getFileType()) && StringUtils.isNullOrEmpty(sourceBean.getFileUrl())) {
                if (!StringUtils.isNullOrEmpty(sourceBean.getExamId())) {
                    examIds.add(sourceBean.getExamId());
                }

                if (!StringUtils.isNullOrEmpty(sourceBean.getExamVideoId())) {
                    examIds.add(sourceBean.getExamVideoId());
                }
            }
        }
        // With nothing to ask for, as in a course made only of videos, no request is made.
        if (examIds.size() == 0) {
            return;
        }

        // 获取考试状态
        String url = prefs.getServerUrl() + RequestUrl.EXAM_STATUS_LIST;
        // The access token travels as a query parameter, while the ids go in the JSON body.
        url = url + "?access_token=" + prefs.getAccessToken();
        final Map<String, String> params = new HashMap<>();
        // The id list is serialized to a JSON string first and wrapped again by getBody, so ids e1
        // and v2 are sent as {"examIds":"[\"e1\",\"v2\"]"}.
        params.put("examIds", new Gson().toJson(examIds));
        GsonRequest<ExamStatusListResp> request = new GsonRequest<ExamStatusListResp>(
                Request.Method.POST, url, ExamStatusListResp.class, new Response.Listener<ExamStatusListResp>() {
            @Override
            public void onResponse(ExamStatusListResp resp) {
                try {
                    if (resp.getCode() == 0) {//获取成功
                        if (resp.getResult() == null) {
                            return;
                        }
                        List<ExamStatusListResp.ResultBean> statusBeanList = resp.getResult();
                        // Volley delivers responses on the main thread, so the beans and the
                        // adapter are updated there.
                        for (int i = 0; i < sourceList.size(); i++) {
                            CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean sourceListBean = sourceList.get(i);
                            if (StringUtils.isNullOrEmpty(sourceListBean.getFileType()) && StringUtils.isNullOrEmpty(sourceListBean.getFileUrl())) {
                                // Matching uses the exam id and falls back to the exam video id
                                // only when the exam id is empty. For example, an empty examId
                                // with examVideoId v7 takes the status whose id is v7.
                                String examId = sourceListBean.getExamId();
                                if (StringUtils.isNullOrEmpty(examId)) {
                                    examId = sourceListBean.getExamVideoId();
                                }
                                for (ExamStatusListResp.ResultBean statusBean : statusBeanList) {
                                    // With both ids absent no match is tried, and the bean keeps
                                    // its old status.
                                    if (examId == null) {
                                        break;
                                    }
                                    if (examId.equals(statusBean.getId())) {
                                        sourceListBean.setStatus(statusBean.getStatus());
                                        sourceListBean.setAnswerRecordId(statusBean.getAnswerRecordId());
                                        break;
                                    }
                                }
                                // Every quiz row is refreshed, matched or not, with its bean
                                // passed as the change payload.
                                adapter.notifyItemChanged(i, sourceListBean);
                            }
                        }
                    } else {
                        // Non-zero codes show the server message, or the bare code when the
                        // message is empty; for example, code 401 with no message shows "401".
                        if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                            toast(resp.getMessage());
                        } else {
                            toast(resp.getCode() + "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares the body as JSON in the request's params encoding.
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends the params map as JSON instead of Volley's form encoding.
                return new Gson().toJson(params).getBytes();
            }
        };
        queue.add(request);
    }

    //通过query查询下载状态，包括已下载数据和下载状态
    private void queryDownloadStatus() {
        // Only the download with mRequestId is examined, so an earlier download that finishes
        // after a newer one started gets no prompt.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(mRequestId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int sofarBytes = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int totalBytes = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Only success acts; pending, running, paused and failed states end without a
                // prompt.
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {//下载完毕
                    // The name is rebuilt from the current bean, as in readFile, to find the saved
                    // file.
                    String[] split = curDownloadSourceBean.getFileUrl().split("/");
                    final String filename = split[split.length - 1];
                    Uri path = Uri.parse(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + filename);
                    final File file = new File(path.getPath());
                    if (file.exists()) {
                        // Built once per download (initDownloadFile drops the previous one) and
                        // reused while onChange repeats for it.
                        if (alertDialog == null) {
                            alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setTitle("提示");
                            alertDialog.setMessage("文件下载完成，现在就查看吗？");
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setDataAndType(Uri.fromFile(file), FileUtil.getMIMEType(file));
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                        }
                        // The isShowing check keeps a repeated onChange from showing the prompt
                        // again while it is open.
                        if (!alertDialog.isShowing()) {
                            alertDialog.show();
                        }
                    }
                }
            }
        } finally {
            if (c != null) {
                // The cursor is closed on every path, including when getColumnIndexOrThrow throws.
                c.close();
            }
        }
    }

    //监听ContentProvider中的数据改变，主动查询下载状态
    private class DownloadObserver extends ContentObserver {

        private DownloadObserver(Handler handler) {
            super(handler);
        }

        /**
         * The changed Uri is ignored; each change simply re-queries the tracked download.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            queryDownloadStatus();
        }
    }

}
