// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library): zoom of the pages and its centre.
package es.voghdev.pdfviewpager.library.adapter;

public class PdfScale {
    float scale = 1f, centerX, centerY;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }
}
