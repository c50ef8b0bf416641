/*
 * Composes and publishes a post. Each picked file is copied into the cache dir; pictures are also
 * compressed with Luban before they land in medias, which the grid adapter shows. Each label reply
 * replaces the label list through showLabels, which keeps the user's check marks by id. publish
 * uploads the picked files one at a time on a worker thread and collects one URL per file. Only
 * when all uploads succeed does sendPublish post the text, checked labels and URLs from the main
 * thread.
 */
package com.mibetia.qds.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.mibetia.qds.R;
import com.mibetia.qds.adapter.ChooseLabelAdapter;
import com.mibetia.qds.adapter.GridImageAdapter;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.BaseResp;
import com.mibetia.qds.protocol.bean.GroupingUpLabelResp;
import com.mibetia.qds.protocol.bean.StringResultResp;
import com.mibetia.qds.protocol.event.PublishReloadEvent;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.FileUtil;
import com.mibetia.qds.view.CustomToolbar;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 发布成长天地动态：文字、标签、最多 9 张图片或一个视频。文件先逐个上传，再发布。
 */
public class GroupingUpPublishActivity extends BaseActivity {

    /**
     * Lets onActivityResult tell pickMedia's results apart from any other result.
     */
    private static final int REQUEST_PICK = 1;

    private EditText etContent;
    private EditText etLabel;
    /**
     * Shared with imageAdapter through setList, so adding here and then calling
     * notifyDataSetChanged is how new items reach the grid. The first entry decides photo or video
     * mode in publish.
     */
    private final List<LocalMedia> medias = new ArrayList<>();
    /**
     * Also held by labelAdapter. showLabels rebuilds it in place, and deleteCheckedLabel and
     * sendPublish read its check marks.
     */
    private final List<GroupingUpLabelResp.ResultBean> labels = new ArrayList<>();
    private GridImageAdapter imageAdapter;
    private ChooseLabelAdapter labelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouping_up_publish);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("发布动态");
        toolbar.setOnToolbarClickListener(this::finish);
        etContent = findViewById(R.id.et_publish_content);
        etLabel = findViewById(R.id.et_publish_label);

        RecyclerView rvImage = findViewById(R.id.rv_publish_image);
        rvImage.setLayoutManager(new GridLayoutManager(this, 4));
        imageAdapter = new GridImageAdapter(this, this::pickMedia);
        imageAdapter.setList(medias);
        rvImage.setAdapter(imageAdapter);

        RecyclerView rvLabel = findViewById(R.id.rv_publish_label);
        rvLabel.setLayoutManager(new GridLayoutManager(this, 4));
        labelAdapter = new ChooseLabelAdapter(this, labels);
        rvLabel.setAdapter(labelAdapter);

        findViewById(R.id.btn_label_add).setOnClickListener(v -> createLabel());
        findViewById(R.id.btn_label_delete).setOnClickListener(v -> deleteCheckedLabel());
        findViewById(R.id.btn_publish).setOnClickListener(v -> publish());
        // Labels load at once. If this request fails, the list stays empty until a create or
        // delete reply fills it.
        getLabels();
    }

    private String withToken(String path) {
        // The path must not carry a query string of its own, because "?access_token=" is appended
        // directly.
        return prefs.getServerUrl() + path + "?access_token=" + prefs.getAccessToken();
    }

    private void getLabels() {
        queue.add(new GsonRequest<>(Request.Method.GET, withToken(RequestUrl.USER_LABEL_GET + prefs.getUserId()),
                GroupingUpLabelResp.class, this::showLabels, error -> toast("获取标签失败！")));
    }

    private void createLabel() {
        String label = etLabel.getText().toString().trim();
        if (label.isEmpty()) {
            toast("请输入标签");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("label", label);
        queue.add(new GsonRequest<>(Request.Method.POST, withToken(RequestUrl.USER_LABEL_CREATE), GroupingUpLabelResp.class, params, resp -> {
            // The input is cleared only when the reply refreshed the list, so a refused label
            // stays for editing.
            if (showLabels(resp)) {
                etLabel.setText("");
            }
        }, error -> toast("添加标签失败！")));
    }

    /**
     * Deletes the checked labels one after another; each reply is the user's remaining labels.
     */
    private void deleteCheckedLabel() {
        // Each call sends a request for the first checked label only. Its reply keeps the
        // remaining labels checked, so the next call picks the next one. For example, checked A
        // and B take two requests: A's reply drops A and keeps B checked, and B's reply leaves
        // none checked. A failed or refused reply ends the chain with the rest still checked.
        for (GroupingUpLabelResp.ResultBean bean : labels) {
            if (bean.isChecked()) {
                queue.add(new GsonRequest<>(Request.Method.GET, withToken(RequestUrl.USER_LABEL_DELETE + bean.getId()), GroupingUpLabelResp.class, resp -> {
                    if (showLabels(resp)) {
                        deleteCheckedLabel();
                    }
                }, error -> toast("删除标签失败！")));
                return;
            }
        }
    }

    private boolean showLabels(GroupingUpLabelResp resp) {
        if (resp.getCode() != 0) {
            toast(resp.getMessage());
            return false;
        }
        // Check marks are collected by id before the list is cleared, because the reply brings new
        // objects.
        Set<String> checked = new HashSet<>();
        for (GroupingUpLabelResp.ResultBean bean : labels) {
            if (bean.isChecked()) {
                checked.add(bean.getId());
            }
        }
        labels.clear();
        for (GroupingUpLabelResp.ResultBean bean : resp.getResult()) {
            // A label missing from the reply loses its mark with it, and a new label starts
            // unchecked.
            bean.setChecked(checked.contains(bean.getId()));
            labels.add(bean);
        }
        labelAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * A video is published alone: the first pick may be a picture or a video, later ones only pictures.
     */
    private void pickMedia() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        if (medias.isEmpty()) {
            // The limit is reset to 9 whenever the list is empty, since a video pick sets it to 1.
            imageAdapter.setSelectMax(9);
            // A generic type plus EXTRA_MIME_TYPES lets the picker offer both pictures and videos,
            // but only for the first item.
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            // Once anything is picked only pictures are offered, so a video can only be the first
            // item.
            intent.setType("image/*");
        }
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the single uri from getData is used. A cancelled pick or an empty result is
        // ignored.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String type = getContentResolver().getType(uri);
        if (type == null) {
            // When the resolver gives no type, FileUtil guesses it from the uri path.
            type = FileUtil.getMIMEType(new File(uri.getPath()));
        }
        // The picked item is copied into the app's cache, the way PictureSelector keeps a copy on Android Q.
        File file = new File(getCacheDir(), System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        // read returns -1 at the end of the stream, which ends the loop; with a non-empty buffer
        // it never returns 0.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            toast("读取文件失败！");
            return;
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setAndroidQToPath(file.getPath());
        media.setMimeType(type);
        // Videos skip compression and set the limit to 1.
        if (type.startsWith("video")) {
            media.setChooseModel(PictureMimeType.ofVideo());
            imageAdapter.setSelectMax(1);
            addMedia(media);
            return;
        }
        media.setChooseModel(PictureMimeType.ofImage());
        // ignoreBy(100) is Luban's size threshold in KB below which a file is not compressed. The
        // output also goes to the cache dir.
        Luban.with(this).load(file).ignoreBy(100).setTargetDir(getCacheDir().getPath()).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File compressed) {
                media.setCompressed(true);
                media.setCompressPath(compressed.getPath());
                // Items are added from the compress callback, so quick successive picks may enter
                // the grid in the order their compression finishes.
                addMedia(media);
            }

            @Override
            public void onError(Throwable e) {
                // After a compression error the uncompressed copy is still added, with compressed
                // left false, so the upload reads getPath.
                addMedia(media);
            }
        }).launch();
    }

    private void addMedia(LocalMedia media) {
        medias.add(media);
        imageAdapter.notifyDataSetChanged();
    }

    private void publish() {
        String content = etContent.getText().toString().trim();
        // Text alone or media alone is enough; only both empty is refused.
        if (content.isEmpty() && medias.isEmpty()) {
            toast("请输入内容或添加图片");
            return;
        }
        // A snapshot, so picks that land while the uploads run don't change the loop.
        List<LocalMedia> picked = new ArrayList<>(medias);
        // The mode comes from the first item only. This works because pickMedia allows a video
        // only as the first item.
        boolean video = !picked.isEmpty() && picked.get(0).getChooseModel() == PictureMimeType.ofVideo();
        String uploadUrl = withToken(video ? RequestUrl.GROUPING_UPLOAD_VIDEO : RequestUrl.GROUPING_UPLOAD_PHOTO);
        DialogUtils.showProgressDialog(this, "正在发布…");
        // Uploads run off the main thread because OkHttp's execute blocks. The progress dialog
        // stays up through both the uploads and sendPublish.
        new Thread(() -> {
            List<String> urls = new ArrayList<>();
            String error = null;
            try {
                OkHttpClient client = new OkHttpClient();
                for (LocalMedia media : picked) {
                    File file = new File(media.isCompressed() ? media.getCompressPath() : media.getPath());
                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("multiFile", file.getName(), RequestBody.create(MediaType.parse(media.getMimeType()), file))
                            .build();
                    try (Response response = client.newCall(new okhttp3.Request.Builder().url(uploadUrl).post(body).build()).execute()) {
                        // An HTTP error (e.g. 401 for an expired token) is a failed upload, whatever its body says.
                        StringResultResp resp = response.isSuccessful() ? new Gson().fromJson(response.body().string(), StringResultResp.class) : null;
                        if (resp == null || resp.getCode() != 0) {
                            error = resp == null ? "上传失败，请重新尝试！" : resp.getMessage();
                            // The first failed file stops the loop, so nothing is published with a
                            // partial URL list.
                            break;
                        }
                        // URLs are kept in pick order, one per file.
                        urls.add(resp.getResult());
                    }
                }
            } catch (Exception e) {
                error = "上传失败，请重新尝试！";
            }
            // A final copy for the lambda, since error is reassigned inside the loop.
            String message = error;
            runOnUiThread(() -> {
                if (message != null) {
                    DialogUtils.dismissProgressDialog();
                    toast(message);
                } else {
                    // With no media the loop does nothing, and publishing goes on with an empty
                    // URL list.
                    sendPublish(content, video, urls);
                }
            });
        }).start();
    }

    private void sendPublish(String content, boolean video, List<String> urls) {
        List<String> checked = new ArrayList<>();
        for (GroupingUpLabelResp.ResultBean bean : labels) {
            if (bean.isChecked()) {
                checked.add(bean.getLabel());
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // Labels are sent as their texts in a JSON array, not as ids; with none checked this is
        // "[]".
        params.put("labels", new Gson().toJson(checked));
        // A text-only post counts as "0", like a photo post. Two pictures give sourceType "0" and
        // a two-string sourceList in upload order.
        params.put("sourceType", video ? "1" : "0");
        params.put("sourceList", new Gson().toJson(urls));
        queue.add(new GsonRequest<>(Request.Method.POST, withToken(RequestUrl.GROUPING_PUBLISH), BaseResp.class, params, resp -> {
            DialogUtils.dismissProgressDialog();
            if (resp.getCode() == 0) {
                toast("发布成功");
                // Sticky: the feed behind this screen is stopped and hears it when it starts again.
                EventBus.getDefault().postSticky(new PublishReloadEvent(0));
                finish();
            } else {
                toast(resp.getMessage());
            }
        }, error -> {
            DialogUtils.dismissProgressDialog();
            toast("发布失败，请重新尝试！");
        }));
    }
}
