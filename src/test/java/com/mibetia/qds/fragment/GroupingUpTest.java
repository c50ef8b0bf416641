/*
 * Drives the class-life feed end to end against the test server. Each test opens the feed through
 * the home tile as a logged-in student, then acts through taps, pulls and picker results, and
 * checks both the screen and the server's store. Screens started from the feed are built by over,
 * which pauses and stops the feed controller first. Once the top screen finishes, back restarts
 * and resumes the feed, so the feed's lifecycle follows a real activity stack; both need classLife
 * set by openClassLife. Assertions on ids such as 4007, 4002 or 4003 rely on the store's contents
 * before the test.
 */
package com.mibetia.qds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.ClassDynamicActivity;
import com.mibetia.qds.activity.GroupingUpDetailActivity;
import com.mibetia.qds.activity.GroupingUpPublishActivity;
import com.mibetia.qds.activity.ImagePreviewActivity;
import com.mibetia.qds.protocol.bean.GroupingUpBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

public class GroupingUpTest extends ClassLifeAppTest {

    /**
     * Waits until the adapter holds at least one row, so callers see the first page loaded rather
     * than the empty list the screen has before its request returns.
     */
    private RecyclerView feed(ClassDynamicActivity a) throws InterruptedException {
        RecyclerView rv = a.findViewById(R.id.rv_grouping_up);
        waitFor(() -> count(rv) > 0);
        return rv;
    }

    /**
     * Looks the post up in the store's groupingPosts table by id; the cancel test relies on this
     * giving null once the post is deleted.
     */
    private JsonObject post(String id) {
        return server.store.find("groupingPosts", "id", id);
    }

    /** Opens the screen the feed started, over the feed, which stops meanwhile. */
    private <T extends Activity> ActivityController<T> over(Class<T> type) throws InterruptedException {
        // The start intent is taken before the feed is stopped, because started waits on the app's
        // queue of started activities, skipping others, until the one the feed just fired shows
        // up.
        Intent intent = started(type);
        // Pausing and stopping the feed mirrors a real screen coming on top, so the feed's own
        // pause and stop handling runs as it would on a device.
        classLife.pause().stop();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Back to the feed once the screen over it has finished. */
    private void back(Activity top) throws InterruptedException {
        // The top screen must reach its finish, for example a completed publish or cancel, before
        // the feed is restarted and resumed in the order a returning activity goes through.
        waitFor(top::isFinishing);
        classLife.restart().resume();
    }

    /** The feed pages to its end, a praise reaches the server (a second takes it back), a post opens in detail, a picture in preview. */
    @Test
    public void feedPagesPraisesOpensDetailAndPicture() throws Exception {
        RecyclerView rv = feed(openClassLife("student1"));
        assertEquals(5, count(rv));
        assertEquals("合唱排练进行中。", text(row(rv, 0), R.id.item_gu_content));
        // Pulling up loads the next page. The store holds seven posts, so the first load-more
        // takes the count from five to seven. The second gets nothing more, reported by toast, and
        // the count stays at seven.
        pull(rv, false);
        waitFor(() -> count(rv) == 7);
        pull(rv, false);
        assertEquals("没有更多数据了~", ShadowToast.getTextOfLatestToast());
        assertEquals(7, count(rv));

        // Praising row 0 (post 4007) adds the user's id 1001 to praisedBy on the server and shows
        // a count of 1. Tapping again removes it, bringing both back to zero and an empty array.
        click(row(rv, 0), R.id.item_gu_praise_ll);
        waitFor(() -> text(row(rv, 0), R.id.item_gu_praise).equals("1"));
        assertEquals("[\"1001\"]", post("4007").getAsJsonArray("praisedBy").toString());
        click(row(rv, 0), R.id.item_gu_praise_ll);
        waitFor(() -> text(row(rv, 0), R.id.item_gu_praise).equals("0"));
        assertEquals("[]", post("4007").getAsJsonArray("praisedBy").toString());

        // Row 5 holds two pictures. Tapping the second opens the preview on a pager of two pages,
        // positioned at index 1, the picture tapped.
        ViewGroup pictures = row(rv, 5).findViewById(R.id.item_gu_pictures);
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(1).performClick();
        ImagePreviewActivity preview = start(ImagePreviewActivity.class, started(ImagePreviewActivity.class));
        ViewPager pager = preview.findViewById(R.id.vp_image_preview);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Tapping the row itself rather than a picture starts the detail screen with the whole
        // bean as a serializable extra. Its id ties row 5 to post 4002, whose text then heads the
        // detail list.
        row(rv, 5).performClick();
        Intent detail = started(GroupingUpDetailActivity.class);
        GroupingUpBean bean = (GroupingUpBean) detail.getSerializableExtra(GroupingUpDetailActivity.KEY_BEAN);
        assertEquals("4002", bean.getId());
        GroupingUpDetailActivity d = start(GroupingUpDetailActivity.class, detail);
        assertEquals("运动会上同学们表现很棒。", text(row(d.findViewById(R.id.rv_grouping_up_detail), 0), R.id.item_gu_content));
    }

    /** A photo as the gallery hands it over: a PNG big enough for Luban to compress. */
    private Uri photo() throws Exception {
        // Random pixels make the PNG large, so Luban's output, checked later to be a smaller JPEG,
        // clearly differs from the input. The fixed seed gives the same bytes on every run.
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) image.setRGB(x, y, random.nextInt());
        }
        // Written under the external cache dir so that the file Uri in the picker result points at
        // a real, readable file.
        File file = new File(app.getExternalCacheDir(), "IMG_0001.png");
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /**
     * Waits for the feed's first page before tapping the publish button, so the publish screen
     * opens over a loaded feed.
     */
    private GroupingUpPublishActivity openPublish(String account) throws Exception {
        ClassDynamicActivity a = openClassLife(account);
        feed(a);
        tap(a, R.id.floating_publish);
        return over(GroupingUpPublishActivity.class).get();
    }

    /** A post with a label and a picture (picked, compressed, uploaded) is published; the feed reloads with it. */
    @Test
    public void publishWithLabelAndPictureReloadsFeed() throws Exception {
        GroupingUpPublishActivity p = openPublish("student1");
        RecyclerView rv = classLife.get().findViewById(R.id.rv_grouping_up);
        RecyclerView labels = p.findViewById(R.id.rv_publish_label);
        // The three labels come from the user's labels on the server. Tapping label 1 selects it,
        // and that label, 运动, later shows on the post and in its stored labels.
        waitFor(() -> count(labels) == 3);
        click(row(labels, 1), R.id.item_label_name);
        type(p, R.id.et_publish_content, "我们班拔河得了第一！");
        RecyclerView images = p.findViewById(R.id.rv_publish_image);
        // Tapping the add cell starts a GET_CONTENT request for a result. Answering it with the
        // photo's Uri hands the file to the app, and the grid grows from the add cell alone to the
        // picture plus the add cell.
        click(row(images, 0), R.id.fiv);
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = photo();
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> count(images) == 2);
        // Publishing compresses, uploads and posts, then finishes the screen. back waits for that
        // finish before the feed resumes and shows the new post at the top.
        tap(p, R.id.btn_publish);
        back(p);

        waitFor(() -> text(row(rv, 0), R.id.item_gu_content).equals("我们班拔河得了第一！"));
        View first = row(rv, 0);
        assertEquals("运动", text(((ViewGroup) first.findViewById(R.id.item_gu_labels)).getChildAt(0), R.id.item_label_name));
        assertEquals(1, ((ViewGroup) first.findViewById(R.id.item_gu_pictures)).getChildCount());
        List<JsonObject> mine = server.store.where("groupingPosts", "content", "我们班拔河得了第一！");
        assertEquals("[\"运动\"]", mine.get(0).get("labels").toString());
        // The stored sourceList holds the uploaded file's URL. Fetching it gives a JPEG (first
        // bytes FF D8) smaller than the picked PNG, so the server received the compressed copy,
        // not the picked file.
        try (InputStream in = new URL(mine.get(0).getAsJsonArray("sourceList").get(0).getAsString()).openStream()) {
            byte[] uploaded = in.readAllBytes();
            assertTrue(uploaded[0] == (byte) 0xFF && uploaded[1] == (byte) 0xD8 && uploaded.length < new File(picked.getPath()).length());
        }
    }

    /** One's own post is cancelled and leaves the feed; another's offers no cancel. */
    @Test
    public void cancelOwnPostOnly() throws Exception {
        // Row 0 is another user's post, so its detail hides the cancel button; row 4 (post 4003)
        // belongs to student1.
        RecyclerView rv = feed(openClassLife("student1"));
        row(rv, 0).performClick();
        GroupingUpDetailActivity other = over(GroupingUpDetailActivity.class).get();
        assertEquals(View.GONE, other.findViewById(R.id.btn_grouping_up_cancel).getVisibility());
        other.onBackPressed();
        back(other);

        assertEquals("第一次做科学小实验。", text(row(rv, 4), R.id.item_gu_content));
        row(rv, 4).performClick();
        GroupingUpDetailActivity own = over(GroupingUpDetailActivity.class).get();
        tap(own, R.id.btn_grouping_up_cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        back(own);
        // With 4003 gone, the post after it moves up into row 4, and the store no longer finds
        // 4003.
        waitFor(() -> text(row(rv, 4), R.id.item_gu_content).equals("运动会上同学们表现很棒。"));
        assertEquals(null, post("4003"));
    }

    /** Labels: a new one is added and listed, an empty one refused, a taken one refused with the server's word, checked ones deleted. */
    @Test
    public void labelsAddRefuseAndDelete() throws Exception {
        GroupingUpPublishActivity p = openPublish("student1");
        RecyclerView labels = p.findViewById(R.id.rv_publish_label);
        waitFor(() -> count(labels) == 3);
        // With the label field empty, the add is refused by toast. For a name that already exists,
        // the refusal toast arrives later, so the test waits for it.
        tap(p, R.id.btn_label_add);
        assertEquals("请输入标签", ShadowToast.getTextOfLatestToast());
        type(p, R.id.et_publish_label, "读书");
        tap(p, R.id.btn_label_add);
        waitFor(() -> "标签已存在".equals(ShadowToast.getTextOfLatestToast()));
        type(p, R.id.et_publish_label, "绘画");
        tap(p, R.id.btn_label_add);
        // A new label is appended as the fourth row, and the input is cleared for the next one.
        waitFor(() -> count(labels) == 4);
        assertEquals("绘画", text(row(labels, 3), R.id.item_label_name));
        assertEquals("", ((TextView) p.findViewById(R.id.et_publish_label)).getText().toString());

        // Labels 0 and 3 are checked and deleted together. Two of the four remain, 运动 moves to row
        // 0, and the server's userLabels for user 1001 also drops to two.
        click(row(labels, 0), R.id.item_label_name);
        click(row(labels, 3), R.id.item_label_name);
        tap(p, R.id.btn_label_delete);
        waitFor(() -> count(labels) == 2);
        assertEquals("运动", text(row(labels, 0), R.id.item_label_name));
        assertEquals(2, server.store.where("userLabels", "userId", "1001").size());
    }

    /** Picks a video through the picker the screen asks for. */
    private void pickVideo(GroupingUpPublishActivity p) throws Exception {
        click(row(p.findViewById(R.id.rv_publish_image), 0), R.id.fiv);
        File video = new File(app.getExternalCacheDir(), "VID_0001.mp4");
        // A zero-filled file of 300 × 1024 = 307200 bytes serves as the video. Its name matters,
        // because the stored URL is later checked to end with _VID_0001.mp4.
        Files.write(video.toPath(), new byte[300 * 1024]);
        // Uses the same add cell as pictures; the next start for a result is answered with the
        // video Uri without checking its action.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    /** A video goes alone (no add cell after it), uncompressed, and the feed shows it as a video post. */
    @Test
    public void publishVideoAlone() throws Exception {
        GroupingUpPublishActivity p = openPublish("student1");
        pickVideo(p);
        RecyclerView images = p.findViewById(R.id.rv_publish_image);
        // After a video the grid holds only that item, with its duration label shown, because a
        // video is published alone.
        assertEquals(1, count(images));
        assertEquals(View.VISIBLE, row(images, 0).findViewById(R.id.tv_duration).getVisibility());
        tap(p, R.id.btn_publish);
        back(p);
        RecyclerView rv = classLife.get().findViewById(R.id.rv_grouping_up);
        // The new post is row 0, with the video player shown and no picture children. On the
        // server it is stored with sourceType 1, and its URL keeps the picked file's name.
        waitFor(() -> row(rv, 0).findViewById(R.id.item_gu_video).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewGroup) row(rv, 0).findViewById(R.id.item_gu_pictures)).getChildCount());
        JsonObject mine = server.store.where("groupingPosts", "sourceType", "1").get(0);
        assertTrue(mine.getAsJsonArray("sourceList").get(0).getAsString().endsWith("_VID_0001.mp4"));
    }

    /** A load-more that cannot reach the server: the feed's video is still released when the screen pauses, and the next load-more asks for the same page. */
    @Test
    public void failedLoadMoreKeepsItsPageAndVideoRelease() throws Exception {
        GroupingUpPublishActivity p = openPublish("student1");
        pickVideo(p);
        tap(p, R.id.btn_publish);
        back(p);
        RecyclerView rv = classLife.get().findViewById(R.id.rv_grouping_up);
        waitFor(() -> row(rv, 0).findViewById(R.id.item_gu_video).getVisibility() == View.VISIBLE);
        // Pointing the server URL at port 1 on localhost makes the next load-more fail to connect.
        // The URL is restored straight after, so only that one request fails.
        String url = prefs.getServerUrl();
        prefs.setServerUrl("http://127.0.0.1:1");
        pull(rv, false);
        prefs.setServerUrl(url);
        // Starting the video and then pausing the feed must bring the player back to its normal
        // state, even after the failed load-more.
        JZVideoPlayerStandard video = row(rv, 0).findViewById(R.id.item_gu_video);
        video.startVideo();
        classLife.pause();
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, video.currentState);
        classLife.resume();
        // Eight rows result only if this load-more asks for the page the failed one asked for:
        // five first-page posts plus the new one, then the remaining two.
        pull(rv, false);
        waitFor(() -> count(rv) == 8);
    }

    /** Nothing to publish is refused; a failed upload (the session has expired) is reported and the screen kept. */
    @Test
    public void publishRefusedOrFailedKeepsScreen() throws Exception {
        GroupingUpPublishActivity p = openPublish("student1");
        // The post count is taken before any attempt, so the failed publish can be shown to add
        // nothing.
        int posts = server.store.table("groupingPosts").size();
        // With neither text nor media, publishing is refused at once by toast.
        tap(p, R.id.btn_publish);
        assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
        pickVideo(p);
        // Revoking the stored token makes the upload fail. The screen shows the failure toast and
        // stays open.
        server.store.revoke(prefs.getAccessToken());
        tap(p, R.id.btn_publish);
        waitFor(() -> "上传失败，请重新尝试！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!p.isFinishing());
        assertEquals(posts, server.store.table("groupingPosts").size());
    }
}
