/*
 * From the logged-in home screen, checks that the home container holds eight children and that
 * three tiles start their screens: class life with its two tabs, courses, and the chat list with
 * its title passed as an extra.
 */
package com.mibetia.qds.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetia.qds.R;
import com.mibetia.qds.activity.ClassDynamicActivity;
import com.mibetia.qds.activity.CourseActivity;
import com.mibetia.qds.activity.EaseConversationListActivity;
import com.mibetia.qds.activity.MainActivity1;

import org.junit.Test;

public class HomeFragment1Test extends ClassLifeAppTest {

    /** The home page (partner schools and units) leads into class life, courses and class chat. */
    @Test
    public void homeLeadsIntoClassLifeCoursesAndChat() throws Exception {
        MainActivity1 main = home("student1");
        assertEquals(8, ((LinearLayout) main.findViewById(R.id.home_container)).getChildCount());
        tap(main, R.id.home_img5);
        // Class life is built from the intent the tile actually started, so its tab strip is read
        // from a real launch.
        ClassDynamicActivity classLife = start(ClassDynamicActivity.class, started(ClassDynamicActivity.class));
        LinearLayout tabs = classLife.findViewById(R.id.class_dynamic_tab_indicator);
        assertEquals("动态", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("成长天地", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The same home instance is used for the remaining tiles; each start is checked through
        // started, which skips any other starts in the queue.
        tap(main, R.id.home_img6);
        started(CourseActivity.class);
        tap(main, R.id.home_img7);
        assertEquals("班级聊天", started(EaseConversationListActivity.class).getStringExtra(EaseConversationListActivity.KEY_TITLE));
    }
}
