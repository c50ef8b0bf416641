/*
 * Takes the page built by HomeFragment and, once its views exist, wires three image views to
 * launch activities; the chat entry also passes a title extra under
 * EaseConversationListActivity.KEY_TITLE.
 */
package com.mibetia.qds.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetia.qds.R;
import com.mibetia.qds.activity.ClassDynamicActivity;
import com.mibetia.qds.activity.CourseActivity;
import com.mibetia.qds.activity.EaseConversationListActivity;

/**
 * 首页：HomeFragment 的展示页，三张竖图分别进入班级动态、课程和班级聊天。
 */
public class HomeFragment1 extends HomeFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The parent's setup runs first, and the three image ids must be in its view, or
        // findViewById returns null and setting the listener throws.
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.home_img5).setOnClickListener(v -> startActivity(new Intent(getContext(), ClassDynamicActivity.class)));
        view.findViewById(R.id.home_img6).setOnClickListener(v -> startActivity(new Intent(getContext(), CourseActivity.class)));
        view.findViewById(R.id.home_img7).setOnClickListener(v -> startActivity(new Intent(getContext(), EaseConversationListActivity.class)
                .putExtra(EaseConversationListActivity.KEY_TITLE, "班级聊天")));
    }
}
