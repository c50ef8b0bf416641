/*
 * Drives WebChildActivity as the me tab's medal row opens it, with the test server behind every
 * URL. Tests act through the JsCallObj registered on the WebView and check the toolbar,
 * orientation, history and progress bar; they press back both through the activity and through the
 * view's own key listener, cut the network to reach the failure banner, and run the photo flow
 * from the chooser dialog through a gallery pick to an upload the server records and a javascript:
 * call back into the page. Each bridge call is followed by idle(), because its effects only show
 * after the main looper runs.
 */
package com.mibetia.qds.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.JsCallObj;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** WebChildActivity: a server page with the JS bridge, opened from the me tab. */
public class WebChildActivityTest extends EwAppTest {

    @Test
    public void pageTitleOrientationBackAndClose() throws Exception {
        WebChildActivity page = fromMeTab(R.id.me_medal, WebChildActivity.class);
        WebView view = webView(page.findViewById(R.id.child_content));
        String url = server.url() + "/mooc/html/user.html#/info/myAptitude";
        assertEquals(url, loaded(view));
        assertEquals("勋章特权说明", title(page));
        JsCallObj js = bridge(view);

        js.changeTitle("我的资质");
        idle();
        assertEquals("我的资质", title(page));
        // The bridge takes 0 for landscape and 1 for portrait, as the two asserts show.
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
        // One goBack and the save script as the last load show that back both saves the answer and
        // navigates inside the view.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals("javascript:window.temporarySaveAnswer(true);", loaded(view));

        // The next load shows the bar from its first progress on.
        ProgressBar bar = page.findViewById(R.id.web_progress);
        // Progress is fed straight to the chrome client the activity installed, because the shadow
        // WebView does not load pages itself; after 100 hides the bar, a lower value must bring it
        // back.
        view.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());
        view.getWebChromeClient().onProgressChanged(view, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());

        js.closeCurrentActivity();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backKeyOnAPageOpenedByAPageSavesTheAnswerAndClosesIt() throws Exception {
        WebChildActivity first = fromMeTab(R.id.me_medal, WebChildActivity.class);
        // The first page opens a second one through the bridge; the second is the page whose back
        // key is tested.
        bridge(webView(first.findViewById(R.id.child_content))).jumpWebChildActivity(server.url() + "/mooc/html/paper.html");
        idle();
        WebChildActivity page = start(WebChildActivity.class, started(WebChildActivity.class));
        WebView view = webView(page.findViewById(R.id.child_content));
        // The key as the view hands it to its listener (the WebView stand-in keeps keys to itself).
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        // Only ACTION_DOWN is sent; with no history pushed on this view, that key alone both loads
        // the save script and finishes the page.
        keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("javascript:window.temporarySaveAnswer(true);", loaded(view));
        assertTrue(page.isFinishing());
    }

    @Test
    public void noNetworkShowsTheBannerUntilARetryLoads() throws Exception {
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Kept before clearing so the retry below can put the original network back.
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        WebChildActivity page = fromMeTab(R.id.me_medal, WebChildActivity.class);
        WebView view = webView(page.findViewById(R.id.child_content));
        // null means no load was issued at all, not even a blank page.
        assertNull(loaded(view));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_page_failed_banner_detail).getVisibility());
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast());

        network.setActiveNetworkInfo(online);
        // With the network back, the tap on the banner retries the same URL and hides the banner.
        tap(page, R.id.layout_page_failed_banner_detail);
        assertEquals(server.url() + "/mooc/html/user.html#/info/myAptitude", loaded(view));
        assertEquals(View.GONE, page.findViewById(R.id.layout_page_failed_banner_detail).getVisibility());
    }

    @Test
    public void takePhotoUploadsAndHandsTheUrlToThePage() throws Exception {
        WebChildActivity page = fromMeTab(R.id.me_medal, WebChildActivity.class);
        WebView view = webView(page.findViewById(R.id.child_content));
        // Storage permissions are granted before takePhoto so the flow reaches the chooser dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The index 7' holds a quote, which the final javascript: call must escape as \' inside
        // its single-quoted argument.
        bridge(view).takePhoto("7'");
        idle();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 1, 1); // 从相册选一张
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 by 30 PNG, so the width and height the page receives can be checked against
        // known numbers.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The picked content URI is backed by these PNG bytes, which the activity reads when the
        // result arrives.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The upload finishes asynchronously, so the test polls until the page call appears
        // instead of idling once.
        waitFor(() -> loaded(view).startsWith("javascript:window.photographToCurrentAnswerEditor"));
        // The server store finds the upload by its index, giving the uploader id, expected to be
        // 1001 for the logged-in student, and the generated file name used to build the URL.
        JsonObject upload = server.store.find("uploads", "index", "7'");
        assertEquals("1001", upload.get("userId").getAsString());
        String fileUrl = server.url() + "/files/web/" + upload.get("name").getAsString();
        // The page gets four single-quoted strings: the escaped index 7\', the file URL, width 40
        // and height 30.
        assertEquals("javascript:window.photographToCurrentAnswerEditor('7\\'','" + fileUrl + "','40','30');", loaded(view));
    }
}
