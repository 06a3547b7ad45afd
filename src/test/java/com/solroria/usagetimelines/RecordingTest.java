/*
 * Exercises the recording service through the entry points Android uses: the main screen's start
 * button, DataService.start, the on-off widget and the boot broadcast. Robolectric creates no
 * service on its own, so each test follows a start request with Host.createStartedService and a
 * stop request with Host.destroyStoppedService. The service field keeps the controller, so
 * stopService can destroy the service if a test leaves it running. Sampling runs on real timers,
 * so the tests sleep in wall time and then idle the main looper to apply what the timers posted.
 * The refreshInterval preference, a string of milliseconds, sets the sampling period.
 */
package com.solroria.usagetimelines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solroria.utils.CPULoad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

/**
 * The recording service, its notification, the widget and the start at boot, started as Android
 * starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private ServiceController<DataService> service;

    /**
     * Host.cleanUp runs first, so the main screen pauses before the service goes. isRunning keeps
     * a service that a test already destroyed from being destroyed again.
     */
    @After
    public void stopService() {
        Host.cleanUp();
        if (service != null && DataService.isRunning()) {
            service.destroy();
        }
    }

    private static void setRefreshInterval(String millis) {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("refreshInterval", millis).commit();
    }

    /**
     * At a 100 ms period, the 600 ms sleep leaves time for several samples; the tests that use
     * this expect at least three.
     */
    private void startSamplingEvery100Millis() throws InterruptedException {
        setRefreshInterval("100");
        DataService.start(Host.app());
        service = Host.createStartedService();
        Thread.sleep(600);
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theButtonStartsAndStopsTheServiceAndItsNotification() throws Exception {
        MainActivity activity = Host.startMain(true).get();
        ToggleButton button = activity.findViewById(R.id.StartStopButton);
        assertFalse(button.isChecked());
        button.performClick();
        service = Host.createStartedService();
        assertTrue(DataService.isRunning());
        // The started service runs in the foreground with an ongoing notification, identified here
        // by its ticker text.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Recording the CPU load", notification.tickerText.toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(button.isChecked());

        button.performClick();
        // The second click must issue a stop request. Destroying the service then clears every
        // notification and unchecks the button.
        assertTrue(Host.destroyStoppedService(service));
        assertFalse(DataService.isRunning());
        assertTrue(notifications().isEmpty());
        assertFalse(button.isChecked());
    }

    @Test
    public void theNotificationShowsTheNewestSamples() throws Exception {
        startSamplingEvery100Millis();
        List<CPULoad> samples;
        Notification notification;
        // The sampling waits while the test holds the lock, so the notification and the samples agree.
        synchronized (DataService.class) {
            // Idling inside the lock applies the newest posted notification update before the
            // samples are copied.
            Host.run(0);
            samples = Host.samples(service.get());
            notification = notifications().get(0);
        }
        assertTrue(samples.size() >= 3);
        CPULoad newest = samples.get(samples.size() - 1);
        // The RemoteViews are inflated into a throwaway parent so the shown texts and icons can be
        // read.
        View content = notification.contentView.apply(Host.app(), new FrameLayout(Host.app()));
        assertEquals(newest.usedPercent + "%", ((TextView) content.findViewById(R.id.cpu)).getText().toString());
        assertEquals(newest.systemPercent + "%", ((TextView) content.findViewById(R.id.system)).getText().toString());
        assertTrue(((ImageView) content.findViewById(R.id.status_icon)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) content.findViewById(R.id.timeline_icon)).getDrawable() instanceof BitmapDrawable);
        // The small icon depends on the last three used percentages, oldest first, which is why at
        // least three samples are required.
        int icon = StatusIconLookup.getIconId(samples.get(samples.size() - 3).usedPercent,
                samples.get(samples.size() - 2).usedPercent, newest.usedPercent);
        assertEquals(icon, notification.icon);
        assertNotNull(Host.app().getDrawable(icon));
        // hideOnLockscreen is not set, so the notification stays public.
        assertEquals(Notification.VISIBILITY_PUBLIC, notification.visibility);
    }

    @Test
    public void aRefreshIntervalChangeReschedulesTheSampling() throws Exception {
        startSamplingEvery100Millis();
        assertTrue(Host.samples(service.get()).size() >= 3);
        // After 60000 ms is stored, the broadcast makes the service reschedule. The 300 ms wait
        // lets the first rescheduled sample land, and after that the count must not change for 600
        // ms.
        setRefreshInterval("60000");
        Host.app().sendBroadcast(new Intent("RefreshIntervalChanged"));
        Host.run(0);
        Thread.sleep(300);
        int rescheduled = Host.samples(service.get()).size();
        Thread.sleep(600);
        assertEquals(rescheduled, Host.samples(service.get()).size());
    }

    @Test
    public void theWidgetTogglesTheServiceAndShowsItsState() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Host.app()));
        // as on a device, each update replaces the widget's views
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int widget = widgets.createWidget(OnOffWidget.class, R.layout.onoffwidget);
        // Level 0 is the stopped state and level 1 the running state, read from the views as they
        // are after each update.
        assertEquals(0, ((ImageView) widgets.getViewFor(widget).findViewById(R.id.onoffwidget_status)).getDrawable().getLevel());

        // A click on the layout sends the widget's toggle, and run(0) delivers it before the start
        // request is read.
        widgets.getViewFor(widget).findViewById(R.id.OnOffWidgetLayout).performClick();
        Host.run(0);
        service = Host.createStartedService();
        assertTrue(DataService.isRunning());
        assertEquals(1, ((ImageView) widgets.getViewFor(widget).findViewById(R.id.onoffwidget_status)).getDrawable().getLevel());

        widgets.getViewFor(widget).findViewById(R.id.OnOffWidgetLayout).performClick();
        Host.run(0);
        assertTrue(Host.destroyStoppedService(service));
        assertEquals(0, ((ImageView) widgets.getViewFor(widget).findViewById(R.id.onoffwidget_status)).getDrawable().getLevel());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenStartAtSystemStartIsOn() throws Exception {
        // Nothing is stored yet, and boot still starts the service, so startAtSystemStart counts
        // as on by default.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.run(0);
        service = Host.createStartedService();
        assertNotNull(service);
        service.destroy();

        // With the preference off, boot must ask for no service at all.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("startAtSystemStart", false).commit();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.run(0);
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }
}
