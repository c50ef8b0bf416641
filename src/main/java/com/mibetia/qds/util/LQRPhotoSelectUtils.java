/*
 * Runs a photo capture or pick through system activities and hands the resulting file to a
 * listener. takePhoto or selectPhoto starts the first activity, and the host must pass its
 * onActivityResult arguments to attachToActivityForResult. That method either reports at once or,
 * when cropping was asked for, starts a crop and reports when the crop's result comes back. Each
 * newOutput call replaces the shared outputFile and outputUri, so a report relies on no other call
 * having run between starting an activity and receiving its result.
 */
package com.mibetia.qds.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选一张图片：结果由宿主的 onActivityResult 交给 attachToActivityForResult，
 * 得到的图片文件（可选裁剪后）通过 PhotoSelectListener.onFinish 回调。
 */
public class LQRPhotoSelectUtils {

    /**
     * attachToActivityForResult switches on these request codes, so the host must pass its
     * requestCode through unchanged.
     */
    public static final int REQ_TAKE_PHOTO = 10101;
    public static final int REQ_SELECT_PHOTO = 10102;
    public static final int REQ_ZOOM_PHOTO = 10103;
    /**
     * Must match the authority of the FileProvider declared for this app, or getUriForFile fails.
     */
    private static final String AUTHORITY = "com.mibetia.qds.fileprovider";

    private Activity activity;
    private Fragment fragment;
    private final PhotoSelectListener listener;
    private final boolean shouldCrop;
    private File outputFile;
    private Uri outputUri;

    public LQRPhotoSelectUtils(Activity activity, PhotoSelectListener listener, boolean shouldCrop) {
        this.activity = activity;
        this.listener = listener;
        this.shouldCrop = shouldCrop;
    }

    public LQRPhotoSelectUtils(Fragment fragment, PhotoSelectListener listener, boolean shouldCrop) {
        this.fragment = fragment;
        this.listener = listener;
        this.shouldCrop = shouldCrop;
    }

    /**
     * With a fragment host, requireActivity throws when the fragment is not attached, so the calls
     * that use it need an attached fragment.
     */
    private Activity getActivity() {
        return fragment != null ? fragment.requireActivity() : activity;
    }

    /**
     * A result started through the fragment comes back to the fragment's onActivityResult, so a
     * fragment host must forward it from there.
     */
    private void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** A new jpg under getExternalFilesDir("photo") and its uri (a FileProvider uri from N on). */
    private void newOutput() {
        File dir = getActivity().getExternalFilesDir("photo");
        dir.mkdirs();
        outputFile = new File(dir, System.currentTimeMillis() + ".jpg");
        outputUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(getActivity(), AUTHORITY, outputFile) : Uri.fromFile(outputFile);
    }

    public void takePhoto() {
        newOutput();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to outputUri, and the grant flags let it write through
        // a content uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(intent, REQ_TAKE_PHOTO);
    }

    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startForResult(intent, REQ_SELECT_PHOTO);
    }

    private void zoomPhoto(Uri input) {
        // The crop writes to a new file, so the taken photo is not overwritten, and outputFile
        // then names the crop's result.
        newOutput();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        // Asks for a square 1:1 crop scaled to 320 by 320 pixels, saved to outputUri rather than
        // returned as a bitmap.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(intent, REQ_ZOOM_PHOTO);
    }

    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed activity reports nothing, so the listener runs only on success.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_TAKE_PHOTO:
                if (shouldCrop) {
                    // A capture with EXTRA_OUTPUT returns no data, so the file prepared in
                    // takePhoto is used as the crop's input.
                    zoomPhoto(outputUri);
                } else {
                    listener.onFinish(outputFile, outputUri);
                }
                break;
            case REQ_SELECT_PHOTO:
                // A pick result without a uri is dropped silently.
                if (data == null || data.getData() == null) {
                    return;
                }
                if (shouldCrop) {
                    zoomPhoto(data.getData());
                } else {
                    // The picked content uri is copied into a local file, and the listener gets
                    // that file with the picked uri, not outputUri.
                    File file = copyToFile(data.getData());
                    if (file != null) {
                        listener.onFinish(file, data.getData());
                    }
                }
                break;
            case REQ_ZOOM_PHOTO:
                // outputFile and outputUri here are the ones zoomPhoto's newOutput set.
                listener.onFinish(outputFile, outputUri);
                break;
        }
    }

    /** Copies the picked picture into a file of its own (a content uri has no path to read). */
    private File copyToFile(Uri uri) {
        // Replaces outputFile and outputUri, so the copy goes to a fresh file.
        newOutput();
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return outputFile;
        } catch (Exception e) {
            // Any exception, e.g. an unreadable uri, yields null, and attachToActivityForResult
            // then reports nothing.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Receives the image file and a uri for it, which is the picked uri when a photo was chosen
     * without cropping.
     */
    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri);
    }
}
