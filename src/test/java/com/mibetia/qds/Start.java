/*
 * Renders the launcher screen offscreen. It finds the launch intent from the manifest, starts that
 * activity under Robolectric and runs pending main-looper work. It then draws the window into a
 * 480 by 800 bitmap, lays the newest showing dialog over it and writes a PNG.
 */
package com.mibetia.qds;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: launches the manifest's launcher activity as a phone would, against the stub server, and
 * saves what the screen shows to target/start.png. Run it with `mvn -q test -Dtest=Start`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // This is null when the manifest has no launcher activity, and the assert turns that into
        // a failure.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = start(launcher, launch);
        // Lets posted work, such as a dialog being shown, run before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        draw(activity.getWindow().getDecorView(), canvas, 480, 800);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // Dims the screen with translucent black, then draws the dialog 24 px in and 120 px
            // down; 432 px wide leaves 24 px on each side of 480.
            canvas.drawColor(0x99000000);
            canvas.translate(24, 120);
            draw(dialog.getWindow().getDecorView(), canvas, 432, 560);
        }
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * No display lays these views out here, so they are measured at the exact width with height up
     * to the limit, laid out at the measured height and then drawn.
     */
    private static void draw(View view, Canvas canvas, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
        view.draw(canvas);
    }
}
