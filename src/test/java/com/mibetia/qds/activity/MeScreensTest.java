/*
 * Robolectric tests of the Me tab's screens, run against a fake server whose store the tests both
 * change and read back. The screens covered are messages, personal info, password, phone binding,
 * email change, feedback, the about page and the manual. Each test opens the Me tab as a given
 * student and reaches one screen from its row. It then acts on the screen's views, waits for the
 * background results and checks the screen and the stored server rows. The private helpers add
 * stored messages, switch message tabs, force list layout, find a tab's list, fill the password
 * form and read sent verification codes.
 */
package com.mibetia.qds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mibetia.qds.R;
import com.mibetia.qds.fragment.MeTabBase;
import com.mibetia.qds.fragment.message.MsgAllFragment;
import com.mibetia.qds.fragment.message.MsgSystemFragment;
import com.mibetia.qds.protocol.bean.JsCallObj;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MeScreensTest extends MeTabBase {

    @Test
    public void messagesListedByTabAndOpeningOneMarksItRead() throws Exception {
        openMe("student1");
        // The Me tab badge shows three unread messages before the message screen opens; after one
        // is read it must drop to 2 at the end.
        waitFor(() -> "3".equals(text(main, R.id.me_message_toast)));
        MessageActivity page = row(R.id.me_msg_ll, MessageActivity.class);
        RecyclerView all = list(page, MsgAllFragment.class);
        // Newest first: 5005 (read), 5004 (unread), 5003, 5002, 5001.
        waitFor(() -> all.getAdapter().getItemCount() == 5 && all.findViewHolderForAdapterPosition(1) != null);
        View unread = all.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, unread.findViewById(R.id.item_msg_dot).getVisibility());
        unread.performClick();
        // The dot turns INVISIBLE rather than GONE once the read is handled, and the server's
        // stored status for 5004 becomes 1.
        waitFor(() -> unread.findViewById(R.id.item_msg_dot).getVisibility() == View.INVISIBLE);
        assertEquals(1, server.store.find("userMessages", "id", "5004").get("status").getAsInt());

        showTab(page, 1);
        // list() looks up the same rv_msg_system id inside whichever fragment class is asked for,
        // so both tabs are reached the same way.
        RecyclerView system = list(page, MsgSystemFragment.class);
        waitFor(() -> system.getAdapter().getItemCount() == 2 && system.findViewHolderForAdapterPosition(1) != null);
        // A row opened, then a new notice on top: every row is shown closed again.
        JsonObject notice = server.store.find("userMessages", "id", "5001").deepCopy();
        system.findViewHolderForAdapterPosition(1).itemView.performClick();
        addAsNewMessage(notice);
        // Leaving the system tab and coming back is what brings the third row into this list.
        showTab(page, 0);
        showTab(page, 1);
        waitFor(() -> system.getAdapter().getItemCount() == 3 && system.findViewHolderForAdapterPosition(2) != null);
        // The new notice sits on top, so the row opened earlier moves from position 1 to 2, and it
        // too must show its content GONE.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, system.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.msg_content).getVisibility());
        }
        backToMain();
        waitFor(() -> "2".equals(text(main, R.id.me_message_toast)));
    }

    /** A message without a sender picture, shown in a row that held another sender's picture, shows no picture of that sender. */
    @Test
    public void messageWithoutPictureDropsTheRowsOldPicture() throws Exception {
        // Row 0 (5005, the newest) gets its own picture served by the fake server, so its bitmap
        // differs from the default head the other rows share.
        server.store.find("userMessages", "id", "5005").addProperty("senderHeadIcon", server.url() + "/files/course/board.png");
        openMe("student1");
        MessageActivity page = row(R.id.me_msg_ll, MessageActivity.class);
        RecyclerView all = list(page, MsgAllFragment.class);
        // Loaded once row 0 no longer shares the default head's bitmap with row 1.
        waitFor(() -> ((BitmapDrawable) icon(all, 0).getDrawable()).getBitmap() != ((BitmapDrawable) icon(all, 1).getDrawable()).getBitmap());
        Drawable picture = icon(all, 0).getDrawable();
        JsonObject news = server.store.find("userMessages", "id", "5004").deepCopy();
        // The copy becomes id 5999, sent now, so it takes row 0 and every older row moves down
        // one, which makes the rows get bound again.
        addAsNewMessage(news);
        showTab(page, 1);
        showTab(page, 0);
        // Six rows: the five stored messages plus the new one.
        waitFor(() -> all.getAdapter().getItemCount() == 6 && icon(all, 5) != null);
        // Row 1 now holds 5005, which rightly keeps its picture, so it is not checked.
        for (int i : new int[] {0, 2, 3}) {
            assertNotSame(picture, icon(all, i).getDrawable());
        }
    }

    /** Stores a copy of a message as a new one, id 5999, sent now. */
    private void addAsNewMessage(JsonObject copy) {
        copy.addProperty("id", "5999");
        copy.addProperty("createTime", System.currentTimeMillis());
        // The table is changed under the store's lock because the fake server answers requests
        // while the test runs.
        synchronized (server.store) {
            server.store.table("userMessages").add(copy);
        }
    }

    /**
     * Tab 0 is the all-messages tab and tab 1 the system tab; the click lands on the tab_item view
     * inside the tab's child.
     */
    private static void showTab(MessageActivity page, int index) {
        ((ViewGroup) page.findViewById(R.id.message_tab)).getChildAt(index).findViewById(R.id.tab_item).performClick();
    }

    /** The sender picture of the row at pos, the list laid out tall so that every row is bound. */
    private static ImageView icon(RecyclerView rv, int pos) {
        // A width of exactly 480 and a height of up to 20000 lets every row fit, so each one is
        // bound; in a short list, lower rows would have no holder and give null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, 20000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
        // Null when the row has no holder yet, which the wait above relies on.
        return holder == null ? null : holder.itemView.findViewById(R.id.msg_sender_icon);
    }

    private static RecyclerView list(MessageActivity page, Class<?> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            // getView() must be non-null here, meaning the fragment's view exists. A missing
            // fragment fails the test with its class name.
            if (type.isInstance(f)) return f.getView().findViewById(R.id.rv_msg_system);
        }
        throw new AssertionError(type.getName());
    }

    @Test
    public void personalInfoSaved() throws Exception {
        openMe("student1");
        PersonalMessageActivity page = row(R.id.me_personal, PersonalMessageActivity.class);
        // student1 already has an area saved, shown as province, city and district.
        assertEquals("上海市 上海市 浦东新区", text(page, R.id.personal_area));
        Spinner classroom = page.findViewById(R.id.personal_classroom);
        // The classroom choices load in the background; two entries are expected.
        waitFor(() -> classroom.getCount() == 2);
        classroom.setSelection(1);
        // Idling the looper for 100 ms lets the spinner's posted selection callback run before
        // Save reads the choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(page, R.id.personal_save);
        waitFor(page::isFinishing);
        // The second classroom has id 22, and both the server row and the user info kept in prefs
        // must hold it.
        assertEquals("22", user("1001").get("classroomId").getAsString());
        assertTrue(prefs.getUserInfo().contains("\"classroomId\":\"22\""));
    }

    @Test
    public void personalInfoNeedsAnAreaAndASchool() throws Exception {
        // student2 has no area or school yet.
        openMe("student2");
        PersonalMessageActivity page = row(R.id.me_personal, PersonalMessageActivity.class);
        // Saving with nothing picked is refused at once, and the missing area is checked first.
        tap(page, R.id.personal_save);
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        // The area row is tapped again and again until the toast is no longer the loading notice,
        // meaning the area picker could open.
        waitFor(() -> { // the areas load in the background
            tap(page, R.id.personal_area);
            return !"地区数据加载中，请稍后...".equals(ShadowToast.getTextOfLatestToast());
        });
        // Accepting the city picker's default gives the area checked next, which has no school.
        positive(dialog("城市选择"));
        waitForToast("该地区暂无学校");
        assertEquals("北京市 北京市 东城区", text(page, R.id.personal_area));
        tap(page, R.id.personal_save);
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        // Without a school, the save is refused and the page stays open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void passwordChangedAndBadWeakMismatchedOrWrongOnesRefused() throws Exception {
        openMe("student1");
        ChangePwdActivity page = row(R.id.me_password, ChangePwdActivity.class);
        // "Ab1" is refused by the 6 to 20 length rule before any strength check.
        password(page, "Abc12345", "Ab1", "Ab1");
        assertEquals("密码长度为6~20位，且只能由数字或字母组成", ShadowToast.getTextOfLatestToast());
        // Two kinds of characters are weak in 8 or fewer, not in 9 or more.
        password(page, "Abc12345", "abcdef12", "abcdef12");
        assertEquals("密码强度太弱，请使用数字、大写字母、小写字母的组合", ShadowToast.getTextOfLatestToast());
        // The two new passwords differ only in their last digit.
        password(page, "Abc12345", "Xyz98765", "Xyz98766");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        // A valid new password with a wrong old one is refused by the server, and the stored
        // password stays the same.
        password(page, "Wrong123", "abcdefg12", "abcdefg12");
        waitForToast("原密码错误");
        assertEquals("Abc12345", user("1001").get("password").getAsString());
        // Nine characters of two kinds pass the strength rule, so this change goes through.
        password(page, "Abc12345", "abcdefg12", "abcdefg12");
        waitFor(page::isFinishing);
        assertEquals("abcdefg12", user("1001").get("password").getAsString());
    }

    private static void password(ChangePwdActivity page, String old, String pwd, String confirm) {
        type(page, R.id.pwd_old, old);
        type(page, R.id.pwd_new, pwd);
        type(page, R.id.pwd_confirm, confirm);
        tap(page, R.id.pwd_commit);
    }

    @Test
    public void phoneBoundWithTheCodeSentAfterACountdownAndAWrongCodeRefused() throws Exception {
        openMe("student2");
        assertEquals("未绑定", text(main, R.id.me_bind_phone_number));
        BindPhoneActivity page = row(R.id.me_bind_phone, BindPhoneActivity.class);
        type(page, R.id.bind_phone, "13600136000");
        // While the countdown runs, the send button is disabled and shows the seconds left.
        tap(page, R.id.bind_send_code);
        Button send = page.findViewById(R.id.bind_send_code);
        waitFor(() -> !send.isEnabled());
        assertTrue(send.getText().toString().endsWith("s后重新获取"));
        // Sixty-one seconds of main-looper time lets the countdown run out, so the button is
        // enabled again with its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());

        type(page, R.id.bind_code, "abcdef");
        tap(page, R.id.bind_commit);
        waitForToast("验证码错误");
        // The right code is the one the fake server stored for this phone number.
        type(page, R.id.bind_code, code("13600136000"));
        tap(page, R.id.bind_commit);
        waitFor(page::isFinishing);
        assertEquals("13600136000", user("1002").get("phone").getAsString());
        assertTrue(user("1002").get("validPhone").getAsBoolean());
        backToMain();
        // The Me tab shows the bound number masked: the first 3 digits, four stars, then the last
        // 4.
        assertEquals("136****6000", text(main, R.id.me_bind_phone_number));
    }

    @Test
    public void emailChangedAfterTheBoundPhoneIsVerified() throws Exception {
        openMe("student1");
        // student1 already has a bound phone, so the same row opens the reset screen instead of
        // the bind screen.
        ResetPhoneActivity page = row(R.id.me_bind_phone, ResetPhoneActivity.class);
        assertEquals("138****8000", text(page, R.id.reset_target));
        tap(page, R.id.reset_send_code);
        type(page, R.id.reset_code, code("13800138000"));
        tap(page, R.id.reset_commit);
        // The choice between phone and email appears only after the current phone's code is
        // accepted.
        RadioGroup kind = page.findViewById(R.id.reset_type);
        waitFor(() -> kind.getVisibility() == View.VISIBLE);
        kind.check(R.id.reset_type_email);
        // The same target field now takes the new email address.
        type(page, R.id.reset_target, "liming+qds@new.example");
        tap(page, R.id.reset_send_code);
        type(page, R.id.reset_code, code("liming+qds@new.example"));
        tap(page, R.id.reset_commit);
        waitFor(page::isFinishing);
        assertEquals("liming+qds@new.example", user("1001").get("email").getAsString());
    }

    /** The code the server sent to the phone or email, once sent. */
    private String code(String target) throws InterruptedException {
        // Sending is asynchronous, so the wait lasts until the server has stored a code for this
        // target.
        waitFor(() -> server.store.find("verCodes", "target", target) != null);
        return server.store.find("verCodes", "target", target).get("code").getAsString();
    }

    @Test
    public void feedbackSentAndAnEmptyOneRefused() throws Exception {
        openMe("student1");
        CallbackActivity page = row(R.id.me_callback, CallbackActivity.class);
        tap(page, R.id.callback_commit);
        // A blank submission opens a dialog and nothing reaches the feedBacks table.
        dialog("反馈内容不能为空！");
        assertEquals(0, server.store.table("feedBacks").size());
        type(page, R.id.callback_content, "希望增加错题本");
        tap(page, R.id.callback_commit);
        waitFor(page::isFinishing);
        JsonArray rows = server.store.table("feedBacks");
        // The single feedback row holds the typed text and the id of the logged-in student.
        assertEquals("希望增加错题本", rows.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("1001", rows.get(0).getAsJsonObject().get("userId").getAsString());
    }

    @Test
    public void aboutPageWithItsTabs() throws Exception {
        openMe("student1");
        AboutUsActivity1 page = row(R.id.me_about, AboutUsActivity1.class);
        WebView web = webView(page);
        // The about page loads the site's about page at its about anchor.
        assertEquals(server.url() + "/mooc/input/about#aboutDiv", shadowOf(web).getLastLoadedUrl());
        assertEquals("关于我们", text(page, R.id.toolbar_title));
        tap(page, R.id.tab_contact_title);
        // Tapping the contact tab makes the WebView run a script that jumps to the contact anchor.
        waitFor(() -> "javascript:window.gotoAnchor('contactUsDiv');".equals(shadowOf(web).getLastLoadedUrl()));
        // The page scrolls there and answers through the bridge.
        ((JsCallObj) shadowOf(web).getJavascriptInterface(JsCallObj.JS_OBJ_NAME)).changeTab("contactUsDiv");
        waitFor(() -> "联系我们".equals(text(page, R.id.toolbar_title)));
    }

    @Test
    public void manualShownPageByPage() throws Exception {
        openMe("student1");
        tap(main, R.id.me_manual);
        // The manual is started by an intent, so the test builds the activity from the next
        // started intent.
        ActivityController<LocalPDFActivity> manual = Robolectric.buildActivity(LocalPDFActivity.class, nextStarted()).setup();
        LocalPDFActivity page = manual.get();
        assertEquals("产品手册", text(page, R.id.toolbar_title));
        // The page counter shows the current page out of 3 and follows the pager.
        assertEquals("1/3", text(page, R.id.pdf_page_number));
        ViewPager pager = page.findViewById(R.id.pdfViewPager);
        pager.setCurrentItem(1);
        assertEquals("2/3", text(page, R.id.pdf_page_number));
        pager.setCurrentItem(2);
        assertEquals("3/3", text(page, R.id.pdf_page_number));
        // The activity is taken through pause, stop and destroy to end its life cycle.
        manual.pause().stop().destroy();
    }
}
