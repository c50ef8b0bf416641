/*
 * Shows the videos from the intent as a vertical RecyclerView list, with the toolbar title taken
 * from the intent; a missing extra or result yields an empty list. Player lifecycle follows the
 * activity: playback is released on pause, and the back key is offered to the player first.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qds.R;
import com.mibetia.qds.adapter.RecyclerViewVideoAdapter;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.bean.QuestionVideoResp;
import com.mibetia.qds.view.CustomToolbar;

import java.util.ArrayList;

import cn.jzvd.JZVideoPlayer;

/**
 * A list of videos (extra KEY_VIDEO_BEAN) under the title KEY_TITLE; each player reports the watched
 * time when it pauses or stops.
 */
public class QuestionVideoRecycleViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_video_recycle_view);
        QuestionVideoResp resp = (QuestionVideoResp) getIntent().getSerializableExtra("KEY_VIDEO_BEAN");
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("KEY_TITLE"));
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_question_video);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerViewVideoAdapter(this,
                resp != null && resp.getResult() != null ? resp.getResult() : new ArrayList<QuestionVideoResp.ResultBean>()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player on pause, so no list item keeps playing after the screen is left.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when a player handled the key itself, for example by leaving full
        // screen, and then the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
