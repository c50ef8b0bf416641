/*
 * Drives the class chat flow against the stub server and the chat SDK. The home tile opens the
 * conversation list, a class opens its member list with a search box, and a member opens a chat.
 * Other tests cover names after a fresh start, a member tap that registers the member for chat and
 * logs the user in, a session revoked on the server, and a user without a class. Each next screen
 * is built from the intent the previous screen started.
 */
package com.mibetia.qds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qds.R;
import com.mibetia.qds.web.EwAppTest;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Class chat: conversations -> class members -> chat, from the home tab's tile. */
public class ClassChatTest extends EwAppTest {

    @Test
    public void membersSearchAndChat() throws Exception {
        MainActivity1 main = main("student1");
        // Chat can be used only once the app's chat login has finished.
        waitFor(() -> app.isLoginEmClient());
        tap(main, R.id.home_img7);
        EaseConversationListActivity list = start(EaseConversationListActivity.class, started(EaseConversationListActivity.class));
        assertEquals("班级聊天", title(list));

        RecyclerView classes = list.findViewById(R.id.rv_added_class);
        // The class list loads from the server, and this account is in one class.
        waitFor(() -> classes.getAdapter().getItemCount() == 1);
        row(classes, 0, R.id.ll_added_class).performClick();
        AddedClassDetailActivity detail = start(AddedClassDetailActivity.class, started(AddedClassDetailActivity.class));
        assertEquals("实验中学八年级八年级(1)班", title(detail));

        RecyclerView members = detail.findViewById(R.id.rv_class_student);
        // The class has three members; the search filters them by name as it is typed, here down
        // to the teacher alone.
        waitFor(() -> members.getAdapter().getItemCount() == 3);
        type(detail, R.id.query, "赵");
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        assertEquals("赵老师（老师）", ((TextView) row(members, 0, R.id.item_acs_name)).getText().toString());
        // A name with no match empties the list, and the clear button brings back all three.
        type(detail, R.id.query, "无此人");
        waitFor(() -> members.getAdapter().getItemCount() == 0);
        tap(detail, R.id.search_clear);
        waitFor(() -> members.getAdapter().getItemCount() == 3);
        type(detail, R.id.query, "张");
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        row(members, 0, R.id.ll_added_class_detail).performClick();
        Intent next = started(EaseChatActivity.class);
        // The chat is keyed by the member's user id, 1003 for 张伟, and titled with the member's
        // name.
        assertEquals("1003", next.getStringExtra("userId"));
        EaseChatActivity chat = start(EaseChatActivity.class, next);
        assertEquals("张伟", title(chat));

        ViewGroup box = chat.findViewById(R.id.container);
        find(box, EditText.class).setText("明天交作业");
        find(box, Button.class).performClick();
        // Each message line reads the sender's name, a full-width colon and the text; for this
        // account the sender shows as 李明.
        assertEquals("李明：明天交作业", find(box, ListView.class).getAdapter().getItem(0));
        find(box, EditText.class).setText("张伟你好！");
        find(box, Button.class).performClick();

        // A fresh list shows the conversation under the other user's name, followed by the last
        // message.
        EaseConversationListActivity again = start(EaseConversationListActivity.class);
        ListView conversations = find(again.findViewById(R.id.container), ListView.class);
        assertEquals("张伟\n张伟你好！", conversations.getAdapter().getItem(0));
        conversations.performItemClick(null, 0, 0);
        next = started(EaseChatActivity.class);
        assertEquals("1003", next.getStringExtra("userId"));
        assertEquals("张伟", next.getStringExtra(EaseChatActivity.KEY_TITLE));

        // 张伟 logs in on this device later, the app started afresh (no names cached): both messages arrived.
        app.getUserBeanMap().clear();
        // Because the cached names were cleared, this login must fetch them again; the wait on
        // 1001 makes sure the sender's name is in before the list opens.
        main("student3");
        waitFor(() -> app.getUserBeanMap().containsKey("1001"));
        EaseConversationListActivity received = start(EaseConversationListActivity.class);
        conversations = find(received.findViewById(R.id.container), ListView.class);
        // From 张伟's side the conversation is named after 李明, and the chat holds both messages in
        // the order sent.
        assertEquals("李明\n张伟你好！", conversations.getAdapter().getItem(0));
        conversations.performItemClick(null, 0, 0);
        ListView messages = find(start(EaseChatActivity.class, started(EaseChatActivity.class)).findViewById(R.id.container), ListView.class);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("李明：明天交作业", messages.getAdapter().getItem(0));
        assertEquals("李明：张伟你好！", messages.getAdapter().getItem(1));
    }

    @Test
    public void conversationNamesAfterRelaunch() throws Exception {
        // An earlier run of the app left a chat with 张伟 on the device; this run has no names cached.
        app.initThirdSdk();
        // Signs in to the chat SDK as 1001, sends one message and logs out, so the conversation
        // stays stored on the device.
        EMClient.getInstance().login("1001", "em7Kq2xP", new EMCallBack() {
            public void onSuccess() {}
            public void onError(int code, String error) {}
            public void onProgress(int progress, String status) {}
        });
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("作业收到了吗", "1003"));
        EMClient.getInstance().logout(true);

        login("student1", "Abc12345");
        MainActivity1 main = start(MainActivity1.class);
        // Waits until both the chat login and the name for 1003 are in before the list is opened.
        waitFor(() -> app.isLoginEmClient() && app.getUserBeanMap().containsKey("1003"));
        tap(main, R.id.home_img7);
        ActivityController<EaseConversationListActivity> list = Robolectric.buildActivity(EaseConversationListActivity.class, started(EaseConversationListActivity.class)).setup();
        ListView conversations = find(list.get().findViewById(R.id.container), ListView.class);
        assertEquals("张伟\n作业收到了吗", conversations.getAdapter().getItem(0));

        // Turned: the restored list alone, and a tap on it opens the chat, which turns the same way.
        EaseConversationListActivity turned = list.recreate().get();
        // After recreation only one chat fragment sits in the container, not a restored one plus a
        // new one.
        assertEquals(1, chatPages(turned));
        find(turned.findViewById(R.id.container), ListView.class).performItemClick(null, 0, 0);
        // The chat screen is recreated right after setup and still shows the earlier message.
        EaseChatActivity chat = Robolectric.buildActivity(EaseChatActivity.class, started(EaseChatActivity.class)).setup().recreate().get();
        assertEquals(1, chatPages(chat));
        assertEquals("李明：作业收到了吗", find(chat.findViewById(R.id.container), ListView.class).getAdapter().getItem(0));
    }

    /**
     * Counts only fragments placed in R.id.container and ignores any others the screen holds.
     */
    private static long chatPages(FragmentActivity screen) {
        return screen.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.container).count();
    }

    @Test
    public void memberTapRegistersAndLogsIntoChatFirst() throws Exception {
        login("student1", "Abc12345"); // the main screen's chat login has not happened
        EaseConversationListActivity list = start(EaseConversationListActivity.class);
        // With no main screen, this button on the list opens the class members.
        tap(list, R.id.me_msg_ll);
        AddedClassDetailActivity detail = start(AddedClassDetailActivity.class, started(AddedClassDetailActivity.class));
        RecyclerView members = detail.findViewById(R.id.rv_class_student);
        waitFor(() -> members.getAdapter().getItemCount() == 3);
        type(detail, R.id.query, "张");
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        // Before the tap the server has no chat account for 1003; the tap creates one and logs
        // this user into chat before the chat screen starts.
        assertNull(server.store.find("emUsers", "userId", "1003"));
        row(members, 0, R.id.ll_added_class_detail).performClick();
        Intent chat = started(EaseChatActivity.class);
        assertEquals("1003", chat.getStringExtra("userId"));
        assertEquals("1001", EMClient.getInstance().getCurrentUser());
        assertNotNull(server.store.find("emUsers", "userId", "1003"));

        // The session expired on the server: the check fails with no message of its own.
        server.store.revoke(prefs.getAccessToken());
        row(members, 0, R.id.ll_added_class_detail).performClick();
        // The failure arrives asynchronously, so the test waits for a toast instead of reading it
        // at once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWithoutClassroomIsToldSo() throws Exception {
        login("student2", "Abc12345");
        EaseConversationListActivity list = start(EaseConversationListActivity.class);
        tap(list, R.id.me_msg_ll);
        // The refusal comes as a toast, and no screen is started.
        assertEquals("对不起，您的账号暂无班级，请去个人中心选择班级或者重新登录!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    /**
     * RecyclerView creates no rows until it is measured and laid out, so it is laid out at 480 by
     * 800 first; findViewHolderForAdapterPosition finds only rows that are on screen.
     */
    static View row(RecyclerView rv, int position, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
