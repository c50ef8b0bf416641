/*
 * Builds a fixed home screen: eight ImageViews sized from the display width with set aspect
 * ratios, followed by partner-school and partner-unit logo rows built in code. onViewCreated and
 * onConfigurationChanged both call refreshImageLayoutBitmap. It resizes and reloads every image
 * and rebuilds the logo container from scratch, so a width change is picked up. onCreateView must
 * run first, because it binds the fields that the refresh uses.
 */
package com.mibetia.qds.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseFragment;
import com.mibetia.qds.util.DensityUtil;
import com.mibetia.qds.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 仅用来完成首页展示功能
 */
public class HomeFragment extends BaseFragment {

    /**
     * Holds the generated title and logo rows; createSchoolContainer empties and refills it on
     * each refresh.
     */
    private LinearLayout llSchoolContainer;
    private ImageView imageView1, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7, imageView8;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up here so the fields are set before onViewCreated calls
        // refreshImageLayoutBitmap.
        View view = inflater.inflate(R.layout.fragment_home, null);
        imageView1 = view.findViewById(R.id.home_img1);
        imageView2 = view.findViewById(R.id.home_img2);
        imageView3 = view.findViewById(R.id.home_img3);
        imageView4 = view.findViewById(R.id.home_img4);
        imageView5 = view.findViewById(R.id.home_img5);
        imageView6 = view.findViewById(R.id.home_img6);
        imageView7 = view.findViewById(R.id.home_img7);
        imageView8 = view.findViewById(R.id.home_img8);
        llSchoolContainer = view.findViewById(R.id.home_container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshImageLayoutBitmap();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reruns the sizing when a configuration change reaches the fragment, since the display
        // width may have changed, for example after rotation.
        refreshImageLayoutBitmap();
    }

    /**
     * Each height is the width times a fixed ratio. With a display width of 1080, image 1 gets
     * 1080 by 613, image 2 gets 648 by 292 (1080 * 0.452 * 0.6, truncated), and images 5 to 7 each
     * get 216 by 289.
     */
    private void refreshImageLayoutBitmap() {
        try {
            setImageViewBitMap(imageView1, R.drawable.shouye_1, getImageWidth(), (int) (getImageWidth() * 0.568));
            setImageViewBitMap(imageView2, R.drawable.shouye_2, (int) (getImageWidth() * 0.6), (int) (getImageWidth() * 0.452 * 0.6));
            setImageViewBitMap(imageView3, R.drawable.shouye_3, (int) (getImageWidth() * 0.4), (int) (getImageWidth() * 0.675 * 0.4));
            setImageViewBitMap(imageView4, R.drawable.shouye_4, (int) (getImageWidth() * 0.4), (int) (getImageWidth() * 0.668 * 0.4));
            setImageViewBitMap(imageView5, R.drawable.shouye_5, (int) (getImageWidth() * 0.2), (int) (getImageWidth() * 1.338 * 0.2));
            setImageViewBitMap(imageView6, R.drawable.shouye_6, (int) (getImageWidth() * 0.2), (int) (getImageWidth() * 1.338 * 0.2));
            setImageViewBitMap(imageView7, R.drawable.shouye_7, (int) (getImageWidth() * 0.2), (int) (getImageWidth() * 1.338 * 0.2));
            setImageViewBitMap(imageView8, R.drawable.shouye_8, getImageWidth(), (int) (getImageWidth() * 0.462));
            createSchoolContainer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createSchoolContainer() {
        // Clearing first keeps repeated refreshes from stacking duplicate titles and rows.
        llSchoolContainer.removeAllViews();
        //合作学校
        TextView tvSchoolTitle = new TextView(getContext());
        tvSchoolTitle.setText("合作学校");
        tvSchoolTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // setTextSize(float) uses scaled pixels, while the padding values are raw pixels.
        tvSchoolTitle.setTextSize(30f);
        tvSchoolTitle.setPadding(0, 20, 0, 10);
        tvSchoolTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        llSchoolContainer.addView(tvSchoolTitle);
        llSchoolContainer.addView(createSchoolItem(new ArrayList<Integer>() {{
            add(R.drawable.ic_s_1);
            add(R.drawable.ic_s_2);
            add(R.drawable.ic_s_3);
        }}));
        llSchoolContainer.addView(createSchoolItem(new ArrayList<Integer>() {{
            add(R.drawable.ic_s_4);
            add(R.drawable.ic_s_5);
            add(R.drawable.ic_s_6);
        }}));
        llSchoolContainer.addView(createSchoolItem(new ArrayList<Integer>() {{
            add(R.drawable.ic_s_7);
            add(R.drawable.ic_s_8);
            add(R.drawable.ic_s_9);
        }}));
        llSchoolContainer.addView(createSchoolItem(new ArrayList<Integer>() {{
            add(R.drawable.ic_s_10);
            add(R.drawable.ic_s_11);
            add(R.drawable.ic_s_12);
        }}));
        llSchoolContainer.addView(createSchoolItem(new ArrayList<Integer>() {{
            add(R.drawable.ic_s_13);
            add(R.drawable.ic_s_14);
            add(R.drawable.ic_s_15);
        }}));
        //合作单位
        TextView tvUnitTitle = new TextView(getContext());
        tvUnitTitle.setText("合作单位");
        tvUnitTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        tvUnitTitle.setTextSize(30f);
        tvUnitTitle.setPadding(0, 20, 0, 10);
        tvUnitTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        llSchoolContainer.addView(tvUnitTitle);
        // This row holds four logos, so each one takes a quarter of the width instead of a third.
        llSchoolContainer.addView(createSchoolItem(new ArrayList<Integer>() {{
            add(R.drawable.ic_s_17);
            add(R.drawable.ic_s_18);
            add(R.drawable.ic_s_19);
            add(R.drawable.ic_s_20);
        }}));
    }

    private int getImageWidth() {
        return DensityUtil.getDisplayWidth(getContext());
    }

    private void setImageViewBitMap(ImageView targetView, int imageResId, int width, int height) {
        // Replaces the view's layout params with a fixed width and height, dropping any size set
        // in the layout file.
        targetView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        targetView.setImageBitmap(ImageUtil.readBitMap(getContext(), imageResId));
    }

    private LinearLayout createSchoolItem(List<Integer> imageList) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Splits the width evenly among the logos. With 3 logos and a width of 1080, each view is
        // 360 by 104 (360 * 0.289, truncated), and the 10-pixel side padding comes out of that
        // width.
        float weight = 1f / imageList.size();
        for (int i = 0; i < imageList.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setPadding(10, 5, 10, 5);
            setImageViewBitMap(imageView, imageList.get(i), (int) (getImageWidth() * weight), (int) (getImageWidth() * weight * 0.289));
            linearLayout.addView(imageView);
        }
        return linearLayout;
    }

}
