/*
 * Tests the me tab of the main screen as student1 or student2. It covers log-out with a live or
 * revoked token, the header's name, masked phone and unread count, and avatar and camera choices
 * through permission requests. It also covers clearing the cache and reopening the manual, the
 * update offer, and the web pages behind three rows. answerPermissions takes the oldest pending
 * permission request from the activity's started-for-result queue and replies with one result per
 * name, so requests are answered in the order the screen made them. nextForResult then skips past
 * these to the real picker or camera intent.
 */
package com.mibetia.qds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.LocalPDFActivity;
import com.mibetia.qds.activity.LoginActivity;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.web.WebChildActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MeFragmentTest extends MeTabBase {

    @Test
    public void logOutRevokesTheTokenAndGoesBackToLogin() throws Exception {
        openMe("student1");
        String token = prefs.getAccessToken();
        tap(main, R.id.me_login_out);
        waitFor(main::isFinishing);
        // The old token no longer maps to a user on the server, the stored token is emptied, and
        // the login screen is the next start.
        assertNull(server.store.userByToken(token));
        assertEquals("", prefs.getAccessToken());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logOutWithAnExpiredTokenStillGoesBackToLogin() throws Exception {
        openMe("student1");
        // Even when the server no longer knows the token, log-out still clears the local token and
        // opens the login screen.
        server.store.revoke(prefs.getAccessToken());
        tap(main, R.id.me_login_out);
        waitFor(main::isFinishing);
        assertEquals("", prefs.getAccessToken());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void headerShowsNameMaskedPhoneAndUnreadCount() throws Exception {
        openMe("student1");
        assertEquals("李明", text(main, R.id.me_name));
        // The phone keeps its first three and last four digits. The unread count of 3 is awaited
        // because it arrives after the header is filled.
        assertEquals("138****8000", text(main, R.id.me_bind_phone_number));
        waitFor(() -> "3".equals(text(main, R.id.me_message_toast)));
    }

    @Test
    public void unvalidatedPhoneMarkedUnboundAndManyUnreadShownAs99Plus() throws Exception {
        // student2's phone is set without validation, so it shows masked with the unbound note.
        // 120 copies of message 5, each with a new id of 9 followed by the index, raise the count
        // to a value shown as 99+.
        user("1002").addProperty("phone", "13600136000");
        JsonArray messages = server.store.table("userMessages");
        for (int i = 0; i < 120; i++) {
            JsonObject m = messages.get(5).getAsJsonObject().deepCopy();
            m.addProperty("id", "9" + i);
            messages.add(m);
        }
        openMe("student2");
        assertEquals("136****6000（未绑定）", text(main, R.id.me_bind_phone_number));
        waitFor(() -> "99+".equals(text(main, R.id.me_message_toast)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarPickedAfterAFirstTimeGrantIsUploadedAndSaved() throws Exception {
        openMe("student1");
        // Refusing the start-up storage request first means the next answer goes to the request
        // made by the gallery choice.
        answerPermissions(false); // the start-up storage request
        choosePhoto(1);
        answerPermissions(true);
        IntentForResult pick = nextForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked content Uri is backed by a registered stream holding a 64 × 64 JPEG, so the
        // app reads real image bytes from it.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // Once uploaded, the photo URL saved in prefs lies under the server's /files/head/ path
        // and equals the user's headIcon on the server.
        waitFor(() -> !StringUtils.isNullOrEmpty(prefs.getPhoto()));
        assertTrue(prefs.getPhoto().startsWith(server.url() + "/files/head/"));
        assertEquals(prefs.getPhoto(), user("1001").get("headIcon").getAsString());
    }

    @Test
    public void cameraRefusedShowsATipAndGrantedTakesAPhotoIntoTheAppsFile() throws Exception {
        openMe("student1");
        answerPermissions(false);
        choosePhoto(0);
        // Refusing the camera request shows the settings tip and starts nothing for a result. The
        // second, granted try starts image capture with an output Uri from the app's file
        // provider.
        assertTrue(answerPermissions(false).contains(Manifest.permission.CAMERA));
        assertEquals("您选择了取消，您可以到设置里修改权限", ShadowToast.getTextOfLatestToast());
        assertNull(nextForResult());
        choosePhoto(0);
        answerPermissions(true);
        Intent camera = nextForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("com.mibetia.qds.fileprovider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
    }

    /**
     * Opens the photo dialog and clicks a list item: these tests use 0 for the camera and 1 for
     * the gallery.
     */
    private void choosePhoto(int item) {
        tap(main, R.id.me_head_photo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /** Answers the oldest pending permission request as the system's dialog does. */
    private List<String> answerPermissions(boolean grant) {
        IntentForResult ask;
        // Starts for a result that are not permission requests are dropped here until the oldest
        // request with the permissions action is reached.
        do {
            ask = shadowOf(main).getNextStartedActivityForResult();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(ask.intent.getAction()));
        String[] names = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every requested permission gets the same answer. Granting also marks them held in the
        // shadow app so later checks see them, while a refusal leaves them unheld.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(app).grantPermissions(names);
        // The reply carries names and results the way the system's permission screen returns them,
        // so the activity's result handling runs as on a device.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return Arrays.asList(names);
    }

    /** The next screen started for a result, past permission requests and plain starts. */
    private IntentForResult nextForResult() {
        IntentForResult next;
        do {
            next = shadowOf(main).getNextStartedActivityForResult();
        } while (next != null && (next.requestCode < 0 || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())));
        return next;
    }

    @Test
    public void cacheClearedAndTheManualCopiedBackWhenOpened() throws Exception {
        openMe("student1");
        // The manual PDF is in the cache dir once the tab has loaded. Clearing the cache deletes
        // it and shows 0B, so the manual row must copy it back, shown by the viewer reaching page
        // 1 of 3.
        File manual = new File(app.getCacheDir(), "student_android.pdf");
        waitFor(() -> "3".equals(text(main, R.id.me_message_toast)) && manual.exists());
        tap(main, R.id.me_cache);
        positive(dialog("确定清理软件缓存吗"));
        assertFalse(manual.exists());
        assertEquals("0B", text(main, R.id.me_cache_size));
        LocalPDFActivity pdf = row(R.id.me_manual, LocalPDFActivity.class);
        waitFor(() -> "1/3".equals(text(pdf, R.id.pdf_page_number)));
    }

    @Test
    public void versionShownAndAnUpdateOfferedOnlyWhenNewer() throws Exception {
        openMe("student1");
        assertEquals("1.0", text(main, R.id.me_version));
        tap(main, R.id.me_update);
        Dialog offer = dialog("升级提示");
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("新增自适应学习"));
        // Storage access is asked first; its grant starts the one download.
        positive(offer);
        // The grant is replied with an all-zero array, and PERMISSION_GRANTED is 0, so every asked
        // permission counts as granted. The looper is idled so exactly one progress dialog
        // appears.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.update_progress) != null).count());
        // Removing the second version entry under the store's lock leaves nothing newer, so the
        // next check only toasts that the app is current.
        synchronized (server.store) {
            server.store.table("versions").remove(1);
        }
        tap(main, R.id.me_update);
        waitForToast("当前已是最新版本!");
    }

    @Test
    public void helpMedalAndPrizePagesOpened() throws Exception {
        openMe("student1");
        // The three rows map in order to the page paths and toolbar titles. Each opens a web
        // screen whose loaded URL is the server's address plus that path.
        int[] rows = {R.id.me_help, R.id.me_medal, R.id.me_prize};
        String[] pages = {"/mooc/helps/index", "/mooc/html/user.html#/info/myAptitude", "/mooc/html/user.html#/info/myPrize"};
        String[] titles = {"帮助中心", "勋章特权说明", "我的奖章"};
        for (int i = 0; i < rows.length; i++) {
            WebChildActivity page = row(rows[i], WebChildActivity.class);
            assertEquals(server.url() + pages[i], shadowOf(webView(page)).getLastLoadedUrl());
            assertEquals(titles[i], text(page, R.id.toolbar_title));
        }
    }
}
