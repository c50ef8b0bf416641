/*
 * Exercises the learn screen's homework page (index 4) and exams page (index 5) for a student who
 * has paid. The first test checks list order and status labels, filters with the head menu, opens
 * the choice dialog from a row's status button and checks the page path started for the chosen
 * entry. The second test stores a subject-to-version map on the user before login. It then checks
 * that tapping a subject in the exam menu leaves the status column on its "全部" item and shows all
 * three of that subject's exams.
 */
package com.mibetia.qds.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qds.R;
import com.mibetia.qds.fragment.LearnAppTest;
import com.mibetia.qds.fragment.learn.PaperTreeDialog;
import com.mibetia.qds.view.HeadMenuLinearLayoutExpand;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class MyHomeWorkExamTest extends LearnAppTest {

    @Test
    public void homeworkAndExamsListFilterAndOpen() throws Exception {
        pay("student1");
        openLearn("student1");
        View homework = showPage(4).getView();
        RecyclerView list = homework.findViewById(R.id.rv_my_homework);
        // Waits for all four rows in this order; the status texts on the next line match these
        // titles by position.
        waitFor(() -> texts(list, R.id.item_teacher_title_tv).equals(List.of("古诗文背诵", "三角形的边 课后作业", "Unit 1 单词默写", "全等三角形 练习")));
        assertEquals(List.of("未开始", "测验中", "已交卷", "已结束"), texts(list, R.id.item_teacher_status_btn));
        row(list, "古诗文背诵").findViewById(R.id.item_teacher_status_btn).performClick(); // not started: nothing to open
        // A not-started entry must not open the paper tree dialog, so the latest dialog, if there
        // is one, must be of another type.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaperTreeDialog);
        click(homework.findViewById(R.id.head_menu), "数学");
        // The subject filter keeps the two maths entries in their earlier relative order.
        waitFor(() -> texts(list, R.id.item_teacher_title_tv).equals(List.of("三角形的边 课后作业", "全等三角形 练习")));
        row(list, "三角形的边 课后作业").findViewById(R.id.item_teacher_status_btn).performClick();
        // The dialog lists the row's title first, then the choices offered for that entry.
        assertEquals(List.of("三角形的边 课后作业", "课程预习", "整卷测验"), choices());
        choose("整卷测验");
        // The full-paper choice opens the answer pad with type 1 and mode 1; the 单题练习 choice on
        // the learn trees uses mode 2.
        assertEquals("/mooc/paper/answerpad/H401?type=1&mode=1", startedPage());

        View exams = showPage(5).getView();
        RecyclerView examList = exams.findViewById(R.id.rv_my_examination);
        waitFor(() -> find(examList, "八年级数学第一次月考") != null);
        // Filtering on 已交卷 leaves only the submitted exam, and its choice opens the marking pad
        // rather than the answer pad.
        click(exams.findViewById(R.id.head_menu), "已交卷");
        waitFor(() -> texts(examList, R.id.item_teacher_title_tv).equals(List.of("八年级数学第一次月考")));
        row(examList, "八年级数学第一次月考").findViewById(R.id.item_teacher_status_btn).performClick();
        assertEquals(List.of("八年级数学第一次月考", "课程预习", "查看试卷"), choices());
        choose("查看试卷");
        assertEquals("/mooc/paper/marking_pad/R9004?type=1", startedPage());
    }

    @Test
    public void examSubjectTapWithSavedVersionsKeepsAllStatuses() throws Exception {
        pay("student1");
        // The map is put on the user record in the fake server's store before openLearn, so it is
        // already there when the student logs in.
        server.store.find("users", "username", "student1").add("subjectVersionMap", JsonParser.parseString("{\"1\":\"1\",\"2\":\"1\",\"3\":\"1\"}"));
        openLearn("student1");
        View exams = showPage(5).getView();
        RecyclerView examList = exams.findViewById(R.id.rv_my_examination);
        waitFor(() -> find(examList, "八年级数学第一次月考") != null);
        click(exams.findViewById(R.id.head_menu), "数学");
        HeadMenuLinearLayoutExpand menu = exams.findViewById(R.id.head_menu);
        // Container index 1 holds the status column; after a subject tap its checked item must
        // still be "全部".
        assertEquals("全部", menu.getCurMenuItemContainer().get(1).getCheckedMenuItemBean().getText());
        // All three maths exams show, whatever their status.
        waitFor(() -> texts(examList, R.id.item_teacher_title_tv).equals(List.of("八年级数学期中测验", "八年级数学周测", "八年级数学第一次月考")));
    }
}
