/*
 * Maps file extensions to MIME types through a fixed table, and supplies an image directory on
 * external storage.
 */
package com.mibetia.qds.util;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class FileUtil {

    /**
     * Pairs of lower-case extension and MIME type, searched in order by getMIMEType; the first
     * match wins.
     */
    private static final String[][] MIME = {
            {"pdf", "application/pdf"}, {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"txt", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"},
            {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"mp4", "video/mp4"},
            {"3gp", "video/3gpp"}, {"avi", "video/x-msvideo"}, {"zip", "application/zip"},
            {"rar", "application/x-rar-compressed"}, {"apk", "application/vnd.android.package-archive"}};

    /**
     * Directory for compressed images (external storage /qds/image/), created when missing.
     */
    public static String getImageFilePath() {
        String path = Environment.getExternalStorageDirectory() + "/qds/image/";
        // The result of mkdirs is ignored, so the path is returned whether or not the directory
        // could be made.
        new File(path).mkdirs();
        return path;
    }

    /**
     * MIME type by file extension; the generic type when unknown.
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name is the extension; e.g. "Notes.PDF"
        // gives "pdf", "README" gives "readme".
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String[] m : MIME) {
            if (m[0].equals(ext)) return m[1];
        }
        // Returned when no entry matches, including a name ending in a dot, which yields an empty
        // extension.
        return "*/*";
    }
}
