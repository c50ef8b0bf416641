package com.mibetia.qds.activity;

import android.os.Bundle;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.fragment.course.CourseFragment;
import com.mibetia.qds.view.CustomToolbar;

public class CourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state keeps the FragmentManager from restoring the old
        // course fragment, whose pages come back without their lists; the one added below is the
        // only one.
        super.onCreate(null);
        setContentView(R.layout.activity_course);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("课程");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        // The course screen lives in CourseFragment; the activity only supplies the toolbar and
        // the fragment_content container.
        CourseFragment fragment = new CourseFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
    }

}
