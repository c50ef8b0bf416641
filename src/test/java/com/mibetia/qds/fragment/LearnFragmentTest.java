package com.mibetia.qds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mibetia.qds.R;
import com.mibetia.qds.fragment.home.MyHomeWorkFragment;
import com.mibetia.qds.fragment.learn.ChildLearnFragment;

import org.junit.Test;

import java.util.List;

public class LearnFragmentTest extends LearnAppTest {

    @Test
    public void oneStudyPagePerHeadItemAndTabTapReloads() throws Exception {
        pay("student1");
        openLearn("student1");
        assertEquals(List.of("同步学习", "知识点", "思维训练", "教师发布", "我的作业", "我的考试"), texts(tabs(), 0));
        ChildLearnFragment sync = (ChildLearnFragment) showPage(0);
        RecyclerView syncTree = sync.getView().findViewById(R.id.learn_rv);
        waitFor(() -> texts(syncTree, R.id.item_title_tv).equals(List.of("第十一章 三角形", "第十二章 全等三角形")));
        ChildLearnFragment points = (ChildLearnFragment) showPage(1);
        assertEquals("知识点", points.getTitle());
        RecyclerView pointTree = points.getView().findViewById(R.id.learn_rv);
        waitFor(() -> texts(pointTree, R.id.item_title_tv).equals(List.of("数与式", "图形与几何")));

        synchronized (server.store) {
            JsonObject tree = server.store.where("studyTrees", "mobile", "3").get(0);
            tree.getAsJsonArray("nodes").get(0).getAsJsonObject().addProperty("label", "数与代数");
        }
        tap(main, R.id.main_learn_ll);
        waitFor(() -> texts(pointTree, R.id.item_title_tv).equals(List.of("数与代数", "图形与几何")));
    }

    @Test
    public void withoutSubjectPackageTheExpiryIsShownInsteadOfTreeAndLists() throws Exception {
        openLearn("student1");
        ChildLearnFragment sync = (ChildLearnFragment) showPage(0);
        RecyclerView tree = sync.getView().findViewById(R.id.learn_rv);
        waitFor(() -> dialogsShowing("你的学科包已到期") == 3); // the tree, my homework, my exams
        assertNull(tree.getAdapter());
        MyHomeWorkFragment homework = (MyHomeWorkFragment) showPage(4);
        assertEquals(0, ((RecyclerView) homework.getView().findViewById(R.id.rv_my_homework)).getAdapter().getItemCount());

        pay("student1");
        showPage(0);
        tap(main, R.id.main_learn_ll);
        waitFor(() -> texts(tree, R.id.item_title_tv).equals(List.of("第十一章 三角形", "第十二章 全等三角形")));
    }
}
