/*
 * Exercises the start of the app under Robolectric by storing the log-to-file preference and
 * calling onCreate again on the shared application, then reading the log file from disk. The tests
 * check the contexts set at start and that file logging follows the stored setting. They also
 * check that reported and uncaught exceptions leave stack traces in the file, that the sampler
 * follows screen broadcasts, and the edition's ad and licence settings.
 */
package com.solroria.usagetimelines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solroria.crash.CrashReporter;
import com.solroria.usagetimelines.task.TaskItem;
import com.solroria.util.AdMgrAdMobGMS;
import com.solroria.util.AppConfig;
import com.solroria.util.LogFiles;
import com.solroria.util.app.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start of the app (App through BaseApplication), its log, crash reports and edition.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static String logFileText() throws Exception {
        File file = LogFiles.getLogFile();
        // A file that was never written reads as empty text, so a missing file fails a contains
        // check instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The app starts again with the stored "log to file" setting. */
    private static App restart(boolean logToFile) {
        App app = (App) Host.app();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.Pref_LogToFile_Key), logToFile).commit();
        app.onCreate();
        return app;
    }

    @Test
    public void startSetsTheContextAndLogsThePageSizeToTheFile() throws Exception {
        App app = restart(true);
        assertSame(app, AppInfo.context);
        assertSame(app, AppConfig.appContext);
        assertEquals("Usage Timelines Free", AppInfo.getAppName());
        assertEquals(new File(app.getFilesDir(), "log.txt"), LogFiles.getLogFile());
        // Passes only if start logs the page size after reading the file setting, since logging to
        // file was just turned on.
        assertTrue(logFileText().contains("Page size " + TaskItem.pageSize));
    }

    @Test
    public void withLoggingToFileOffNothingIsAppended() throws Exception {
        restart(false);
        LogFiles.logMessage("a message for the log only");
        assertFalse(logFileText().contains("a message for the log only"));
    }

    @Test
    public void reportsAndUncaughtExceptionsLeaveTheStackTraceInTheLog() throws Exception {
        App app = restart(true);
        CrashReporter.reportException(app, new IllegalStateException("reported failure"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalArgumentException("uncaught failure");
            }
        });
        thread.start();
        // join waits until the thread has ended; the default handler runs on that thread before it
        // ends, so the trace is written before the file is read.
        thread.join();
        String log = logFileText();
        assertTrue(log.contains("java.lang.IllegalStateException: reported failure\n\tat com.solroria.usagetimelines.AppStartTest"));
        // AppStartTest$1 is the anonymous Runnable, so the trace has to start at the frame that
        // threw.
        assertTrue(log.contains("java.lang.IllegalArgumentException: uncaught failure\n\tat com.solroria.usagetimelines.AppStartTest$1.run"));
    }

    @Test
    public void samplingStopsWhileTheScreenIsOffAndAfterStop() {
        UsageNotification notification = new UsageNotification(Host.app(), true);
        assertTrue(notification.sampler.active.get());
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notification.sampler.active.get());
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notification.sampler.active.get());
        // The assertion after this call requires cancelNotification to stop the sampler, which
        // clears the flag at once.
        notification.cancelNotification(Host.app());
        assertFalse(notification.sampler.active.get());
    }

    @Test
    public void theFreeEditionShowsAdsAndNoLicenceStatus() {
        assertTrue(AppConfig.isFreeVersion());
        assertTrue(AppConfig.isAdEnabled());
        assertTrue(AppConfig.getAdProvider() instanceof AdMgrAdMobGMS);
        assertEquals("", AppConfig.getLicenseStatusText(Host.app()));
    }
}
