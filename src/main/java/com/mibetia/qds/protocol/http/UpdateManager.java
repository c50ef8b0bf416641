/*
 * showDownloadDialog builds the dialog on the main thread and starts a thread that streams the url
 * into a fixed file, posting each percentage through handler. On success the dialog closes and
 * installApk runs; on any exception it closes and a toast appears. The volatile cancelled flag is
 * the only link from the cancel button to the download loop.
 */
package com.mibetia.qds.protocol.http;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mibetia.qds.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new apk into the app's external files dir with a progress dialog, then hands it
 * to the system installer.
 */
public class UpdateManager {

    private final Context context;
    private final String url;
    private final File apkFile;
    /**
     * Bound to the main looper, so posted progress and dismissal touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlertDialog downloadDialog;
    private ProgressBar progressBar;
    private TextView tvProgress;
    /**
     * Set on the main thread by the cancel button and read by the download thread, hence volatile.
     */
    private volatile boolean cancelled;

    public UpdateManager(Context context, String url) {
        this.context = context;
        this.url = url;
        // App-specific external storage; the name never changes, so each download overwrites the
        // previous file.
        this.apkFile = new File(context.getExternalFilesDir(null), "qds_update.apk");
    }

    public void showDownloadDialog(boolean isForce) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_progress, null);
        progressBar = view.findViewById(R.id.update_progress);
        tvProgress = view.findViewById(R.id.update_progress_tv);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("正在下载新版本")
                .setView(view)
                .setCancelable(false);
        // A forced update can't be stopped; otherwise cancelling ends the download.
        if (!isForce) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelled = true;
                }
            });
        }
        downloadDialog = builder.show();
        // Started only after the dialog and its views exist, since the download posts updates to
        // them.
        new Thread(this::download).start();
    }

    private void download() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // -1 when the server sends no length; progress then stays at 0 until the end.
            int length = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
                byte[] buf = new byte[8192];
                int count = 0;
                int n;
                // cancelled is checked before each read, so a cancel takes effect once the current
                // read returns, leaving a partial file.
                while (!cancelled && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    count += n;
                    // Widened to long before multiplying so count * 100 cannot overflow int; e.g.
                    // 4,194,304 of 8,388,608 bytes gives 50.
                    final int progress = length > 0 ? (int) (count * 100L / length) : 0;
                    handler.post(() -> {
                        progressBar.setProgress(progress);
                        tvProgress.setText(progress + "%");
                    });
                }
            } finally {
                conn.disconnect();
            }
            // After a cancel nothing is posted; the dialog's button has already closed it.
            if (!cancelled) {
                handler.post(() -> {
                    downloadDialog.dismiss();
                    installApk();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(() -> {
                downloadDialog.dismiss();
                Toast.makeText(context, "下载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            });
        }
    }

    public void installApk() {
        // Returns silently when no download has produced the file.
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.mibetia.qds.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
