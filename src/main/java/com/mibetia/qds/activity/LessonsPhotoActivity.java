/*
 * Shows one picture, loaded by Glide from the URL passed in the intent, under a toolbar titled
 * from the intent; the toolbar's left action closes the screen.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.view.CustomToolbar;

/**
 * 回看图片显示
 */
public class LessonsPhotoActivity extends BaseActivity {

    public static final String PHOTO_URL = "PHOTO_URL";
    public static final String TITLE = "TITLE";

    private String photoUrl = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If an extra is missing, its field becomes null and is passed on as it is to the toolbar
        // or to Glide.
        if (getIntent() != null) {
            photoUrl = getIntent().getStringExtra(PHOTO_URL);
            title = getIntent().getStringExtra(TITLE);
        }
        setContentView(R.layout.item_image);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                LessonsPhotoActivity.this.finish();
            }
        });
        ImageView imageView = findViewById(R.id.item_img);
        // If loading fails, the ic_error drawable is shown instead.
        Glide.with(this).load(photoUrl).error(R.drawable.ic_error).into(imageView);
    }
}
