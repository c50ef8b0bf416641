/*
 * Robolectric test of a lesson's preview videos, from the learn tab through the chapter tree and
 * the study choices to the video list. A paid student opens a section, chooses the preview, and
 * the test starts the video screen from the intent the app sent. Playback runs on Robolectric's
 * media player shadow with a registered duration and a wifi network. Once playing for about a
 * second, the video is paused, and the test checks the server stored a watched-time row for this
 * user, video name and subject.
 */
package com.mibetia.qds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mibetia.qds.R;
import com.mibetia.qds.fragment.LearnAppTest;
import com.mibetia.qds.view.CustomJZVideoPlayerStandard;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;

public class QuestionVideoTest extends LearnAppTest {

    @Test
    public void previewVideoListPlaysAndReportsWatchedTime() throws Exception {
        // The student pays before the learn tab is opened.
        pay("student1");
        openLearn("student1");
        RecyclerView tree = showPage(0).getView().findViewById(R.id.learn_rv);
        waitFor(() -> find(tree, "第十一章 三角形") != null);
        click(tree, "第十一章 三角形");
        waitFor(() -> find(tree, "11.1 与三角形有关的线段") != null);
        row(tree, "11.1 与三角形有关的线段").findViewById(R.id.item_study_btn).performClick();
        choices();
        choose("课程预习");
        // started() returns the intent the app sent; the test then starts the screen from it
        // itself.
        Intent intent = started(QuestionVideoRecycleViewActivity.class);
        assertEquals("11.1 与三角形有关的线段", intent.getStringExtra("KEY_TITLE"));

        QuestionVideoRecycleViewActivity screen = start(QuestionVideoRecycleViewActivity.class, intent);
        RecyclerView videos = screen.findViewById(R.id.rv_question_video);
        waitFor(() -> videos.getChildCount() == 1);
        CustomJZVideoPlayerStandard player = videos.getChildAt(0).findViewById(R.id.item_videoplayer);
        assertEquals("三角形的三边关系", player.titleTextView.getText().toString());
        String url = server.url() + "/files/video/sjx-sbgx.mp4";
        // Registering a 300000 ms duration for this url lets the shadow media player prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(300000, 0));
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // on wifi: no mobile-data warning
        player.startButton.performClick();
        waitFor(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PREPARING);
        // Robolectric draws no real surface, so the test hands the media manager one to let
        // playback start.
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180); // the screen gives the video its surface
        MediaPlayer[] media = new MediaPlayer[1];
        // The one-element array lets the lambda keep the media player it found for the lines after
        // it.
        waitFor(() -> (media[0] = ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer) != null
                && shadowOf(media[0]).getState() == ShadowMediaPlayer.State.STARTED);
        // The render-start info event is what moves the player from preparing to PLAYING.
        shadowOf(media[0]).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0); // the first frame is shown
        waitFor(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
        // A real sleep, because the watched time is measured on the wall clock, not looper time.
        Thread.sleep(1100); // watching for a second (the player times by the wall clock)
        // A second tap on the start button pauses, and the watched time is reported to the server
        // after it.
        player.startButton.performClick();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PAUSE, player.currentState);
        waitFor(() -> !server.store.where("userVideos", "url", url).isEmpty());
        JsonObject watched = server.store.where("userVideos", "url", url).get(0);
        assertEquals(List.of("1001", "三角形的三边关系", "2"), List.of(watched.get("userId").getAsString(),
                watched.get("videoName").getAsString(), watched.get("subjectId").getAsString()));
        // About 1.1 s was watched, so at least one second must be stored.
        assertTrue(watched.get("seconds").getAsInt() >= 1);
    }
}
