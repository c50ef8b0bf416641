/*
 * init installs the single instance as the default uncaught handler, keeping the one it replaces;
 * uncaughtException writes a timestamp, thread name and stack trace, then passes the crash on.
 */
package com.mibetia.qds.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends each crash to files/crash.log, then hands it to the handler that was there before.
 */
public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final AppUncaughtExceptionHandler instance = new AppUncaughtExceptionHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static AppUncaughtExceptionHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Stops a second init from storing this handler as its own predecessor, which would make
        // it call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // true opens in append mode; write errors are swallowed so the previous handler still
        // runs.
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            pw.println(new Date() + " " + t.getName());
            e.printStackTrace(pw);
        } catch (Exception ignored) {
        }
        if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
    }
}
