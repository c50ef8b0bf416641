// Stand-in for the Hyphenate chat SDK, keeping conversations on the device.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
