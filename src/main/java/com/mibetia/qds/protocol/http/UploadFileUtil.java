/*
 * Builds a multipart form body holding one file part under formField, typed by
 * FileUtil.getMIMEType, and sends it asynchronously on a shared OkHttpClient.
 */
package com.mibetia.qds.protocol.http;

import com.mibetia.qds.util.FileUtil;

import java.io.File;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts one file as a multipart form; the callback runs on OkHttp's thread.
 */
public class UploadFileUtil {

    /**
     * Shared, so every upload reuses one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void uploadFile(File file, String url, String formField, Callback callback) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(formField, file.getName(), RequestBody.create(MediaType.parse(FileUtil.getMIMEType(file)), file))
                .build();
        // enqueue returns at once; the result or failure reaches callback.
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }
}
