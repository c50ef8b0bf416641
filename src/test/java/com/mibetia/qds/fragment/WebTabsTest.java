/*
 * Drives the tablet layout's web tabs from the main screen and checks what each tab's WebView is
 * told to load. Each test logs in, taps a bottom tab, lets queued work run with idle, then finds
 * the tab's fragment by its tag and reads its WebView. The first load of a tab is a full page URL
 * with the bridge attached. After finishLoading reports a complete page, later tab taps switch
 * routes by running JavaScript on that same page rather than loading a new URL. The last test
 * checks that a student in a lower grade gets a refusal dialog and no adaptive fragment.
 */
package com.mibetia.qds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mibetia.qds.R;
import com.mibetia.qds.activity.MainActivity1;
import com.mibetia.qds.web.EwAppTest;
import com.mibetia.qds.web.WebChildActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The tablet's web tabs: assess / error (ChangePageFragment) and adaptive learning (AdaptionFragment). */
@Config(qualifiers = "xlarge")
public class WebTabsTest extends EwAppTest {

    /** The page finished loading, as the WebView reports it. */
    private static void finishLoading(WebView view) {
        // A WebView reports a complete page as progress 100, so the chrome client is called with
        // that value directly; the idle afterwards lets anything it posts run before the test
        // reads the view again.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        idle();
    }

    @Test
    public void assessAndErrorTabsLoadTheirRoutes() throws Exception {
        MainActivity1 main = main("student1");
        tap(main, R.id.main_help_ll);
        idle();
        // The fragment is looked up by its tag, and the same WebView is then checked after the
        // assess tap, so the help and assess tabs share one page.
        View page = main.getSupportFragmentManager().findFragmentByTag("learn1").getView();
        WebView view = webView(page);
        assertEquals(server.url() + "/mooc/html/user.html#/garden/error", loaded(view));
        assertNotNull(bridge(view));
        finishLoading(view);
        // Once the page has finished, the route is changed by a javascript: call instead of the
        // route in the URL's fragment.
        assertEquals("javascript:window.changePageByKey('error');", loaded(view));
        // The failure panel's retry loads the chosen route again, also once a load has finished.
        page.findViewById(R.id.content_fail).performClick();
        assertEquals(server.url() + "/mooc/html/user.html#/garden/error", loaded(view));

        tap(main, R.id.main_assess_ll);
        idle();
        // The assess tap changes the screen title as well as the page route.
        assertEquals("个人发展", title(main));
        assertEquals("javascript:window.changePageByKey('assess');", loaded(view));

        // A link in the page opens as a child page.
        String link = server.url() + "/mooc/html/marking_pad.html#/paper/3";
        // A true return means the WebView does not follow the link itself; the app starts a child
        // activity for it instead, with the URL unchanged and the title the test expects for this
        // link.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        Intent child = started(WebChildActivity.class);
        assertEquals(link, child.getStringExtra(WebChildActivity.KEY_URL));
        assertEquals("答题详情", child.getStringExtra(WebChildActivity.KEY_TITLE));
    }

    @Test
    public void adaptiveLearningTabsSendTheirRouteKeys() throws Exception {
        MainActivity1 main = main("student1");
        tap(main, R.id.main_adaption_ll);
        idle();
        // The adaptive tab has its own fragment, tagged "adaption", and its page starts from a
        // different route of the server than the help tab's page.
        WebView view = webView(main.getSupportFragmentManager().findFragmentByTag("adaption").getView());
        assertEquals(server.url() + "/#/SingleLogin", loaded(view));
        assertNotNull(bridge(view));
        finishLoading(view);
        // Route keys on this tab are paths, unlike the plain keys of the assess and error tabs.
        assertEquals("javascript:window.changePageByKey('/main/index');", loaded(view));
        tap(main, R.id.adaption_unit_ll);
        idle();
        assertEquals("javascript:window.changePageByKey('/main/section');", loaded(view));
        // Leaving the tab pauses the page's answer time; coming back goes on with it.
        tap(main, R.id.main_home_ll);
        idle();
        assertEquals("javascript:window.pauseAnswer();", loaded(view));
        tap(main, R.id.main_adaption_ll);
        idle();
        assertEquals("javascript:window.goAheadAnswer();", loaded(view));
    }

    @Test
    public void adaptiveLearningRefusedBelowMiddleGrade() throws Exception {
        // Below the required grade the tap must not add the fragment at all; the refusal text is
        // read from the standard message view of the latest dialog.
        MainActivity1 main = main("student2"); // 五年级
        tap(main, R.id.main_adaption_ll);
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("adaption"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("对不起，您的年级当前咱不支持自适应系统功能！",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
