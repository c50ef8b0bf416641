/*
 * Drives the lesson detail screen in Robolectric. Each test logs in as student1 and opens the
 * course list, then taps the before, in or after class block of the first row and launches the
 * detail screen from the recorded intent. It then checks the screen's title, its item labels and
 * what tapping an item starts: a toast, a web page, the photo viewer, the video player or a
 * download. Items are addressed by their position in the detail RecyclerView, so the assertions
 * depend on the order in which the test server returns a lesson's contents. Downloads are finished
 * by hand through the shadowed DownloadManager.
 */
package com.mibetia.qds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qds.R;
import com.mibetia.qds.fragment.course.CourseAppTest;
import com.mibetia.qds.view.CustomJZVideoPlayerStandard;
import com.mibetia.qds.web.WebChildActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;

/** A lesson's before / in / after class parts, reached from the course list, and what their items open. */
public class CourseDetailActivityTest extends CourseAppTest {

    /**
     * Waits until the list has at least one row, because part() taps blocks inside the first row
     * and getChildAt(0) is null while the list is still loading.
     */
    private CourseActivity courses() throws Exception {
        CourseActivity courses = openCourses("student1");
        waitFor(() -> rows(courses).getChildCount() > 0);
        return courses;
    }

    /** The newest maths lesson's part (before / in / after class block), opened by tapping it. */
    private CourseDetailActivity part(CourseActivity courses, int block) {
        // Robolectric records startActivity instead of running it, so the recorded detail intent
        // is taken and the screen is launched from it explicitly.
        rows(courses).getChildAt(0).findViewById(block).performClick();
        return start(CourseDetailActivity.class, started(CourseDetailActivity.class));
    }

    /**
     * The index counts the RecyclerView's laid-out children, so it equals the adapter position
     * only while every item is on screen without scrolling.
     */
    private static View item(CourseDetailActivity part, int i) {
        RecyclerView items = layout(part.findViewById(R.id.course_detail_rv));
        return items.getChildAt(i);
    }

    private static String action(CourseDetailActivity part, int i) {
        return text(item(part, i), R.id.item_course_detail_description);
    }

    private static void tapAction(CourseDetailActivity part, int i) {
        item(part, i).findViewById(R.id.item_course_detail_description).performClick();
    }

    /**
     * Reads the toolbar title through the decor view, so the same helper serves the detail, photo
     * and video screens.
     */
    private static String title(Activity screen) {
        return text(screen.getWindow().getDecorView(), R.id.toolbar_title);
    }

    @Test
    public void partsOpenAndQuizzesFollowTheirStatus() throws Exception {
        CourseActivity courses = courses();
        CourseDetailActivity before = part(courses, R.id.item_course_b_ll);
        assertEquals("【课前】一元二次方程的解法", title(before));
        assertEquals("共4份内容", text(before.getWindow().getDecorView(), R.id.course_detail_count).trim());
        // Item 3's quiz status label arrives after the screen's data loads, so the test polls for
        // it before tapping.
        waitFor(() -> "已结束".equals(action(before, 3)));
        tapAction(before, 3);
        assertEquals("测验已结束！", ShadowToast.getTextOfLatestToast());

        // Handed in: the marking pad and the report.
        CourseDetailActivity in = part(courses, R.id.item_course_i_ll);
        assertEquals("【课中】一元二次方程的解法", title(in));
        waitFor(() -> "已交卷".equals(action(in, 2)));
        tapAction(in, 2);
        // The marking pad link is built on the test server's base URL, while the report link below
        // has a fixed portal host and carries the examination id.
        assertEquals(server.url() + "/mooc/paper/marking_pad/R9008?type=1", started(WebChildActivity.class).getStringExtra(WebChildActivity.KEY_URL));
        item(in, 2).findViewById(R.id.item_course_detail_report).performClick();
        Intent report = started(WebChildActivity.class);
        assertEquals("http://h5.portal.example/#/AppWebViewPage?examinationId=ce102&nextUrl=StudentOneClassReport", report.getStringExtra(WebChildActivity.KEY_URL));
        assertEquals("课堂练习", report.getStringExtra(WebChildActivity.KEY_TITLE));

        // Open: the answer pad; not yet started: a toast.
        CourseDetailActivity after = part(courses, R.id.item_course_a_ll);
        assertEquals("【课后】一元二次方程的解法", title(after));
        waitFor(() -> "进入练习".equals(action(after, 2)));
        // Read without its own wait, right after item 2's label has appeared.
        assertEquals("未开始", action(after, 3));
        tapAction(after, 2);
        Intent answer = started(WebChildActivity.class);
        assertEquals(server.url() + "/mooc/paper/answerpad/ce103?type=1&mode=1", answer.getStringExtra(WebChildActivity.KEY_URL));
        assertEquals("课后作业", answer.getStringExtra(WebChildActivity.KEY_TITLE));
        tapAction(after, 3);
        assertEquals("测验尚未开始！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutItemsTellsSo() {
        // Launched with no intent from the course list, the screen has no lesson to show and says
        // so in a toast.
        start(CourseDetailActivity.class);
        assertEquals("没有数据！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Scans every dialog shown so far, not only the latest, and accepts one only if it is still
     * showing with exactly this message. It returns null until such a dialog exists, so waitFor
     * can poll it.
     */
    private static AlertDialog downloadedPrompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null && "文件下载完成，现在就查看吗？".contentEquals(message.getText())) return (AlertDialog) d;
        }
        return null;
    }

    /** The next ACTION_VIEW started (the permission request's own intent is passed over). */
    private Intent viewed() {
        // Intents other than ACTION_VIEW are dropped on the way and cannot be checked later. If no
        // view intent is left, the test fails.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        throw new AssertionError("nothing viewed");
    }

    /** Completes the newest download as the system's service does: fetches it, tells the observers. */
    private File completeDownload(DownloadManager downloads) throws Exception {
        // The largest id in the query is taken as the newest request. With ids 1 and 2 queued, id
        // ends as 2; with an empty cursor it stays 0.
        long id = 0;
        try (Cursor queued = downloads.query(new DownloadManager.Query())) {
            while (queued.moveToNext()) id = Math.max(id, queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        // Files.copy throws if the parent folder is missing or the target already exists, so each
        // download needs a fresh destination file inside a folder created here.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        // Setting the status alone is not seen by the screen. The change notification on that
        // download's content URI is what reaches an observer watching it.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        return file;
    }

    /** Answers the "download complete" prompt with "open". */
    private static void openDownloaded() throws Exception {
        // The prompt appears only after the screen handles the download change, hence the polling.
        // The main looper is idled after the click so the resulting view intent is recorded before
        // viewed() looks for it.
        waitFor(() -> downloadedPrompt() != null);
        downloadedPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filesDownloadAndOpen() throws Exception {
        // As on a phone, the public folders (Download) lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        CourseDetailActivity before = part(courses(), R.id.item_course_b_ll);
        assertEquals("本地下载", action(before, 0));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The storage permission is asked: refused, a tip and no download; then granted.
        tapAction(before, 0);
        // Robolectric never answers a permission request itself, so the test replays the result
        // through onRequestPermissionsResult with the asked permissions.
        String[] asked = shadowOf(before).getLastRequestedPermission().requestedPermissions;
        // One PERMISSION_DENIED entry per asked permission.
        int[] refused = new int[asked.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        before.onRequestPermissionsResult(CourseDetailActivity.READ_FILE, asked, refused);
        assertEquals("您选择了取消授权，您需要到设置中开启权限才能使用哦", ShadowToast.getTextOfLatestToast());
        // A count of zero shows that the refusal enqueued no download.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        tapAction(before, 0);
        shadowOf(app).grantPermissions(asked);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so this reports every
        // permission granted. The shadow grant also makes later permission checks pass.
        before.onRequestPermissionsResult(CourseDetailActivity.READ_FILE, asked, new int[asked.length]);

        File notes = completeDownload(downloads);
        assertEquals("preview.txt", notes.getName());
        openDownloaded();
        Intent view = viewed();
        assertEquals(Uri.fromFile(notes), view.getData());
        assertEquals("text/plain", view.getType());

        // The next file gets its own prompt; a downloaded one opens at once.
        tapAction(before, 1);
        File slides = completeDownload(downloads);
        openDownloaded();
        assertEquals(Uri.fromFile(slides), viewed().getData());
        // The stored file opens directly, and no new request is enqueued, so the count stays at
        // two: one for each file.
        tapAction(before, 0);
        assertEquals(Uri.fromFile(notes), viewed().getData());
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void photoShowsAndVideoPlays() throws Exception {
        CourseActivity courses = courses();
        CourseDetailActivity before = part(courses, R.id.item_course_b_ll);
        assertEquals("在线预览", action(before, 2));
        tapAction(before, 2);
        Intent photo = started(LessonsPhotoActivity.class);
        assertEquals("http://static.media.example/files/course/mindmap.png", photo.getStringExtra(LessonsPhotoActivity.PHOTO_URL));
        LessonsPhotoActivity photoScreen = start(LessonsPhotoActivity.class, photo);
        assertEquals("知识导图", title(photoScreen));
        // The wait below compares width * 3 with height * 4. The 64x48 map gives 192 = 192, while
        // the 48x48 error image gives 144 against 192, so a failed load never satisfies it.
        ImageView picture = photoScreen.findViewById(R.id.item_img);
        // The 64x48 mind map, not the 48x48 error image.
        waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() * 3 == picture.getDrawable().getIntrinsicHeight() * 4);

        CourseDetailActivity in = part(courses, R.id.item_course_i_ll);
        tapAction(in, 0);
        Intent video = started(SingleVideoActivity.class);
        assertEquals(server.url() + "/files/course/lecture.mp4", video.getStringExtra(SingleVideoActivity.KEY_VIDEO_URL));
        // The exam video id travels with the URL; the player uses it for the watching record the
        // server receives at the end of this test.
        assertEquals("cv201", video.getStringExtra(SingleVideoActivity.KEY_EXAM_VIDEO_ID));
        // On Wi-Fi (on mobile data the player first asks whether to go on).
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network lets the player go straight to preparing without
        // stopping at the mobile-data question.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SingleVideoActivity player = start(SingleVideoActivity.class, video);
        assertEquals("配方法讲解", title(player));
        CustomJZVideoPlayerStandard view = player.findViewById(R.id.single_video_player);
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, view.currentState);
        // The media manager's source must be the test server's file taken from the intent.
        assertEquals(server.url() + "/files/course/lecture.mp4", JZMediaManager.getCurrentDataSource().toString());
        // The lesson's exam video gets its watching record on the server.
        waitFor(() -> server.store.where("examVideoRecords", "examId", "cv201").size() == 1);
    }
}
