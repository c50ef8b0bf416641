/*
 * Opens a detail screen for the item whose id arrives as the KEY_ID string extra. It passes that
 * id on to a detail fragment as an argument under the same key, and adds that fragment only on
 * first creation.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.fragment.ClassDynamicDetailFragment;
import com.mibetia.qds.view.CustomToolbar;

public class ClassDynamicDetailActivity extends BaseActivity {
    /**
     * Serves as both the intent extra name and the fragment argument name, so the two must match.
     */
    public static final String KEY_ID = "KEY_ID";
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra, id stays null and a null value is put into the fragment's arguments.
        if (getIntent() != null) {
            id = getIntent().getStringExtra(KEY_ID);
        }
        setContentView(R.layout.activity_class_dynamic_detail);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("详情");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        // A recreated screen keeps its restored fragment, arguments included.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ClassDynamicDetailFragment classDynamicDetailFragment = new ClassDynamicDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_ID, id);
            classDynamicDetailFragment.setArguments(bundle);
            // The commit is asynchronous, so the fragment is attached after onCreate returns, not
            // immediately.
            transaction.add(R.id.content_class_dynamic, classDynamicDetailFragment);
            transaction.commit();
        }
    }
}
