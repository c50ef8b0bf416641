// Stand-in for the Hyphenate chat SDK, keeping conversations on the device.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
