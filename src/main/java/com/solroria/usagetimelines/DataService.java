/*
 * Runs a foreground service that samples CPU load on a daemon timer, keeps a buffer of recent
 * samples and refreshes its notification from them. Callers use the static start and stop methods,
 * and isRunning reads a flag that onCreate sets and onDestroy clears. onCreate registers three
 * settings receivers, shows the notification, creates the handler and schedules the timer, then
 * broadcasts startedAction. onDestroy undoes these steps and broadcasts stoppedAction. The timer
 * thread adds samples and posts an update to the handler; both threads reach notifier and samples
 * under the DataService.class lock.
 */
package com.solroria.usagetimelines;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.solroria.crash.CrashReporter;
import com.solroria.util.LogFiles;
import com.solroria.util.app.AppInfo;
import com.solroria.utils.CPULoad;
import com.solroria.utils.ProcFS;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The data service.
 *
 */
public class DataService extends Service {

    // broadcast action for started/stopped events, includes a boolean extra item: "ServiceState":
    public static final String startedAction = "com.solroria." + AppInfo.getAppName().replaceAll(" ", "") + ".UsageDataServiceStarted";
    /**
     * Built from the app name with spaces removed. For example, "My App" gives
     * "com.solroria.MyApp.UsageDataServiceStopped". MainActivity listens for exactly these two actions.
     */
    public static final String stoppedAction = "com.solroria." + AppInfo.getAppName().replaceAll(" ", "") + ".UsageDataServiceStopped";

    // service running indicator:
    private static final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Replaced by showForeground whenever the overlay option or colors change; the sample task
     * reads it, so replacing and reading both happen under the DataService.class lock.
     */
    private UsageNotification notifier;    // the notification
    /**
     * Created in onCreate, which runs on the main thread, so updates posted by the sample task run
     * there and not on the timer thread.
     */
    private Handler handler;
    /**
     * Holds at most 215 of the newest samples, oldest first; it is filled on the timer thread and
     * read when a notification is built, both under the DataService.class lock.
     */
    private final List<CPULoad> samples = new ArrayList<>();    // sample buffer
    private final ProcFS procFs = new ProcFS();
    /**
     * Null until the first rescheduleTimer and again after onDestroy; each reschedule replaces it
     * with a new timer.
     */
    private Timer timer = null;

    // handler for refresh interval changes:
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Applies a new refresh interval by rebuilding the timer; unlike the other two
            // receivers, this one does not check the running flag.
            rescheduleTimer();
        }
    };

    // handler for changes of the "Show load overlay" option:
    private final BroadcastReceiver overlayReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only while the service runs: replace the notification first, then restart sampling
            // so that later updates use the new notification.
            if (running.get()) {
                showForeground(false);
                rescheduleTimer();
            }
        }
    };

    // handler for changes of notification colors:
    private final BroadcastReceiver colorReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (running.get()) {
                showForeground(false);
                rescheduleTimer();
            }
        }
    };

    // binder:
    private final IBinder binder = new ServiceBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; the intent itself
        // is not read.
        return START_STICKY;
    }

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, DataService.class));
        } catch (Throwable e) {
            // A DeadObjectException, thrown directly or as the cause, is only logged; every other
            // failure goes to the crash reporter, so callers never get an exception.
            if (e instanceof DeadObjectException || (e.getCause() instanceof DeadObjectException)) {
                LogFiles.logException(e);    // log and ignore
            } else {
                CrashReporter.reportException(context, e);
            }
        }
    }

    public static void stop(Context context) {
        try {
            context.stopService(new Intent(context, DataService.class));
        } catch (Throwable e) {
            // Handles errors the same way as start.
            if (e instanceof DeadObjectException
                    || e.getCause() instanceof DeadObjectException) {
                LogFiles.logException(e);    // log and ignore
            } else {
                CrashReporter.reportException(context, e);
            }
        }
    }

    /**
     * @return <code>true</code> if the service is running, <code>false</code> otherwise.
     */
    public static boolean isRunning() {
        // Turns true only when the service's onCreate runs, which happens after startService
        // returns, so right after start() this can still be false.
        return running.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The flag is set before the other steps; onDestroy clears it.
            running.set(true);
            CrashReporter.init(this);
            registerReceiver(refreshReceiver, new IntentFilter("RefreshIntervalChanged"));
            registerReceiver(overlayReceiver, new IntentFilter("ShowLoadOverlayChanged"));
            registerReceiver(colorReceiver, new IntentFilter("NotificationColorsChanged"));
            // The notification is shown before the timer starts because every sample task reads
            // notifier.
            showForeground(true);
            // Must exist before rescheduleTimer, since the first sample task runs 10 ms later and
            // posts through this handler.
            handler = new Handler();
            rescheduleTimer();
            // Lets MainActivity update its toggle; the ServiceState extra is true here and false
            // in onDestroy.
            Intent intent = new Intent(startedAction);
            intent.putExtra("ServiceState", true);
            sendBroadcast(intent);
            LogFiles.logMessage(this.getText(R.string.app_name) + " Data Service started");
        } catch (Throwable e) {
            // On any failure the service stops itself; a failure while stopping is only logged, so
            // the original error is still reported and shown in a toast.
            try {
                LogFiles.logException(e);
                DataService.stop(this);
            } catch (Exception e1) {
                LogFiles.logException(e1);    // ignore
            }
            CrashReporter.reportException(this, e);
            Toast.makeText(this, this.getText(R.string.ServerStartFailure) + ": " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the notification as a foreground notification.
     *
     * @param firstShow
     *            <code>true</code> if the notification is freshly created, <code>false</code> if the notification replaces an existing one.
     */
    private void showForeground(boolean firstShow) {
        try {
            // The class lock keeps a sample task from seeing notifier half replaced; the old
            // notification is cancelled before the new one is built, and this first build gets
            // null samples.
            synchronized (DataService.class) {
                if (notifier != null) {
                    notifier.cancelNotification(this);
                }
                notifier = new UsageNotification(this, firstShow);
                Notification notification = notifier.buildNotification(this, null);
                startForeground(notifier.notificationId, notification);
            }
        } catch (Throwable e) {
            CrashReporter.reportException(this, e);
        }
    }

    private void rescheduleTimer() {
        try {
            // Cancelling first keeps just one sampling timer; without it every interval or option
            // change would add another sampling thread.
            if (timer != null) {
                timer.cancel();
            }
            // The second argument makes it a daemon timer, so its thread does not keep the process
            // alive.
            timer = new Timer(this.getText(R.string.app_name) + " DataService", true);
            // First sample after 10 ms, then repeatedly with the configured refresh interval in
            // milliseconds as the delay between runs.
            timer.schedule(new SampleTask(), 10, PreferenceFragment.getRefreshInterval(this));
        } catch (Throwable e) {
            CrashReporter.reportException(this, e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Each receiver is unregistered in its own try, so a failure on one does not leave the
            // others registered.
            unregisterReceiver(colorReceiver);
        } catch (Exception e) {
            CrashReporter.reportException(this, e);
        }
        try {
            unregisterReceiver(overlayReceiver);
        } catch (Exception e) {
            CrashReporter.reportException(this, e);
        }
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            CrashReporter.reportException(this, e);
        }
        try {
            // Stopping the timer before the broadcast means no more sample tasks are scheduled
            // once the service reports itself stopped.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (notifier != null) {
                notifier.cancelNotification(this);
            }
            Intent intent = new Intent(stoppedAction);
            intent.putExtra("ServiceState", false);
            sendBroadcast(intent);
            LogFiles.logMessage(this.getText(R.string.app_name) + " Data Service stopped");
            // Cleared last; updates still queued on the handler check this flag and then do
            // nothing.
            running.set(false);
        } catch (Exception e) {
            CrashReporter.reportException(this, e);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final class ServiceBinder extends Binder {

    }

    /**
     * Takes one CPU sample and posts a notification update.
     */
    private final class SampleTask extends TimerTask {

        /**
         * Example: when a new sample makes 216, the loop removes the oldest one, leaving 215.
         */
        private final int maxSamples = 215;

        @Override
        public final void run() {
            try {
                synchronized (DataService.class) {
                    CrashReporter.init(DataService.this);
                    // A one-element array lets getCPULoad fill in the sample; only a result above
                    // zero stores it, otherwise nothing is buffered or posted for this run.
                    final CPULoad[] sample = new CPULoad[1];
                    sample[0] = new CPULoad();
                    if (procFs.getCPULoad(sample) > 0) {
                        samples.add(sample[0]);
                        while (samples.size() > maxSamples) {
                            samples.remove(0);
                        }
                        // Samples are buffered in every case, but an update is posted only while
                        // the notification's sampler is active.
                        if (notifier.sampler.active.get()) {
                            // The update runs on the handler's thread and takes the class lock
                            // again, because the timer thread may be adding samples at the same
                            // time.
                            final Message message = Message.obtain(handler, new Runnable() {

                                @Override
                                public final void run() {
                                    synchronized (DataService.class) {
                                        try {
                                            // Running and active are checked again because the
                                            // service can stop, or the sampler go idle, between
                                            // posting and running.
                                            if (running.get()) {
                                                if (notifier.sampler.active.get()) {
                                                    boolean notified = false;
                                                    synchronized (UsageNotification.lock) {
                                                        final Notification notification = notifier.buildNotification(DataService.this, samples);
                                                        if (notification != null) {
                                                            // Up to three attempts; only a RuntimeException with
                                                            // the message "bad array lengths" is retried, and
                                                            // any other exception is rethrown to the outer catch
                                                            // and reported.
                                                            for (int i = 0; (i < 3) && !notified; ++i) {
                                                                try {
                                                                    // Clearing the ticker text keeps each periodic
                                                                    // update from showing the ticker again.
                                                                    notification.tickerText = null;
                                                                    notifier.notificationManager.notify(notifier.notificationId, notification);
                                                                    notified = true;
                                                                } catch (RuntimeException e) {
                                                                    if (!"bad array lengths".equals(e.getMessage())) {
                                                                        throw e;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // If no attempt succeeded, or buildNotification
                                                    // returned null, the service restarts itself by
                                                    // stopping and then starting.
                                                    if (!notified) {
                                                        DataService.stop(DataService.this);
                                                        DataService.start(DataService.this);
                                                    }
                                                }
                                            }
                                        } catch (Throwable e) {
                                            CrashReporter.reportException(DataService.this, e);
                                        }
                                    }
                                }
                            });
                            // The fixed what value lets removeMessages drop an update that is
                            // still queued, so at most one update waits and it uses the newest
                            // samples.
                            message.what = 103;
                            handler.removeMessages(103);
                            handler.sendMessage(message);
                        }
                    }
                }
            } catch (Throwable e) {
                // Catching everything keeps an exception from ending the Timer's thread, which
                // would stop all later samples.
                CrashReporter.reportException(DataService.this, e);
            }
        }
    }

}
