/*
 * Checks that DialogUtils keeps a single progress dialog: a second show call rewrites the message
 * of the open dialog rather than stacking another one, and a dismiss called from a worker thread
 * takes effect once the main looper is idled.
 */
package com.mibetia.qds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.mibetia.qds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilsTest {

    @Test
    public void progressDialogUpdatesTextAndClosesFromWorkerThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtils.showProgressDialog(activity, "压缩中…");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        DialogUtils.showProgressDialog(activity, "上传中，请稍后...");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("上传中，请稍后...", ((TextView) dialog.findViewById(R.id.tv_pdg_msg)).getText().toString());

        Thread worker = new Thread(DialogUtils::dismissProgressDialog);
        worker.start();
        worker.join();
        // The worker's dismiss only reaches the dialog through the main looper, so it is idled
        // before checking that the dialog has closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
