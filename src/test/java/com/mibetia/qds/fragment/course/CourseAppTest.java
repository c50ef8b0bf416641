/*
 * Reaches the course screen the way a user does, then reads what it shows. openCourses logs in,
 * starts the main activity from the started intent, taps the course tile and builds CourseActivity
 * through a controller kept in courseScreen, so a test can recreate it later. The read helpers go
 * from the activity to the fragment in fragment_content, then to its visible child tab and that
 * tab's RecyclerView. That RecyclerView is measured and laid out by hand, so its rows exist as
 * child views that can be read.
 */
package com.mibetia.qds.fragment.course;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qds.AppTest;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.CourseActivity;
import com.mibetia.qds.activity.MainActivity1;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Reaches the course screen as a user does (log in, the home tab's course tile) and reads it. */
public abstract class CourseAppTest extends AppTest {

    /**
     * Kept so a test can recreate the activity as a configuration change would.
     */
    protected ActivityController<CourseActivity> courseScreen;

    protected CourseActivity openCourses(String account) throws Exception {
        login(account, "Abc12345");
        MainActivity1 main = start(MainActivity1.class, nextStarted());
        tap(main, R.id.home_img6);
        // started passes over any other activities the tap launched before CourseActivity; setup
        // takes the activity through create, start and resume.
        courseScreen = Robolectric.buildActivity(CourseActivity.class, started(CourseActivity.class)).setup();
        return courseScreen.get();
    }

    /** The next started activity of this class; others started meanwhile are passed over. */
    protected Intent started(Class<?> type) {
        // The loop relies on nextStarted giving each later intent in turn and null once none is
        // left; reaching null ends in the AssertionError below.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    protected static ViewGroup tabs(CourseActivity a) {
        // The first child of the indicator holds one view per tab, so its child count is the
        // number of tabs.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_indicator)).getChildAt(0);
    }

    /** The rows of the shown tab, laid out. */
    protected static RecyclerView rows(CourseActivity a) {
        Fragment course = a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        for (Fragment tab : course.getChildFragmentManager().getFragments()) {
            // The child manager can hold several tab fragments at once; the one with its menu
            // visible and a created view counts as the shown tab.
            if (tab.isMenuVisible() && tab.getView() != null) {
                return layout(tab.getView().findViewById(R.id.recyclerView));
            }
        }
        throw new AssertionError("no tab shown");
    }

    protected static List<String> titles(CourseActivity a) {
        List<String> titles = new ArrayList<>();
        RecyclerView rv = rows(a);
        // Only rows laid out as child views are read, so rows past the measured height would be
        // missing from the list.
        for (int i = 0; i < rv.getChildCount(); i++) titles.add(text(rv.getChildAt(i), R.id.item_course_title));
        return titles;
    }

    protected static RecyclerView layout(RecyclerView rv) {
        // There is no real window to lay the list out, so it is measured here at exactly 480 wide
        // and at most 4000 tall; that leaves room for the short lists these tests use.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        // Laying out at the measured height makes every bound row a child view.
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        return rv;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
