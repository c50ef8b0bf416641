/*
 * Checks that the app's crash handler, once installed over a recording default handler, writes the
 * stack trace to crash.log in the files dir and hands the same throwable on to the handler it
 * replaced.
 */
package com.mibetia.qds.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUncaughtExceptionHandlerTest {

    @Test
    public void crashIsLoggedAndPassedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> passed = new AtomicReference<>();
        // Set before init, so this recorder is the default handler that init finds and that later
        // receives the crash.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.set(e));
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppUncaughtExceptionHandler.getInstance().init(app);
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, passed.get());
            String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), UTF_8);
            assertTrue(log.contains("java.lang.RuntimeException: boom"));
        } finally {
            // Restores the JVM-wide default so later tests running in the same process get the
            // original handler back.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
