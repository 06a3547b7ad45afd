package com.solroria.crash;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.solroria.util.AppConfig;
import com.solroria.util.LogFiles;
import com.solroria.util.app.AppInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes crash reports to the log; nothing is sent anywhere. The first init installs a handler for
 * uncaught exceptions, which reports and then hands on to the handler that was there before.
 */
public final class CrashReporter {

    private static CrashReporter instance = null;

    public static synchronized CrashReporter init(Context context) {
        if (instance == null) {
            instance = new CrashReporter();
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    instance.report(e);
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                }
            });
        }
        return instance;
    }

    /**
     * Makes sure reports are written while the activity runs.
     */
    public static void enableInActivity(Activity activity) {
        init(activity);
    }

    public static void reportException(Context context, Throwable e) {
        init(context).report(e);
    }

    public void report(Throwable e) {
        LogFiles.error(e);
    }

    /**
     * The text of a report or a feedback mail: the subject, the app, the Android version and the
     * device, the details, and the stack trace when a throwable is given, then the extra text.
     */
    public static String createReportText(String subject, CharSequence details, Throwable e, String extra) {
        StringBuilder text = new StringBuilder();
        text.append(subject).append("\n\n");
        text.append("App: ").append(AppInfo.getAppName()).append(' ').append(AppConfig.getVersionName())
                .append(" (").append(AppConfig.getVersionCode()).append(")\n");
        text.append("Android: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        text.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append("\n\n");
        if (details != null) {
            text.append(details).append("\n\n");
        }
        if (e != null) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            text.append(trace).append('\n');
        }
        if (extra != null) {
            text.append(extra);
        }
        return text.toString();
    }
}
