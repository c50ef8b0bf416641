// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library): downloads the PDF at the URL into
// the cache dir and tells the listener where it is.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import es.voghdev.pdfviewpager.library.asset.CopyAssetThreadImpl;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        Handler main = new Handler(Looper.getMainLooper());
        String destination = new File(context.getCacheDir(), Uri.parse(url).getLastPathSegment()).getAbsolutePath();
        new Thread(() -> {
            // Reads the whole stream with no progress calls, where the library's downloader also
            // reports progress to the listener.
            try (InputStream in = new URL(url).openStream()) {
                CopyAssetThreadImpl.copyStream(in, destination);
                main.post(() -> listener.onSuccess(url, destination));
            } catch (Exception e) {
                main.post(() -> listener.onFailure(e));
            }
        }).start();
    }
}
