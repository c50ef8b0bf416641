/*
 * Shows a list of image URLs from the intent in a ViewPager, one full-size ImageView per page
 * loaded with Glide. It starts at the "START_IAMGE_POSITION" index, and tapping any image closes
 * the screen.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：一条动态的全部图片，从点中的那张开始，左右滑动，点击关闭。
 */
public class ImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        List<String> images = getIntent().getStringArrayListExtra("imageList");
        if (images == null) {
            images = new ArrayList<>();
        }
        // A separate variable is needed because images is reassigned, and the anonymous adapter
        // can capture only an effectively final local.
        List<String> urls = images;
        ViewPager viewPager = findViewById(R.id.vp_image_preview);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is the
                // match and destroyItem can remove that view directly.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(ImagePreviewActivity.this).load(urls.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // A missing index starts the pager at page 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("START_IAMGE_POSITION", 0));
    }
}
