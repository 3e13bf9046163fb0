package com.lanlator.restaurant.base;

import android.content.Context;
import android.util.Log;

import com.lanlator.restaurant.App;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Error log of the app. Entries go to logcat and to one file a day, files/log/yyyy-MM-dd.log in
 * the app's files directory. init(App) also installs it as the handler of uncaught exceptions: the
 * crash is written there first, then handed on to the handler that was in place before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    private static ExceptionHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    private ExceptionHandler() {
    }

    public static synchronized ExceptionHandler getInstance() {
        if (instance == null) {
            instance = new ExceptionHandler();
        }
        return instance;
    }

    public void init(App app) {
        context = app.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        log("Crash(" + thread.getName() + ")", throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    public static void log(String tag, Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        log(tag, writer.toString());
    }

    public static void log(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        getInstance().write(tag, msg);
    }

    /**
     * The directory of the log files, or null before init.
     */
    public static File getLogDir() {
        Context context = getInstance().context;
        return context == null ? null : new File(context.getFilesDir(), "log");
    }

    private synchronized void write(String tag, String msg) {
        File dir = getLogDir();
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        try (FileWriter out = new FileWriter(new File(dir, day + ".log"), true)) {
            out.write(time + " " + tag + ": " + msg + "\n");
        } catch (Exception e) {
            Log.e(TAG, "cannot write the log file", e);
        }
    }
}
