package com.mibetia.qds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.bean.CheckLoginResp;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CustomToolbar;
import com.google.gson.Gson;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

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

        title = getIntent().getStringExtra(KEY_TITLE);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        // The layout's header row is reused as a shortcut to the class detail screen, with its
        // hint text hidden.
        RelativeLayout container = (RelativeLayout) findViewById(R.id.me_msg_ll);
        ImageView logoIv = (ImageView) findViewById(R.id.me_message);
        logoIv.setImageResource(R.drawable.ic_my_classroom);
        TextView textView = findViewById(R.id.me_message_toast);
        textView.setVisibility(View.GONE);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EaseConversationListActivity.this, AddedClassDetailActivity.class);
                // User info is stored as JSON of CheckLoginResp.ResultBean and is parsed again on
                // every click.
                CheckLoginResp.ResultBean result = new Gson().fromJson(prefs.getUserInfo(), CheckLoginResp.ResultBean.class);
                // School, grade and classroom names are joined with no separator.
                String title = result.getSchoolName() + result.getGradeName() + result.getClassroomName();
                intent.putExtra("KEY_TITLE", title);

                String classroomId = result.getClassroomId();

                // Without a classroom id nothing is opened, even though the title was already
                // built.
                if (StringUtils.isNullOrEmpty(classroomId)) {
                    toast("对不起，您的账号暂无班级，请去个人中心选择班级或者重新登录!");
                    return;
                }

                intent.putExtra("KEY_CLASSROOM_ID", classroomId);
                startActivity(intent);
            }
        });

        EaseConversationListFragment fragment = new EaseConversationListFragment();
        fragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                // The conversation id goes out under "userId". EaseChatActivity passes it on to
                // its chat fragment unchanged.
                startActivity(new Intent(EaseConversationListActivity.this, EaseChatActivity.class).putExtra("userId", conversation.conversationId()));
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }
}
