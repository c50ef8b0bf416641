/*
 * Checks the course screen's list against the fake server's data for two students. The first test
 * checks one tab per subject, the rows for the newest day, a tab switch, and that recreating the
 * activity leaves exactly one course fragment, which loads its list again. The second drives the
 * date and subject spinners and waits for the expected titles. The third checks that a student
 * with no classroom gets the server's message as a toast and no tabs. Every read of the list is
 * wrapped in waitFor, because loads can end after the call that starts them.
 */
package com.mibetia.qds.fragment.course;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import com.mibetia.qds.R;
import com.mibetia.qds.activity.CourseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class CourseFragmentTest extends CourseAppTest {

    @Test
    public void listLoadsOneTabPerSubject() throws Exception {
        CourseActivity courses = openCourses("student1");
        // Both the tabs and the first rows must exist before counting, and either can arrive after
        // openCourses returns.
        waitFor(() -> tabs(courses).getChildCount() > 0 && rows(courses).getChildCount() > 0);
        assertEquals(2, tabs(courses).getChildCount());
        assertEquals("数学", ((android.widget.TextView) tabs(courses).getChildAt(0)).getText().toString());
        // The newest day of the first subject is chosen: its one lesson, with its three parts.
        View row = rows(courses).getChildAt(0);
        assertEquals(List.of("一元二次方程的解法"), titles(courses));
        assertEquals("数学——赵老师", text(row, R.id.item_course_creator));
        assertEquals("共4份内容", text(row, R.id.item_course_b_count));
        assertEquals("共3份内容", text(row, R.id.item_course_i_count));
        assertEquals("共4份内容", text(row, R.id.item_course_a_count));

        // A click on the second tab's view switches the subject; the wait is for that subject's
        // single lesson.
        tabs(courses).getChildAt(1).performClick();
        waitFor(() -> titles(courses).equals(List.of("Unit 5 阅读课")));

        // Turned: the restored course page alone, its list loaded again.
        CourseActivity turned = courseScreen.recreate().get();
        // Counts fragments held in the content container after recreate; two would mean the
        // restored fragment plus a newly added one.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragment_content).count());
        waitFor(() -> rows(turned).getChildCount() > 0);
    }

    @Test
    public void dateAndSubjectFiltersChangeTheList() throws Exception {
        CourseActivity courses = openCourses("student1");
        waitFor(() -> rows(courses).getChildCount() > 0);
        Spinner dates = courses.findViewById(R.id.course_time_sp);
        Spinner subjects = courses.findViewById(R.id.course_subject_sp);
        assertEquals(3, dates.getCount()); // the placeholder, then the maths days newest first

        // Index 2 is the older maths day, since index 0 is the placeholder and the days come
        // newest first; that day has one lesson.
        dates.setSelection(2);
        waitFor(() -> titles(courses).equals(List.of("勾股定理复习")));
        dates.setSelection(0); // the placeholder: any day
        waitFor(() -> titles(courses).equals(List.of("一元二次方程的解法", "勾股定理复习")));
        // With the date back on the placeholder, choosing the second subject lists that subject's
        // lessons across all of its days.
        subjects.setSelection(1);
        waitFor(() -> titles(courses).equals(List.of("Unit 5 阅读课", "Unit 4 写作")));
    }

    @Test
    public void noClassroomShowsTheServerMessage() throws Exception {
        CourseActivity courses = openCourses("student2");
        waitFor(() -> "暂无班级列表！".equals(ShadowToast.getTextOfLatestToast()));
        // The failed load leaves the indicator without tab views.
        assertEquals(0, tabs(courses).getChildCount());
    }
}
