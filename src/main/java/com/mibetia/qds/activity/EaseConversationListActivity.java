/*
 * Shows the user's chat conversations together with the classrooms they belong to, on the layout
 * the chat screen also uses. The shortcut row opens the user's own classroom, read from the login
 * info JSON stored in prefs. The classroom list starts empty and is filled when a GET request
 * answers. Tapping a conversation opens EaseChatActivity for that conversation id. The
 * conversation fragment is added only on first creation, but its click listener is set on every
 * creation.
 */
package com.mibetia.qds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.mibetia.qds.R;
import com.mibetia.qds.adapter.AddedClassAdapter;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.AddedClassroomListResp;
import com.mibetia.qds.protocol.bean.CheckLoginResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CustomToolbar;
import com.google.gson.Gson;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话窗口。
 */
public class EaseConversationListActivity extends BaseActivity {

    public static final String KEY_TITLE = "KEY_TITLE";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ease_chat);

        // Null when the launcher gives no KEY_TITLE extra.
        title = getIntent().getStringExtra(KEY_TITLE);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        RelativeLayout container = findViewById(R.id.me_msg_ll);
        ImageView logoIv = findViewById(R.id.me_message);
        // The shared row gets the classroom icon and loses its text, turning it into the own-class
        // shortcut.
        logoIv.setImageResource(R.drawable.ic_my_classroom);
        TextView textView = findViewById(R.id.me_message_toast);
        textView.setVisibility(View.GONE);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EaseConversationListActivity.this, AddedClassDetailActivity.class);
                // Login info is kept as JSON in prefs; the title joins the school, grade and
                // classroom names with no separator.
                CheckLoginResp.ResultBean result = new Gson().fromJson(prefs.getUserInfo(), CheckLoginResp.ResultBean.class);
                String title = result.getSchoolName() + result.getGradeName() + result.getClassroomName();
                intent.putExtra(AddedClassDetailActivity.KEY_TITLE, title);

                String classroomId = result.getClassroomId();

                // Without a classroom id only the toast appears and no screen opens.
                if (StringUtils.isNullOrEmpty(classroomId)) {
                    toast("对不起，您的账号暂无班级，请去个人中心选择班级或者重新登录!");
                    return;
                }

                intent.putExtra(AddedClassDetailActivity.KEY_CLASSROOM_ID, classroomId);
                startActivity(intent);
            }
        });

        // 我的班级: each row opens that classroom's members.
        final List<AddedClassroomListResp.ResultBean> classrooms = new ArrayList<>();
        // Starts empty and is filled once, when the request below answers.
        final AddedClassAdapter classAdapter = new AddedClassAdapter(this, classrooms);
        RecyclerView rvClass = findViewById(R.id.rv_added_class);
        rvClass.setLayoutManager(new LinearLayoutManager(this));
        rvClass.setAdapter(classAdapter);
        // A row's title is built the same way as the shortcut's, from that row's own school, grade
        // and class names.
        classAdapter.setOnClassItemClickListener((position, bean) -> startActivity(new Intent(this, AddedClassDetailActivity.class)
                .putExtra(AddedClassDetailActivity.KEY_TITLE, bean.getSchoolName() + bean.getGradeName() + bean.getName()).putExtra(AddedClassDetailActivity.KEY_CLASSROOM_ID, bean.getId())));
        // The token and user name go as query parameters. The list appears only when the response
        // has code 0 and a result; failures show nothing, since no error listener is given.
        queue.add(new GsonRequest<>(Request.Method.GET, prefs.getServerUrl() + RequestUrl.GET_MY_CLASS_ROOM_LIST + "?access_token=" + prefs.getAccessToken()
                + "&userName=" + prefs.getUserName(), AddedClassroomListResp.class, resp -> {
            if (resp.getCode() == 0 && resp.getResult() != null) {
                classrooms.addAll(resp.getResult());
                classAdapter.notifyDataSetChanged();
            }
        }, null));

        // A recreated screen keeps its restored list and only wires it again.
        EaseConversationListFragment fragment = savedInstanceState == null ? new EaseConversationListFragment()
                : (EaseConversationListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                // The conversation id is passed as "userId" in the extras the chat fragment
                // receives, with the EaseUI nick as the title.
                startActivity(new Intent(EaseConversationListActivity.this, EaseChatActivity.class).putExtra("userId", conversation.conversationId())
                        .putExtra(EaseChatActivity.KEY_TITLE, EaseUI.getInstance().getNick(conversation.conversationId())));
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
