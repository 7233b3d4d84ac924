package com.fennonor.car.utils;

import android.content.Context;
import android.content.Intent;

import com.fennonor.car.activity.BugReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's handler of uncaught exceptions: it opens the crash screen in a new task with the stack
 * trace, then hands the exception on to the handler it replaced, which ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler, ErrorKeys {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Context context) {
        this.context = context.getApplicationContext();
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void install(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        context.startActivity(new Intent(context, BugReportActivity.class)
                .putExtra(STACKTRACE, trace.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
