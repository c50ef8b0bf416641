/*
 * Tests the learn tab's pages and its head menus. The first two tests reach the tab through
 * LearnAppTest as student1, with or without a paid subject package, and check the trees loaded
 * from the server and that tapping the learn tab again reloads them. The last two build head-menu
 * views straight on the application context. They check what a second setData or initViewByData
 * leaves selected, shown and reported.
 */
package com.mibetia.qds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mibetia.qds.R;
import com.mibetia.qds.fragment.home.MyHomeWorkFragment;
import com.mibetia.qds.fragment.learn.ChildLearnFragment;
import com.mibetia.qds.protocol.bean.HeadMenuResp;
import com.mibetia.qds.view.HeadMenuItemContainer1;
import com.mibetia.qds.view.HeadMenuItemContainerExpand;
import com.mibetia.qds.view.HeadMenuLinearLayout1;
import com.mibetia.qds.view.HeadMenuLinearLayoutExpand;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

public class LearnFragmentTest extends LearnAppTest {

    @Test
    public void oneStudyPagePerHeadItemAndTabTapReloads() throws Exception {
        // pay grants a package valid until tomorrow, which the tab needs in order to show trees
        // rather than the expiry notice.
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

        // The store is changed under its lock because the server reads it on another thread.
        // Renaming the first node of the tree with mobile 3 makes the reload visible as a changed
        // label.
        synchronized (server.store) {
            JsonObject tree = server.store.where("studyTrees", "mobile", "3").get(0);
            tree.getAsJsonArray("nodes").get(0).getAsJsonObject().addProperty("label", "数与代数");
        }
        // Tapping the already selected learn tab fetches the trees again, so the point tree shows
        // the renamed node.
        tap(main, R.id.main_learn_ll);
        waitFor(() -> texts(pointTree, R.id.item_title_tv).equals(List.of("数与代数", "图形与几何")));
    }

    @Test
    public void withoutSubjectPackageTheExpiryIsShownInsteadOfTreeAndLists() throws Exception {
        openLearn("student1");
        ChildLearnFragment sync = (ChildLearnFragment) showPage(0);
        RecyclerView tree = sync.getView().findViewById(R.id.learn_rv);
        waitFor(() -> dialogsShowing("你的学科包已到期") == 3); // the tree, my homework, my exams
        // Without a package the tree is never given an adapter, and the homework list on page 4
        // stays empty.
        assertNull(tree.getAdapter());
        MyHomeWorkFragment homework = (MyHomeWorkFragment) showPage(4);
        assertEquals(0, ((RecyclerView) homework.getView().findViewById(R.id.rv_my_homework)).getAdapter().getItemCount());

        // After paying, showing page 0 and tapping the learn tab reloads the same tree view, which
        // now lists the two sync chapters.
        pay("student1");
        showPage(0);
        tap(main, R.id.main_learn_ll);
        waitFor(() -> texts(tree, R.id.item_title_tv).equals(List.of("第十一章 三角形", "第十二章 全等三角形")));
    }

    /**
     * Grade id 9 is preset, so grades select 9 on the first setData. The second setData, with
     * levels, must select level 1 rather than keep the old choice.
     */
    private static final String GRADES = "{\"child\":[{\"value\":\"7\"},{\"value\":\"8\"},{\"value\":\"9\"}]}";
    private static final String LEVELS = "{\"child\":[{\"value\":\"1\"},{\"value\":\"2\"}]}";

    @Test
    public void headMenusBuiltAgainSelectAndShowTheNewItems() {
        prefs.setGradeId("9");
        HeadMenuItemContainer1 row = new HeadMenuItemContainer1(app);
        row.setData("年级", "grade", GRADES, 1);
        row.setData("学段", "level", LEVELS, 1);
        assertEquals("1", row.getCheckedMenuItemBean().getValue());
        HeadMenuItemContainerExpand grid = new HeadMenuItemContainerExpand(app);
        grid.setData("年级", "grade", GRADES, 1);
        grid.setData("学段", "level", LEVELS, 1);
        assertEquals("1", grid.getCheckedMenuItemBean().getValue());

        HeadMenuResp.HeadDataBean data = new Gson().fromJson(
                "{\"type\":5,\"childTitle\":\"学科\",\"childParam\":\"subject\",\"child\":[{\"value\":\"2\"},{\"value\":\"3\"}]}", HeadMenuResp.HeadDataBean.class);
        HeadMenuLinearLayout1 menu = new HeadMenuLinearLayout1(app);
        HeadMenuLinearLayoutExpand menuExpand = new HeadMenuLinearLayoutExpand(app);
        // Each menu is built twice from the same data. Exactly one container must remain, and it
        // must be the view shown as child 0, not one left from the first build.
        for (int i = 0; i < 2; i++) {
            menu.initViewByData(data);
            menuExpand.initViewByData(data);
        }
        assertEquals(1, menu.getCurMenuItemContainer().size());
        assertSame(menu.getCurMenuItemContainer().get(0), menu.getChildAt(0));
        assertEquals(1, menuExpand.getCurMenuItemContainer().size());
        assertSame(menuExpand.getCurMenuItemContainer().get(0), menuExpand.getChildAt(0));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletGradeGridBuiltAgainReportsItsFirstItem() {
        prefs.setGradeId("9");
        List<String> reported = new ArrayList<>();
        HeadMenuItemContainer1 grid = new HeadMenuItemContainer1(app);
        // On the xlarge layout each setData reports its checked value through the listener: 9 from
        // grades because that grade id is set, then 1 from levels.
        grid.setOnContainerItemClickListener((id, param, value, json) -> reported.add(value));
        grid.setData("年级", "grade", GRADES, 1);
        grid.setData("年级", "level", LEVELS, 1);
        assertEquals(List.of("9", "1"), reported);

        HeadMenuItemContainerExpand expand = new HeadMenuItemContainerExpand(app);
        expand.setOnContainerItemClickListener((id, param, value, json) -> reported.add(value));
        // Empty child lists rebuild each view with a title and an empty list but report nothing,
        // so the list keeps its two values.
        grid.setData("年级", "grade", "{\"child\":[]}", 1);
        expand.setData("年级", "grade", "{\"child\":[]}", 1);
        assertEquals(2, grid.getChildCount()); // the title and the (empty) list
        assertEquals(2, expand.getChildCount());
        assertEquals(List.of("9", "1"), reported);
    }
}
