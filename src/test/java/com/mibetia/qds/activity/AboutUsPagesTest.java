/*
 * Tests two about-us screens against the stub server. In one, a single web page and the tab row
 * drive each other through a script bridge. In the other, three fragments each load their own
 * anchor of the same page.
 */
package com.mibetia.qds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.mibetia.qds.R;
import com.mibetia.qds.web.EwAppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** About us: one page with anchors (AboutUsActivity1, from the me tab) and three tab pages (AboutUsActivity). */
public class AboutUsPagesTest extends EwAppTest {

    @Test
    public void anchorTabsFollowThePage() throws Exception {
        AboutUsActivity1 about = fromMeTab(R.id.me_about, AboutUsActivity1.class);
        WebView view = webView(about.findViewById(R.id.fragment_content));
        assertEquals(server.url() + "/mooc/input/about#aboutDiv", loaded(view));
        assertEquals("关于我们", title(about));

        // A tab tap does not reload the page; it runs a script that scrolls to that tab's anchor.
        tap(about, R.id.tab_contact_title);
        idle();
        assertEquals("javascript:window.gotoAnchor('contactUsDiv');", loaded(view));
        // Calling the bridge reports a scrolled-to section as the page's script would, and the
        // title and underline follow it.
        bridge(view).changeTab("contactUsDiv"); // the page scrolled there
        idle();
        assertEquals("联系我们", title(about));
        assertEquals(View.VISIBLE, about.findViewById(R.id.tab_contact_line).getVisibility());
        assertEquals(View.INVISIBLE, about.findViewById(R.id.tab_about_line).getVisibility());
        // An anchor that matches no tab leaves the last tab selected.
        bridge(view).changeTab("bannerDiv"); // a section of the page that is no tab
        idle();
        assertEquals("联系我们", title(about));
        assertEquals(View.VISIBLE, about.findViewById(R.id.tab_contact_line).getVisibility());
    }

    @Test
    public void tabPagesEachLoadTheirSection() throws Exception {
        login("student1", "Abc12345");
        ActivityController<AboutUsActivity> screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
        AboutUsActivity about = screen.get();
        idle();
        assertEquals("关于我们", title(about));
        tap(about, R.id.tab_contact_title);
        idle();
        tap(about, R.id.tab_common_title);
        idle();
        assertEquals("常见问题", title(about));
        // The taps have created all three pages, so the fragment list holds them in tab order, and
        // only the last one tapped, the third, is visible.
        List<Fragment> pages = about.getSupportFragmentManager().getFragments();
        String[] anchors = {"aboutDiv", "contactUsDiv", "FAQDiv"};
        for (int i = 0; i < 3; i++) {
            WebView view = webView(pages.get(i).getView());
            assertEquals(server.url() + "/mooc/input/about#" + anchors[i], loaded(view));
            assertNotNull(bridge(view));
            assertEquals(i == 2, pages.get(i).isVisible());
        }

        // Turned: the first page alone, as at the start.
        AboutUsActivity turned = screen.recreate().get();
        // After recreation, as on rotation, only the first page and its title come back, not the
        // tab chosen before.
        idle();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
        assertEquals("关于我们", title(turned));
    }
}
