/*
 * Keeps the log file and the file switch in two volatile statics that the application sets and
 * every call reads. All public log methods funnel into write, which adds the stack trace, prints
 * to the platform log under one tag and, when logging to file is on and a file is set, appends a
 * time-stamped line. write and deleteLogFile are synchronized on the class, so a delete cannot
 * interleave with an append.
 */
package com.solroria.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.solroria.utils.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Every message goes to android.util.Log; while logging to file is on, it is also
 * appended to the log file with a time stamp.
 */
public final class LogFiles {

    private static final String TAG = "solroria";

    private static volatile File logFile = null;
    private static volatile boolean loggingToFile = false;

    public static void setLogFile(File file) {
        logFile = file;
    }

    /**
     * Null until the application has set the file.
     */
    public static File getLogFile() {
        return logFile;
    }

    public static boolean isLoggingToFile() {
        return loggingToFile;
    }

    public static void setLoggingToFile(boolean enabled) {
        loggingToFile = enabled;
    }

    public static void logMessage(String message) {
        write(Log.INFO, message, null);
    }

    public static void log(String message) {
        write(Log.INFO, message, null);
    }

    public static void log(String message, Throwable e) {
        write(Log.WARN, message, e);
    }

    public static void debug(String message) {
        write(Log.DEBUG, message, null);
    }

    public static void logException(Throwable e) {
        // logException and error write the same ERROR entry; String.valueOf turns a null throwable
        // into the text "null" instead of failing, and write then adds no trace.
        write(Log.ERROR, String.valueOf(e), e);
    }

    public static void warn(Throwable e) {
        write(Log.WARN, String.valueOf(e), e);
    }

    public static void error(Throwable e) {
        write(Log.ERROR, String.valueOf(e), e);
    }

    private static synchronized void write(int priority, String message, Throwable e) {
        String text = message;
        if (e != null) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            text = message + "\n" + trace;
        }
        Log.println(priority, TAG, text);
        // Copies the volatile field once, so the null check and the append use the same file even
        // if setLogFile runs meanwhile.
        final File file = logFile;
        if (loggingToFile && file != null) {
            // Append mode with try-with-resources closes the file after each line; an IOException
            // is only reported to the platform log and never reaches the caller.
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + text + "\n");
            } catch (IOException ioe) {
                Log.w(TAG, "Cannot write the log file " + file, ioe);
            }
        }
    }

    /**
     * @return <code>true</code> if the log file is gone.
     */
    public static synchronized boolean deleteLogFile() {
        final File file = logFile;
        // An unset path or a missing file counts as gone; only an existing file is deleted, and
        // then the result of delete decides.
        return file == null || !file.exists() || file.delete();
    }

    /**
     * Offers the log file to other apps through the FileProvider of the given authority. Without a
     * file it says so on the view and returns <code>false</code>.
     */
    public static boolean shareLogFile(Activity activity, View view, String authority) {
        final File file = logFile;
        if (file == null || !file.exists()) {
            if (view != null) {
                Snackbar.make(view, R.string.Pref_ShareLogFile_NoFile, Snackbar.LENGTH_SHORT).show();
            }
            return false;
        }
        Uri uri = FileProvider.getUriForFile(activity, authority, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content URI that FileProvider made; the
        // authority has to name a FileProvider that the app declares.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
        return true;
    }
}
