/*
 * Exercises the main screen after a real login through the test server. The tests cover which
 * bottom tabs show on a phone and on an xlarge tablet, and the start-up prompts for app update,
 * textbook version, phone binding and a missing profile. They also cover the chat login, the
 * storage permission and the study-time service. Tab pages are identified by their fragment tags
 * and checked together with the toolbar title. Dialogs are found by their text, and slower work
 * such as the update download or the service's reports is awaited by polling the test server's
 * store or the recorded intents.
 */
package com.mibetia.qds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.hyphenate.chat.EMClient;
import com.mibetia.qds.R;
import com.mibetia.qds.adapter.SubjectVersionAdapter;
import com.mibetia.qds.protocol.bean.SubjectVersionResp;
import com.mibetia.qds.service.StudyStatisticsService;
import com.mibetia.qds.view.ChooseSubjectVersionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/** The main screen: its tabs and the checks it runs on start. */
public class MainActivity1Test extends SessionScreenTest {

    /**
     * Tags of every tab fragment. learn1 is shared by the assess and help tabs on a tablet.
     */
    private static final List<String> TABS = Arrays.asList("home", "learn", "learn1", "me", "adaption");

    /** Logged in through the launcher, then the main screen. */
    private ActivityController<MainActivity1> mainScreen(String account) throws InterruptedException {
        // Each call logs in again; setup() then drives the activity through create, start and
        // resume, so its start-up checks run.
        login(account, "Abc12345");
        return Robolectric.buildActivity(MainActivity1.class).setup();
    }

    private MainActivity1 main(String account) throws InterruptedException {
        return mainScreen(account).get();
    }

    private static void tapText(View root, String text) {
        View v = viewWith(root, text);
        // Climbs from the view showing the text to its nearest ancestor that has a click listener,
        // since a label itself is often not clickable.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private static void tapButton(Dialog dialog, int button) {
        // Requires the dialog to still be showing, so a click on an already dismissed dialog
        // cannot pass unnoticed.
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        idle();
    }

    /** Only the tab page with this tag shows, and the toolbar shows this title (null: hidden). */
    private static void shows(MainActivity1 main, int tab, String tag, String title) {
        assertEquals(View.VISIBLE, main.findViewById(tab).getVisibility());
        main.findViewById(tab).performClick();
        idle();
        assertNotNull(tag, main.getSupportFragmentManager().findFragmentByTag(tag));
        // Each known tab fragment other than the tapped tab's must be hidden. Tabs sharing learn1
        // therefore pass as long as that one fragment shows.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (TABS.contains(f.getTag())) {
                // The tag is the failure message, naming the page with the wrong visibility.
                assertEquals(f.getTag(), tag.equals(f.getTag()), f.isVisible());
            }
        }
        View toolbar = main.findViewById(R.id.toolbar);
        // A null title expects the toolbar GONE; otherwise it must be visible with that text.
        assertEquals(title == null ? View.GONE : View.VISIBLE, toolbar.getVisibility());
        if (title != null) {
            assertEquals(title, ((TextView) toolbar.findViewById(R.id.toolbar_title)).getText().toString());
        }
    }

    @Test
    public void tabsSwitchPagesAndToolbarTitleOnPhone() throws Exception {
        MainActivity1 main = main("student1");
        // On a phone the assess, help and adaption tabs are hidden.
        for (int id : new int[]{R.id.main_assess_ll, R.id.main_help_ll, R.id.main_adaption_ll}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        shows(main, R.id.main_learn_ll, "learn", "学习中心");
        shows(main, R.id.main_me_ll, "me", null);
        shows(main, R.id.main_home_ll, "home", null);
        assertNull(dialogWith("绑定手机号"));
        assertNull(dialogWith("完善个人基本信息"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletTabsIncludeAdaptiveLearningForMiddleGrade() throws Exception {
        MainActivity1 main = main("student1");
        shows(main, R.id.main_assess_ll, "learn1", "个人发展");
        shows(main, R.id.main_help_ll, "learn1", "百宝箱");
        shows(main, R.id.main_adaption_ll, "adaption", "自适应学习");
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletRefusesAdaptiveLearningBelowMiddleGrade() throws Exception {
        // student2's grade gets the refusal dialog, and no adaption fragment is added.
        MainActivity1 main = main("student2");
        tap(main, R.id.main_adaption_ll);
        idle();
        assertTrue(dialogWith("您的年级当前咱不支持自适应系统功能").isShowing());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("adaption"));
    }

    @Test
    public void newerVersionOfferedDownloadedAndInstalled() throws Exception {
        MainActivity1 main = main("student1");
        waitFor(() -> dialogWith("版本更新提示") != null);
        Dialog offer = dialogWith("版本更新提示");
        assertNotNull(viewWith(offer.getWindow().getDecorView(), "新增自适应学习"));
        tapButton(offer, android.R.id.button1);
        // Storage access is asked first; its grant starts the one download.
        assertNull(dialogWith("正在下载新版本"));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // A new int array is all zeros, which is PERMISSION_GRANTED for each asked permission.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        idle();
        // Exactly one progress dialog, so the grant starts a single download.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> viewWith(d.getWindow().getDecorView(), "正在下载新版本") != null).count());
        Dialog download = dialogWith("正在下载新版本");
        // Polls until the next recorded start is the install view, discarding earlier intents that
        // are not views.
        waitFor(() -> {
            // The storage permission request may come first.
            while (shadowOf(app).peekNextStartedActivity() != null
                    && !Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction())) {
                nextStarted();
            }
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        assertEquals("application/vnd.android.package-archive", nextStarted().getType());
        assertFalse(download.isShowing());
        // The dismissed progress dialog must have reached 100.
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
        try (ZipFile apk = new ZipFile(new File(app.getExternalFilesDir(null), "qds_update.apk"))) {
            // Opens the written file as a zip and compares the first byte of a packaged asset with
            // the served build's.
            assertEquals('2', apk.getInputStream(apk.getEntry("assets/version.txt")).read());
        }
    }

    private static ChooseSubjectVersionDialog versionDialog() {
        // Only a ChooseSubjectVersionDialog that is still showing counts; null lets waitFor keep
        // polling.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ChooseSubjectVersionDialog && d.isShowing()) {
                return (ChooseSubjectVersionDialog) d;
            }
        }
        return null;
    }

    @Test
    public void textbookVersionChosenWhenNoneStored() throws Exception {
        main("student1");
        waitFor(() -> versionDialog() != null);
        ChooseSubjectVersionDialog dialog = versionDialog();
        View root = dialog.getWindow().getDecorView();
        // Confirming with nothing chosen, then with one choice made, gives two different toasts,
        // and the pager stays on its first page; the second choice completes the set and closes
        // the dialog.
        tapText(root, "确定");
        assertEquals("请选择教材版本！", ShadowToast.getTextOfLatestToast());
        tapText(root, "沪科版");
        tapText(root, "确定");
        assertEquals("请选择你必选的教材版本！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) dialog.findViewById(R.id.sv_viewPager)).getCurrentItem());
        tapText(root, "北师大版");
        tapText(root, "确定");
        assertFalse(dialog.isShowing());
        waitFor(() -> !prefs.getSubjectVersion().isEmpty());
        // The server stores the choices keyed by subject value.
        assertEquals("{\"1\":\"1\",\"2\":\"1\"}", server.store.find("users", "id", "1001").get("subjectVersionMap").toString());

        // Once a version is stored, a fresh start still asks for the latest app version but no
        // longer fetches subject versions.
        queued.clear();
        start(MainActivity1.class);
        assertTrue(queued("/version/getLast"));
        assertFalse(queued("/subject/version"));
    }

    @Test
    public void reusedVersionPageKeepsItsSpacing() {
        SubjectVersionResp.SubjectBean math = new Gson().fromJson(
                "{\"name\":\"数学\",\"value\":\"2\",\"child\":[{\"name\":\"人教版\",\"value\":\"0\"}]}", SubjectVersionResp.SubjectBean.class);
        SubjectVersionAdapter adapter = new SubjectVersionAdapter(app, List.of(math));
        FrameLayout pager = new FrameLayout(app);
        // Binding the page again with its own recycled view must not add a second decoration:
        // after two binds the count is one.
        View page = adapter.getViewForPage(0, null, pager);
        adapter.getViewForPage(0, page, pager);
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.rv_version)).getItemDecorationCount());
    }

    @Test
    public void bindPhonePromptOpensBindPhone() throws Exception {
        main("student2");
        tapButton(dialogWith("为了您的账户安全，请绑定手机号！"), android.R.id.button1);
        assertEquals(BindPhoneActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void profilePromptWhenNoSchool() throws Exception {
        ActivityController<MainActivity1> screen = mainScreen("student2");
        tapButton(dialogWith("您还未完善个人基本信息"), android.R.id.button1);
        assertEquals(PersonalMessageActivity.class.getName(), started(nextStarted()));

        // Pausing and resuming brings the profile prompt back; its negative button logs out,
        // finishing the screen and clearing the access token.
        screen.pause().resume();
        tapButton(dialogWith("您还未完善个人基本信息"), android.R.id.button2);
        assertEquals(LoginActivity.class.getName(), started(nextStarted()));
        assertTrue(screen.get().isFinishing());
        assertEquals("", prefs.getAccessToken());
    }

    @Test
    public void chatClientLoggedIn() throws Exception {
        main("student1");
        // Polls until the app reports the chat client logged in; by then the server marks user
        // 1001 online.
        waitFor(app::isLoginEmClient);
        assertEquals("1001", EMClient.getInstance().getCurrentUser());
        assertTrue(server.store.find("emUsers", "userId", "1001").get("online").getAsBoolean());
    }

    @Test
    public void storagePermissionAskedOnce() throws Exception {
        MainActivity1 main = main("student1");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int[] denied = new int[asked.requestedPermissions.length];
        // PERMISSION_DENIED for every asked permission brings up the refusal dialog.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        idle();
        assertTrue(dialogWith("您拒绝了存储权限请求").isShowing());

        // A second start must not ask again, so its shadow has no recorded request.
        assertNull(shadowOf(start(MainActivity1.class)).getLastRequestedPermission());
    }

    @Test
    public void studyTimeReportedToServer() throws Exception {
        main("student1");
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(StudyStatisticsService.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started services, so the test creates the service itself from
        // the recorded intent.
        ServiceController<StudyStatisticsService> service = Robolectric.buildService(StudyStatisticsService.class, intent).create();
        JsonArray logs = server.store.table("userLogs");
        // Advances the main looper's clock by 90 s; screen off then makes the service send one log
        // of 90 for user 1001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor(() -> logs.size() == 1);
        assertEquals("1001", logs.get(0).getAsJsonObject().get("userId").getAsString());
        assertEquals(90, logs.get(0).getAsJsonObject().get("duration").getAsLong());

        // Screen on starts a new period. 30 s later, destroying the service sends a second log of
        // 30, not 120, so each log covers only its own period.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        service.destroy();
        waitFor(() -> logs.size() == 2);
        assertEquals(30, logs.get(1).getAsJsonObject().get("duration").getAsLong());
    }
}
