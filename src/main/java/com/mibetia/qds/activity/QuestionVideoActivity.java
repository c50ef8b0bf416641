/*
 * Shows a list of examination videos in a dialog instead of a layout of its own; a missing extra
 * or result yields an empty list, and dismissing the dialog finishes the activity.
 */
package com.mibetia.qds.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.fragment.learn.QuestionVideoDialog;
import com.mibetia.qds.protocol.bean.QuestionVideoResp;

import java.util.ArrayList;

import cn.jzvd.JZVideoPlayer;

/**
 * 智能诊断 videos of one examination (extra KEY_VIDEO_BEAN), shown in a QuestionVideoDialog; closing the
 * dialog closes the screen.
 */
public class QuestionVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuestionVideoResp resp = (QuestionVideoResp) getIntent().getSerializableExtra("KEY_VIDEO_BEAN");
        QuestionVideoDialog dialog = new QuestionVideoDialog(this,
                resp != null && resp.getResult() != null ? resp.getResult() : new ArrayList<QuestionVideoResp.ResultBean>());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases any player when the screen is paused, so playback does not continue behind
        // other screens.
        JZVideoPlayer.releaseAllVideos();
    }
}
