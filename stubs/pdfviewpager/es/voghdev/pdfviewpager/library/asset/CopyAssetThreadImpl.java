// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library): copies an asset to a file on a
// background thread and reports back through the given Handler.
package es.voghdev.pdfviewpager.library.asset;

import android.content.Context;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAssetThreadImpl implements CopyAsset {
    private final Context context;
    private final Handler handler;
    private final Listener listener;

    public CopyAssetThreadImpl(Context context, Handler handler) {
        this(context, handler, null);
    }

    public CopyAssetThreadImpl(Context context, Handler handler, Listener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void copy(String assetName, String destinationPath) {
        new Thread(() -> {
            try (InputStream in = context.getAssets().open(assetName)) {
                copyStream(in, destinationPath);
                if (listener != null) handler.post(() -> listener.success(assetName, destinationPath));
            } catch (IOException e) {
                if (listener != null) handler.post(() -> listener.failure(e));
            }
        }).start();
    }

    public static void copyStream(InputStream in, String destinationPath) throws IOException {
        try (OutputStream out = new FileOutputStream(destinationPath)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}
