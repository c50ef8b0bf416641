// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library): the page adapter with the zoom of
// its PdfScale, built through Builder.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class PDFPagerAdapter extends BasePDFPagerAdapter {
    private final PdfScale scale;

    public PDFPagerAdapter(Context context, String pdfPath, PdfScale scale) {
        super(context, pdfPath);
        this.scale = scale;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = (View) super.instantiateItem(container, position);
        // Here PdfScale sets a fixed view scale; the library hands it to PhotoView instead, so
        // users can still pinch-zoom and pan.
        page.setPivotX(scale.centerX);
        page.setPivotY(scale.centerY);
        page.setScaleX(scale.scale);
        page.setScaleY(scale.scale);
        return page;
    }

    public static class Builder {
        private final Context context;
        private String pdfPath = "";
        private PdfScale scale = new PdfScale();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPdfPath(String pdfPath) {
            this.pdfPath = pdfPath;
            return this;
        }

        public Builder setScale(PdfScale scale) {
            this.scale = scale;
            return this;
        }

        public PDFPagerAdapter create() {
            return new PDFPagerAdapter(context, pdfPath, scale);
        }
    }
}
