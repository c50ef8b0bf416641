/*
 * Shows a chat screen. It sets the toolbar title from KEY_TITLE, hides the shortcut row the shared
 * layout carries, and hosts an EaseChatFragment that receives all of the launching intent's extras
 * as arguments, such as the userId put by EaseConversationListActivity.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.view.CustomToolbar;
import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 聊天界面。
 */
public class EaseChatActivity extends BaseActivity {

    public static final String KEY_TITLE = "KEY_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ease_chat);

        String title = getIntent().getStringExtra(KEY_TITLE);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        RelativeLayout container = findViewById(R.id.me_msg_ll);
        // Hidden here; EaseConversationListActivity uses the same layout and keeps this row as a
        // shortcut to the user's class.
        container.setVisibility(View.GONE);

        // A recreated screen keeps its restored chat fragment.
        if (savedInstanceState == null) {
            EaseChatFragment fragment = new EaseChatFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
