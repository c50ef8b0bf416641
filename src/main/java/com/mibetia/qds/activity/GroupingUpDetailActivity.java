/*
 * Shows one post from the intent as a one-item list in GroupingUpAdapter. Tapping a picture opens
 * ImagePreviewActivity at that image. When the stored user id matches the post's creator, the
 * cancel button becomes visible. It asks for confirmation and calls the cancel endpoint; on
 * success it posts a sticky reload event and closes the screen.
 */
package com.mibetia.qds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.mibetia.qds.R;
import com.mibetia.qds.adapter.GroupingUpAdapter;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.BaseResp;
import com.mibetia.qds.protocol.bean.GroupingUpBean;
import com.mibetia.qds.protocol.event.PublishReloadEvent;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.view.CustomToolbar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 成长天地动态详情（KEY_BEAN）；自己发布的动态可以撤销。
 */
public class GroupingUpDetailActivity extends BaseActivity {

    public static final String KEY_BEAN = "KEY_BEAN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouping_up_detail);
        GroupingUpBean bean = (GroupingUpBean) getIntent().getSerializableExtra(KEY_BEAN);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("动态详情");
        toolbar.setOnToolbarClickListener(this::finish);

        RecyclerView recyclerView = findViewById(R.id.rv_grouping_up_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // singletonList gives a fixed one-element list, so this adapter can only ever hold this
        // post.
        GroupingUpAdapter adapter = new GroupingUpAdapter(this, Collections.singletonList(bean));
        // putStringArrayListExtra takes an ArrayList, hence the cast. ImagePreviewActivity reads
        // the "imageList" and "START_IAMGE_POSITION" extras, so those names must match.
        adapter.setPictureClickListener((itemPosition, imagePosition, url, urls, imageView) -> startActivity(
                new Intent(this, ImagePreviewActivity.class)
                        .putStringArrayListExtra("imageList", (ArrayList<String>) urls)
                        .putExtra("START_ITEM_POSITION", itemPosition)
                        .putExtra("START_IAMGE_POSITION", imagePosition)));
        recyclerView.setAdapter(adapter);

        Button cancel = findViewById(R.id.btn_grouping_up_cancel);
        // The null check keeps a post without a creator id from ever matching the user.
        if (bean.getCreatorId() != null && bean.getCreatorId().equals(prefs.getUserId())) {
            cancel.setVisibility(View.VISIBLE);
            // The request goes out only after the positive button is pressed. The negative button
            // has no listener and just closes the dialog.
            cancel.setOnClickListener(v -> new AlertDialog.Builder(this)
                    .setMessage("确定撤销这条动态吗？")
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, (dialog, which) -> cancelPublish(bean.getId()))
                    .show());
        }
    }

    private void cancelPublish(String id) {
        // The id goes into the path and the token into the query string of a GET request.
        String url = prefs.getServerUrl() + RequestUrl.GROUPING_CANCEL_PUBLISH + id + "?access_token=" + prefs.getAccessToken();
        DialogUtils.showProgressDialog(this, "正在撤销…");
        queue.add(new GsonRequest<>(Request.Method.GET, url, BaseResp.class, resp -> {
            DialogUtils.dismissProgressDialog();
            if (resp.getCode() == 0) {
                toast("已撤销");
                // Sticky: the feed behind this screen is stopped and hears it when it starts again.
                EventBus.getDefault().postSticky(new PublishReloadEvent(0));
                finish();
            } else {
                // Any non-zero code shows the server message as given.
                toast(resp.getMessage());
            }
        }, error -> {
            DialogUtils.dismissProgressDialog();
            toast("撤销失败，请重新尝试！");
        }));
    }
}
