/*
 * Tests the learn screen's tree pages, shown by index: chapters (0), knowledge points (1), steps
 * (2) and teacher papers (3). Each server-backed test pays for the student, opens the learn
 * screen, shows a page and waits for a known row. It then expands rows, taps their study or status
 * buttons and checks the choices offered and the page path or toast that follows. One test binds
 * PaperTreeNodeBinder rows directly, with no server, to check that a reused view holder takes on
 * the state of its new node.
 */
package com.mibetia.qds.fragment.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.QuestionVideoActivity;
import com.mibetia.qds.adapter.PaperTreeNodeBinder;
import com.mibetia.qds.fragment.LearnAppTest;
import com.mibetia.qds.protocol.bean.PaperTreeBean;
import com.mibetia.qds.protocol.bean.PaperTreeNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerStandard;
import tellh.com.recyclertreeview_lib.TreeNode;

public class ChildLearnFragmentTest extends LearnAppTest {

    /** The tree of head tab page once it shows the row. */
    private RecyclerView tree(int page, String row) throws InterruptedException {
        // The tree fills in after the page shows, so waiting for a row's text makes the later
        // reads see the rows.
        RecyclerView tree = showPage(page).getView().findViewById(R.id.learn_rv);
        waitFor(() -> find(tree, row) != null);
        return tree;
    }

    private static TextView study(RecyclerView tree, String row) {
        // The study button is looked up inside the row found by its title, so rows with the same
        // button id don't mix.
        return row(tree, row).findViewById(R.id.item_study_btn);
    }

    @Test
    public void chapterExpandsStudyOpensPadsFiltersChangeTree() throws Exception {
        pay("student1");
        // A menu value with a space reaches the server whole.
        for (JsonObject t : server.store.where("studyTrees", "gradeName", "八年级上册")) t.addProperty("gradeName", "八年级 上册");
        openLearn("student1");
        RecyclerView tree = tree(0, "第十一章 三角形");
        assertEquals(List.of("第十一章 三角形", "第十二章 全等三角形"), texts(tree, R.id.item_title_tv));

        // Clicking a chapter expands it in place: its two sections appear right after it and
        // before the next chapter.
        click(tree, "第十一章 三角形");
        waitFor(() -> texts(tree, R.id.item_title_tv).equals(List.of("第十一章 三角形", "11.1 与三角形有关的线段",
                "11.2 与三角形有关的角", "第十二章 全等三角形")));
        study(tree, "11.1 与三角形有关的线段").performClick();
        // This section offers 查看试卷 last, while the chapter under 北师大版 offers 整卷测验 instead, so the
        // choices follow the node's data.
        assertEquals(List.of("11.1 与三角形有关的线段", "课程预习", "单题练习", "查看试卷"), choices());
        choose("单题练习");
        // On this page 单题练习 opens the answer pad with type 2 and mode 2.
        assertEquals("/mooc/paper/answerpad/E2111?type=2&mode=2", startedPage());
        // The dialog has to be opened again for each choice; here its list is read but not
        // checked.
        study(tree, "11.1 与三角形有关的线段").performClick();
        choices();
        choose("查看试卷");
        assertEquals("/mooc/paper/marking_pad/R9001?type=2", startedPage());

        // The head menu sits beside the tree and is reached through the tree's parent; choosing
        // another textbook version replaces the whole tree.
        click(((View) tree.getParent()).findViewById(R.id.head_menu), "北师大版");
        waitFor(() -> texts(tree, R.id.item_title_tv).equals(List.of("第一章 勾股定理")));
        study(tree, "第一章 勾股定理").performClick();
        assertEquals(List.of("第一章 勾股定理", "课程预习", "单题练习", "整卷测验"), choices());
        choose("课程预习");
        // With no video for this chapter, the preview choice ends in a toast and starts no
        // activity.
        waitFor(() -> "暂无视频".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void studyChoicesFollowTheUsersProgress() throws Exception {
        pay("student1");
        openLearn("student1");
        RecyclerView points = tree(1, "数与式");
        // A top-level knowledge point has its study button gone; only its children can be studied.
        assertEquals(View.GONE, row(points, "数与式").findViewById(R.id.item_study_btn).getVisibility());
        click(points, "数与式");
        waitFor(() -> find(points, "整式的乘法") != null);
        study(points, "实数的运算").performClick();
        assertEquals(List.of("实数的运算", "课程预习", "单题练习", "查看试卷"), choices());
        choose("单题练习");
        // Papers opened from this page carry type 3; 单题练习 uses mode 2 and 整卷测验 mode 1.
        assertEquals("/mooc/paper/answerpad/E4011?type=3&mode=2", startedPage());
        study(points, "整式的乘法").performClick();
        assertEquals(List.of("整式的乘法", "课程预习", "单题练习", "整卷测验"), choices());
        choose("整卷测验");
        assertEquals("/mooc/paper/answerpad/E4012?type=3&mode=1", startedPage());

        RecyclerView steps = tree(2, "几何思维专题");
        click(steps, "几何思维专题");
        waitFor(() -> find(steps, "第3关 中考真题演练") != null);
        // Step buttons follow progress: a step already done, the current step, and a locked step,
        // which is also disabled.
        assertEquals("再练一次", study(steps, "第1关 三角形中的角").getText().toString());
        assertEquals("去闯关", study(steps, "第2关 全等的构造").getText().toString());
        assertEquals("未解锁", study(steps, "第3关 中考真题演练").getText().toString());
        assertFalse(study(steps, "第3关 中考真题演练").isEnabled());
        study(steps, "第2关 全等的构造").performClick();
        assertEquals(List.of("第2关 全等的构造", "主题视频", "单题练习", "整卷测验"), choices());
        choose("主题视频");
        // started passes over other intents to reach the video activity, which is then started so
        // its video dialog shows.
        Intent videos = started(QuestionVideoActivity.class);
        start(QuestionVideoActivity.class, videos);
        View dialog = dialog(QuestionVideoDialog.class);
        JZVideoPlayerStandard player = dialog.findViewById(R.id.item_videoplayer);
        assertEquals("辅助线的添加方法", player.titleTextView.getText().toString());
        // The player's current source must be the video file served by the fake server.
        assertEquals(server.url() + "/files/video/t501-2.mp4", JZUtils.getCurrentFromDataSource(player.dataSourceObjects, player.currentUrlMapIndex));
    }

    @Test
    public void reboundRowShowsItsOwnButtonAndRecord() {
        // One holder is bound twice in turn, as RecyclerView does when it reuses a holder, so the
        // second bind must overwrite what the first one set.
        PaperTreeNodeBinder.ViewHolder holder = new PaperTreeNodeBinder.ViewHolder(LayoutInflater.from(app).inflate(R.layout.item_paper_tree, null));
        PaperTreeNodeBinder steps = new PaperTreeNodeBinder(app, 5, new HashMap<>());
        // A locked step (status "0") is bound first, then a parent node with no status; the button
        // must be enabled again.
        steps.bindView(holder, 0, node(5, "第3关 中考真题演练", "0"));
        steps.bindView(holder, 1, node(5, "几何思维专题", null));
        assertTrue(holder.getStudyBtn().isEnabled());

        // A second binder, built with 10 instead of 5, shows records; after a type 2 node, binding
        // a type 0 node must show the new title and an empty type text.
        PaperTreeNodeBinder records = new PaperTreeNodeBinder(app, 10, new HashMap<>());
        records.bindView(holder, 0, node(2, "三角形 练习", null));
        records.bindView(holder, 1, node(0, "月考 练习", null));
        assertEquals("月考 练习", ((TextView) holder.itemView.findViewById(R.id.record_title)).getText().toString());
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.record_type)).getText().toString());
    }

    /**
     * Builds a single-node tree item; answerShow is "1" for every node, and stepStatus may be
     * null.
     */
    private static TreeNode<PaperTreeNode> node(int type, String label, String stepStatus) {
        PaperTreeBean bean = new PaperTreeBean();
        bean.setType(type);
        bean.setLabel(label);
        bean.setAnswerShow("1");
        bean.setStepStatus(stepStatus);
        return new TreeNode<>(new PaperTreeNode(bean));
    }

    @Test
    public void teacherPapersOpenByTheirStatus() throws Exception {
        pay("student1");
        openLearn("student1");
        RecyclerView papers = tree(3, "八年级数学第一次月考");
        // Status buttons open pages with no choice dialog: a submitted paper goes to the marking
        // pad, one in progress to the answer pad in mode 2, and ended or not-started papers only
        // show a toast.
        row(papers, "八年级数学第一次月考").findViewById(R.id.item_teacher_status_btn).performClick();
        assertEquals("/mooc/paper/marking_pad/R9004?type=1", startedPage());
        row(papers, "八年级数学期中测验").findViewById(R.id.item_teacher_status_btn).performClick();
        assertEquals("/mooc/paper/answerpad/P302?type=1&mode=2", startedPage());
        row(papers, "八年级数学周测").findViewById(R.id.item_teacher_status_btn).performClick();
        assertEquals("已结束", ShadowToast.getTextOfLatestToast());
        click(((View) papers.getParent()).findViewById(R.id.head_menu), "英语");
        waitFor(() -> find(papers, "八年级英语单元测验") != null);
        row(papers, "八年级英语单元测验").findViewById(R.id.item_teacher_status_btn).performClick();
        assertEquals("未开始", ShadowToast.getTextOfLatestToast());
        // None of the toasts started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
