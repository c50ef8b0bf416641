/*
 * Plays one video whose URL, title and exam video id arrive as intent extras, starting playback as
 * soon as the screen opens.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.view.CustomJZVideoPlayerStandard;
import com.mibetia.qds.view.CustomToolbar;

import cn.jzvd.JZVideoPlayer;

/**
 * 播放课程中的单个视频
 */
public class SingleVideoActivity extends BaseActivity {

    /**
     * Intent extra keys a caller must use to pass the video URL, title and exam video id.
     */
    public static final String KEY_VIDEO_URL = "KEY_VIDEO_URL";
    public static final String KEY_VIDEO_TITLE = "KEY_VIDEO_TITLE";
    public static final String KEY_EXAM_VIDEO_ID = "KEY_EXAM_VIDEO_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_video);
        String videoUrl = getIntent().getStringExtra(KEY_VIDEO_URL);
        String title = getIntent().getStringExtra(KEY_VIDEO_TITLE);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        CustomJZVideoPlayerStandard player = findViewById(R.id.single_video_player);
        player.setUp(videoUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL, title);
        // 登记视频以便上报观看时长；examVideoId 用来取得考试视频记录
        player.initVideoData(videoUrl, title, null, getIntent().getStringExtra(KEY_EXAM_VIDEO_ID));
        // Clicking the start button in code begins playback without any user action.
        player.startButton.performClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player on pause so playback stops when the screen is left.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // Gives the player first chance at the back key, e.g. to leave full screen; only otherwise
        // does the activity close.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
