// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library): one page per PDF page, rendered with
// PdfRenderer at the screen's width. A path that is not absolute is taken from the cache dir.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.IOException;

/**
 * Opens the file once in the constructor; on failure it prints the error and shows no pages. Each
 * page is an ImageView rendered at screen width: a 595 by 842 page on a 1080-pixel screen gives
 * about 1080 by 1528.
 */
public class BasePDFPagerAdapter extends PagerAdapter {
    protected final Context context;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    public BasePDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        File file = new File(pdfPath);
        if (!file.isAbsolute()) file = new File(context.getCacheDir(), pdfPath);
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setImageBitmap(render(position));
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private Bitmap render(int index) {
        PdfRenderer.Page page = renderer.openPage(index);
        float zoom = (float) context.getResources().getDisplayMetrics().widthPixels / page.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * zoom)), Math.max(1, (int) (page.getHeight() * zoom)), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        return bitmap;
    }

    public void close() {
        try {
            if (renderer != null) renderer.close();
            if (descriptor != null) descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        renderer = null;
        descriptor = null;
    }
}
