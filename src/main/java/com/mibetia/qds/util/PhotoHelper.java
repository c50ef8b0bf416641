/*
 * Lets the user take a photo or pick one from the gallery, then crops it to a square and saves it
 * to a named file. initiate shows the choice dialog and sets imageUri. The host's result handling
 * must pass each result, by request code, to onCaptureImageResult, onSelectFromGalleryResult or
 * onSavePhoto, and the first two start the crop request. imageUri is shared by the capture, crop
 * and save steps, so initiate must run before them. Every launch goes through
 * startActivityForResult, which picks the fragment or the activity so that the result reaches
 * whichever one started it.
 */
package com.mibetia.qds.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoHelper {
    /**
     * 拍照
     */
    public static final int REQUEST_CAMERA = 0;

    /**
     * 图库
     */
    public static final int SELECT_FILE = 1;
    /**
     * 裁剪
     */
    public static final int REQUEST_CUT = 2;

    private final Activity activity;
    /**
     * Target file for the camera's full-size output and for saved bitmaps; null until initiate
     * runs.
     */
    public Uri imageUri;
    private Fragment supportFragment;

    public PhotoHelper(Activity activity) {
        this.activity = activity;
    }


    /**
     * The activity is read from the fragment when the helper is created, so the fragment should
     * already be attached; onSelectFromGalleryResult uses that activity for its query.
     */
    public static PhotoHelper forSupportFragment(Fragment supportFragment) {
        final PhotoHelper helper = new PhotoHelper(supportFragment.getActivity());
        helper.supportFragment = supportFragment;
        return helper;
    }

    public final void initiateCut(Uri uri) {
        startActivityForResult(createCutIntent(uri), REQUEST_CUT);
    }


    public final void initiate(String fileName) {
        if (supportFragment != null) {
            initiate(supportFragment.getActivity(), fileName);
        } else {
            initiate(activity, fileName);
        }
    }

    /**
     * 选取照片
     *
     * @param activity
     * @param fileName
     */
    private void initiate(final Activity activity, String fileName) {
        final CharSequence[] items = {"拍照", "从相册选一张", "取消"};
        // The file is fileName.jpg in the app's external "photo" directory, so calls with the same
        // fileName reuse and overwrite one file.
        String path = activity.getExternalFilesDir("photo") + "/" + fileName + ".jpg";
        imageUri = Uri.fromFile(new File(path));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Items are matched by their label text, so a label changed in the array must also
                // be changed in these comparisons.
                if (items[item].equals("拍照")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, PhotoHelper.REQUEST_CAMERA);
                } else if (items[item].equals("从相册选一张")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"),
                            PhotoHelper.SELECT_FILE);
                } else if (items[item].equals("取消")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    //照相的图片结果
    public Bitmap onCaptureImageResult(Intent data) {
        Bitmap bm = null;
        // Three cases. A result with no extras returns null and writes nothing. A null result
        // means the camera wrote to imageUri, so that file is sent to crop and null is returned.
        // Otherwise the inline "data" bitmap is saved over imageUri as JPEG at quality 100 and
        // returned without cropping. Write failures are only printed.
        if (data != null && data.getExtras() == null) {
            return null;
        }
        if (data == null) {
            initiateCut(imageUri);
        } else {
            bm = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            File destination = new File(imageUri.getPath());
            try {
                destination.createNewFile();
                try (FileOutputStream fo = new FileOutputStream(destination)) {
                    fo.write(bytes.toByteArray());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }

    //相册的图片结果
    public void onSelectFromGalleryResult(Intent data) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Resolves the picked content URI to a file path through its DATA column, read from the
        // first row, and crops that file rather than imageUri.
        Cursor cursor = activity.managedQuery(data.getData(), proj, null, null,
                null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String selectedImagePath = cursor.getString(column_index);
        File destination = new File(selectedImagePath);
        initiateCut(Uri.fromFile(destination));
    }

    public Intent createCutIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        // Asks the crop activity to return the cropped bitmap inline, which onSavePhoto reads from
        // the "data" extra; the 1:1 ratio with 320 by 320 output gives a square image.
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    public Bitmap onSavePhoto(Intent data) {

        Bitmap bitmap = null;
        // Without extras nothing is written and null is returned; data itself must not be null.
        Bundle extras = data.getExtras();

        if (extras != null) {
            bitmap = extras.getParcelable("data");
            ImageUtil.Bitmap2file(imageUri.getPath(), bitmap, 100);
        }

        return bitmap;
    }


    /**
     * Starting from the fragment delivers the result to the fragment's onActivityResult instead of
     * the activity's.
     */
    protected void startActivityForResult(Intent intent, int requestCode) {
        if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
