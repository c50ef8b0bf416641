/*
 * Shows a PDF in a swipeable pager with a "current/total" page label. onCreate reads the file name
 * and title from the intent, sets up the toolbar, then builds the pager adapter, either at once
 * or, when the App's clear-cache flag is set, only after the asset has been copied into the cache
 * directory. onPageSelected keeps the label in step as pages change, and onDestroy closes the
 * adapter. A nested pager subclass lets multi-finger events reach the pager even after a child has
 * asked its parents not to intercept.
 */
package com.mibetia.qds.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mibetia.qds.R;
import com.mibetia.qds.base.App;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.util.DensityUtil;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CustomToolbar;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.BasePDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PdfScale;
import es.voghdev.pdfviewpager.library.asset.CopyAsset;
import es.voghdev.pdfviewpager.library.asset.CopyAssetThreadImpl;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;

/**
 * PDF文档界面
 */

public class LocalPDFActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys that callers use to pass the PDF name and the toolbar title.
     */
    public static final String KEY_FILE_NAME = "KEY_FILE_NAME";
    public static final String KEY_TITLE = "KEY_TITLE";

    private TextView tvPageNumber;
    private BasePDFPagerAdapter adapter;
    private String pdfFileName;
    /**
     * getStringExtra replaces this default, so title is null when the extra is absent.
     */
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            pdfFileName = getIntent().getStringExtra(KEY_FILE_NAME);
            title = getIntent().getStringExtra(KEY_TITLE);
        }

        setContentView(R.layout.activity_local_pdf);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        // The toolbar is already set up before this check, so on a missing name the user can still
        // leave, and the pager is left without an adapter.
        if (StringUtils.isNullOrEmpty(pdfFileName)) {
            toast("未找到相应文件");
            return;
        }
        PDFViewPager pdfViewPager = findViewById(R.id.pdfViewPager);
        tvPageNumber = findViewById(R.id.pdf_page_number);


        // The App flag is cleared right after the copy starts, not when it succeeds, so only the
        // first opening after it is set takes this path.
        if (App.getCtx().isClearCacheClick()){
            new CopyAssetThreadImpl(this, new Handler(), new CopyAsset.Listener() {
                @Override
                public void success(String fileName, String destinationPath) {
                    // After onDestroy nothing would close the renderer, so none is opened.
                    if (isDestroyed()) {
                        return;
                    }
                    // This runs on the Handler created in onCreate, so the views below are touched
                    // from that thread.
                    adapter = new PDFPagerAdapter.Builder(App.getCtx())
                            .setPdfPath(pdfFileName)
                            .setScale(getPdfScale())
                            .create();

                    pdfViewPager.setAdapter(adapter);
                    pdfViewPager.addOnPageChangeListener(LocalPDFActivity.this);
                    // The label starts at page one, e.g. "1/12" for a 12-page file.
                    tvPageNumber.setText(String.format("%s/%s", 1, adapter.getCount()));
                }

                @Override
                public void failure(Exception e) {
                    toast("文件解析错误！");
                }
            }).copy(pdfFileName, new File(getCacheDir(), pdfFileName).getAbsolutePath());

            // Reset here so later openings go straight to the else branch.
            App.getCtx().setClearCacheClick(false);
        }else {
            /** PDF 适配器 */
            adapter = new PDFPagerAdapter.Builder(App.getCtx())
                    .setPdfPath(pdfFileName)
                    .setScale(getPdfScale())
                    .create();
            pdfViewPager.setAdapter(adapter);
            pdfViewPager.addOnPageChangeListener(LocalPDFActivity.this);

            tvPageNumber.setText(String.format("%s/%s", 1, adapter.getCount()));
        }

    }

    /**
     * Builds an unzoomed scale centred on the screen, e.g. 1080x1920 gives centre 540,960; integer
     * division drops half a pixel on odd sizes.
     */
    private PdfScale getPdfScale() {
        PdfScale pdfScale = new PdfScale();
        pdfScale.setScale(1.0F);
        pdfScale.setCenterX(DensityUtil.getDisplayWidth(this) / 2);
        pdfScale.setCenterY(DensityUtil.getDisplayHeight(this) / 2);
        return pdfScale;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing releases the renderer, and nulling prevents a second close and makes
        // onPageSelected skip its update.
        if (adapter != null) {
            adapter.close();
            adapter = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            if (tvPageNumber != null && adapter != null) {
                // Positions are zero-based, so position 2 of 12 pages shows "3/12".
                tvPageNumber.setText(String.format("%s/%s", position + 1, adapter.getCount()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * RemotePDFViewPager
     * 与ViewPager的OnInterceptTouchEvent/OnTouchEvent之间的事件冲突
     */
    private class TouchPDFViewPager extends RemotePDFViewPager {

        /**
         * Mirrors the last value passed to requestDisallowInterceptTouchEvent, which the base
         * class does not expose.
         */
        private boolean mIsDisallowIntercept = false;

        public TouchPDFViewPager(Context context, String url, DownloadFile.Listener listener) {
            super(context, url, listener);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            mIsDisallowIntercept = disallowIntercept;
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // With two or more pointers while interception is blocked, it is briefly allowed so
            // the pager can handle the gesture, such as a pinch, then blocked again so the child's
            // earlier request still holds afterwards.
            if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
                requestDisallowInterceptTouchEvent(false);
                boolean handled = super.dispatchTouchEvent(ev);
                requestDisallowInterceptTouchEvent(true);
                return handled;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
    }

}
