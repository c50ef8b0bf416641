/*
 * Base class for fragments. Each instance takes the shared Prefs in its constructor, and all
 * instances share one Volley queue obtained from RequestManager when the class loads. It adds a
 * toast helper, a helper that focuses an EditText and keeps the soft keyboard shown, and intents
 * for taking a photo with the camera or picking one from the gallery. Request codes 2 and 3 tell
 * the two results apart.
 */
package com.mibetia.qds.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.mibetia.qds.protocol.http.RequestManager;
import com.mibetia.qds.util.Prefs;

import java.io.File;

public class BaseFragment extends Fragment {

    protected Prefs prefs;
    /**
     * Set once when the class loads, using App.getCtx(), so the class must not load before the
     * application's onCreate has run.
     */
    protected static RequestQueue queue = RequestManager.getInstance(App.getCtx()).getQueue();

    private Uri fileUri;
    public final int PIC_FROM_CAMERA = 2;
    public final int PIC_FROM_LOCALPHOTO = 3;
    private String fileType = "";

    public BaseFragment() {
        prefs = Prefs.getPrefs();
    }
    // 简化 Toast.makeText(XXXActivity.this,
    // "XXXXXXXXXX", Toast.LENGTH_SHORT).show();
    public void toast(String msg) {
        // Uses the application context, so the toast does not depend on the fragment still being
        // attached.
        Toast.makeText(App.getCtx(), msg, Toast.LENGTH_SHORT).show();
    }

    // 获取焦点键盘弹出
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 处理上传图片
     * @param chooseType PIC_FROM_LOCALPHOTO 从相册中选取，其他值从摄像头获取
     */
    private void doHandlerPhoto(int chooseType) {
        try {
            File sdFile = new File(Environment.getExternalStorageDirectory(), "/cache");
            if (!sdFile.exists()) {
                sdFile.mkdirs();
            }
            File file = new File(sdFile, fileType + ".jpeg");
            file.deleteOnExit();
            fileUri = Uri.fromFile(file);
            if (chooseType == PIC_FROM_LOCALPHOTO) {
                startActivityForResult(getPickImageIntent(), PIC_FROM_LOCALPHOTO);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的图像捕获功能
                // The camera app writes the full-size photo to this file URI; the gallery branch
                // does not use it.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, PIC_FROM_CAMERA);
            }
        } catch (Exception e) {
            Log.i("HandlerPicError", "处理图片出现错误");
        }
    }

    /**
     * 获取从相册选取图片的intent
     *
     * @return intent
     */
    public Intent getPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

}
