/*
 * Decodes, scales and saves bitmaps: a resource decoded at reduced colour depth, a copy stretched
 * to an exact size, and a JPEG written to a path.
 */
package com.mibetia.qds.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Decodes a drawable resource as RGB_565, which takes half the memory of ARGB_8888.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
    }

    public static Bitmap scalingBitmapByMatrix(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // Separate x and y factors stretch to exactly width by height, ignoring aspect ratio; e.g.
        // 200x100 to 100x100 scales by 0.5 and 1.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // The last argument turns on bilinear filtering for smoother scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as JPEG to path; null when it cannot be written.
     */
    public static File Bitmap2file(String path, Bitmap bitmap, int quality) {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // quality is passed on to compress, which takes 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
