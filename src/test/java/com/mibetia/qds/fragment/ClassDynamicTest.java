/*
 * Robolectric tests of the class posts list and a post's detail screen, checked against the fake
 * server's forumPosts table. The list tests cover ten-post pages loaded by pulls, a refresh that
 * brings a new post to the top, likes that toggle, and view counts. The detail tests cover
 * replies, likes of the post and of a reply, replies that are sent or refused, and recreation.
 * Several tests add or copy rows under the store's lock so the server sees whole rows, then wait
 * for the list counts the new rows should produce.
 */
package com.mibetia.qds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.ClassDynamicActivity;
import com.mibetia.qds.activity.ClassDynamicDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClassDynamicTest extends ClassLifeAppTest {

    /**
     * Looks up a post or reply in the forumPosts table by its id.
     */
    private JsonObject post(String id) {
        return server.store.find("forumPosts", "id", id);
    }

    /** The class's posts page in to the end, a pull refreshes, a like (a second takes it back) and a view count reach the server, a tap opens the post. */
    @Test
    public void classPostsPageRefreshLikeAndCountViews() throws Exception {
        ClassDynamicActivity a = openClassLife("student1");
        RecyclerView rv = a.findViewById(R.id.rv_class_dynamic);
        // The first page holds 10 posts.
        waitFor(() -> count(rv) == 10);
        assertEquals("科技节", text(row(rv, 0), R.id.item_cd_title));
        // A pull from the bottom loads the next page: 1 more post, 11 in all; a further pull finds
        // nothing more and the count stays 11.
        pull(rv, false);
        waitFor(() -> count(rv) == 11);
        assertEquals("期中考试安排", text(row(rv, 10), R.id.item_cd_title));
        pull(rv, false);
        assertEquals(11, count(rv));

        // A copy of 3002 stored as 3999, created now, so a pull from the top brings it to row 0
        // and gives 12 rows.
        JsonObject fresh = post("3002").deepCopy();
        fresh.addProperty("id", "3999");
        fresh.addProperty("title", "新通知");
        fresh.addProperty("createTime", System.currentTimeMillis());
        synchronized (server.store) {
            server.store.table("forumPosts").add(fresh);
        }
        pull(rv, true);
        waitFor(() -> count(rv) == 12);
        assertEquals("新通知", text(row(rv, 0), R.id.item_cd_title));
        pull(rv, false);
        assertEquals(12, count(rv));

        // Row 1 is now post 3011. A like adds 1001 after 1003 in its likes and shows (2); a second
        // like takes it back to (1).
        click(row(rv, 1), R.id.item_cd_praise_ll);
        waitFor(() -> text(row(rv, 1), R.id.item_cd_praise).equals("（2）"));
        assertEquals("[\"1003\",\"1001\"]", post("3011").getAsJsonArray("likes").toString());
        click(row(rv, 1), R.id.item_cd_praise_ll);
        waitFor(() -> text(row(rv, 1), R.id.item_cd_praise).equals("（1）"));
        assertEquals("[\"1003\"]", post("3011").getAsJsonArray("likes").toString());

        // Opening the post counts a view: the server's viewCount reaches 14, the row shows it, and
        // the detail screen is started with the post's id.
        row(rv, 1).performClick();
        waitFor(() -> post("3011").get("viewCount").getAsInt() == 14);
        waitFor(() -> text(row(rv, 1), R.id.item_cd_watch).equals("（14）"));
        assertEquals("3011", started(ClassDynamicDetailActivity.class).getStringExtra(ClassDynamicDetailActivity.KEY_ID));
    }

    /** A load-more that cannot reach the server asks for the same page the next time. */
    @Test
    public void failedLoadMoreAsksForItsPageAgain() throws Exception {
        // Fifteen extra posts give 26 in all, so the second page is a full ten.
        synchronized (server.store) {
            for (int i = 0; i < 15; i++) {
                JsonObject more = post("3002").deepCopy();
                // The added ids run from 3910 to 3924.
                more.addProperty("id", "39" + (10 + i));
                server.store.table("forumPosts").add(more);
            }
        }
        ClassDynamicActivity a = openClassLife("student1");
        RecyclerView rv = a.findViewById(R.id.rv_class_dynamic);
        waitFor(() -> count(rv) == 10);
        String url = prefs.getServerUrl();
        // Port 1 on the local host cannot be reached, so this load-more fails. The right url is
        // then set back before the next pull.
        prefs.setServerUrl("http://127.0.0.1:1");
        pull(rv, false);
        prefs.setServerUrl(url);
        pull(rv, false);
        // 20 means page 2 was asked for again; had the failed page been skipped, page 3 would have
        // added only 6, giving 16.
        waitFor(() -> count(rv) == 20);
    }

    /** The post's replies, a like of the post (a second takes it back) and of a reply, a reply sent (an empty one refused). */
    @Test
    public void postDetailRepliesLikesAndReply() throws Exception {
        ClassDynamicActivity a = openClassLife("student1");
        RecyclerView list = a.findViewById(R.id.rv_class_dynamic);
        waitFor(() -> count(list) == 10);
        row(list, 0).performClick();
        // Built through a controller so the screen can be recreated later in this test.
        ActivityController<ClassDynamicDetailActivity> detail = Robolectric.buildActivity(ClassDynamicDetailActivity.class, started(ClassDynamicDetailActivity.class)).setup();
        ClassDynamicDetailActivity d = detail.get();
        RecyclerView rv = d.findViewById(R.id.class_dynamic_comment_detail_rv);
        waitFor(() -> count(rv) == 2);
        assertEquals("科技节", ((TextView) d.findViewById(R.id.detail_cd_title)).getText().toString());
        assertEquals("回复（2）", ((TextView) d.findViewById(R.id.detail_cd_comment_count)).getText().toString());
        assertEquals("请问可以两人合作吗？", text(row(rv, 1), R.id.item_cd_content_replay));

        TextView praise = d.findViewById(R.id.detail_cd_praise);
        // A like then an unlike of the post; after the unlike, the count goes back to (1) with the
        // tv_52 color.
        tap(d, R.id.detail_cd_praise_ll);
        waitFor(() -> praise.getText().toString().equals("（2）"));
        assertTrue(post("3011").getAsJsonArray("likes").toString().contains("1001"));
        tap(d, R.id.detail_cd_praise_ll);
        waitFor(() -> praise.getText().toString().equals("（1）"));
        assertEquals(d.getColor(R.color.tv_52), praise.getCurrentTextColor());
        // Reply row 1 is post 3102, and its like is stored in that reply's own likes.
        click(row(rv, 1), R.id.item_cd_praise_ll_replay);
        waitFor(() -> text(row(rv, 1), R.id.item_cd_praise_replay).equals("（2）"));
        assertTrue(post("3102").getAsJsonArray("likes").toString().contains("1001"));

        // The table size is noted so the blank reply can be shown to add no row, even after 500 ms
        // of idling.
        int posts = server.store.table("forumPosts").size();
        type(d, R.id.detail_cd_replay_content, "  ");
        tap(d, R.id.detail_cd_replay_commit);
        assertEquals("回复内容不能为空！", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        idle(500);
        assertEquals(posts, server.store.table("forumPosts").size());

        type(d, R.id.detail_cd_replay_content, "可以的");
        tap(d, R.id.detail_cd_replay_commit);
        // A sent reply is added as row 2, the reply count turns to 3 and the input is emptied.
        waitFor(() -> count(rv) == 3);
        assertEquals("可以的", text(row(rv, 2), R.id.item_cd_content_replay));
        assertEquals("回复（3）", ((TextView) d.findViewById(R.id.detail_cd_comment_count)).getText().toString());
        assertEquals("", ((TextView) d.findViewById(R.id.detail_cd_replay_content)).getText().toString());
        // The third stored reply under 3011 holds the text and the sender's id.
        JsonObject reply = server.store.where("forumPosts", "mainPostId", "3011").get(2);
        assertEquals("可以的", reply.get("content").getAsString());
        assertEquals("1001", reply.get("creatorId").getAsString());

        // Turned: the restored post alone, its replies loaded again.
        ClassDynamicDetailActivity turned = detail.recreate().get();
        // After recreation, exactly one fragment sits in the content container, so the restored
        // one was not added twice.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.content_class_dynamic).count());
        waitFor(() -> count(turned.findViewById(R.id.class_dynamic_comment_detail_rv)) == 3);
    }

    /** A reply the server turns down (the session has expired) is reported and the typed text kept. */
    @Test
    public void failedReplyKeepsText() throws Exception {
        ClassDynamicActivity a = openClassLife("student1");
        RecyclerView list = a.findViewById(R.id.rv_class_dynamic);
        waitFor(() -> count(list) == 10);
        row(list, 0).performClick();
        ClassDynamicDetailActivity d = start(ClassDynamicDetailActivity.class, started(ClassDynamicDetailActivity.class));
        waitFor(() -> count(d.findViewById(R.id.class_dynamic_comment_detail_rv)) == 2);
        // Revoking the access token makes the server turn the reply down.
        server.store.revoke(prefs.getAccessToken());
        type(d, R.id.detail_cd_replay_content, "可以的");
        tap(d, R.id.detail_cd_replay_commit);
        waitFor(() -> "回复失败，请重新尝试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("可以的", ((TextView) d.findViewById(R.id.detail_cd_replay_content)).getText().toString());
        // No reply was stored, so 3011 still has two.
        assertEquals(2, server.store.where("forumPosts", "mainPostId", "3011").size());
    }
}
