package com.mibetia.qds.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.MainActivity1;
import com.mibetia.qds.protocol.bean.JsCallObj;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** WebChildActivity: a server page with the JS bridge, opened from the me tab. */
public class WebChildActivityTest extends EwAppTest {

    private WebChildActivity medalPage() throws InterruptedException {
        MainActivity1 main = main("student1");
        tap(main, R.id.main_me_ll);
        idle();
        tap(main, R.id.me_medal);
        return start(WebChildActivity.class, started(WebChildActivity.class));
    }

    @Test
    public void pageTitleOrientationBackAndClose() throws Exception {
        WebChildActivity page = medalPage();
        WebView view = webView(page.findViewById(R.id.child_content));
        String url = server.url() + "/mooc/html/user.html#/info/myAptitude";
        assertEquals(url, loaded(view));
        assertEquals("勋章特权说明", title(page));
        JsCallObj js = bridge(view);

        js.changeTitle("我的资质");
        idle();
        assertEquals("我的资质", title(page));
        js.setRequestedOrientation(0);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        js.setRequestedOrientation(1);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());

        // The page followed a link: back returns to the first page (saving the answer) and keeps the screen.
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).pushEntryToHistory(server.url() + "/mooc/html/user.html#/info/myPrize");
        page.onBackPressed();
        idle();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals("javascript:window.temporarySaveAnswer(true);", loaded(view));

        js.closeCurrentActivity();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void takePhotoUploadsAndHandsTheUrlToThePage() throws Exception {
        WebChildActivity page = medalPage();
        WebView view = webView(page.findViewById(R.id.child_content));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge(view).takePhoto("7");
        idle();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 1, 1); // 从相册选一张
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        waitFor(() -> loaded(view).startsWith("javascript:window.photographToCurrentAnswerEditor"));
        JsonObject upload = server.store.find("uploads", "index", "7");
        assertEquals("1001", upload.get("userId").getAsString());
        String fileUrl = server.url() + "/files/web/" + upload.get("name").getAsString();
        assertEquals("javascript:window.photographToCurrentAnswerEditor('7','" + fileUrl + "','40','30');", loaded(view));
        assertTrue(Arrays.equals(png.toByteArray(), new URL(fileUrl).openStream().readAllBytes()));
    }
}
