/*
 * Opens the settings as a user does, from the main screen's menu item 40, and checks summaries,
 * dialogs and the effects of changes on the main list, the recording service and the log file.
 * openSettings builds PreferenceActivity from the intent the menu started, so every test also
 * checks that the menu targets that class. Preference clicks go through the fragment's
 * findPreference and are followed by Host.run(0). Choices are made inside the dialogs those
 * preferences open, found by the fragment manager tags at the top. Tests that need the service
 * start it with startRecording, and stop destroys it after Host.cleanUp.
 */
package com.solroria.usagetimelines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.solroria.preference.RingtonePreference;
import com.solroria.util.LogFiles;
import com.solroria.util.ui.colorpicker.ALSDialogColorPicker;
import com.solroria.util.ui.colorpicker.ColorPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

/**
 * The settings screens, opened as a user opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The tags of the support library's own preference dialogs and of the dialogs that preferences bring. */
    private static final String LIBRARY_DIALOG = "android.support.v14.preference.PreferenceFragment.DIALOG";
    private static final String DIALOG = "android.support.v7.preference.PreferenceFragment.DIALOG";

    /**
     * Set only by startRecording, so it stays null in tests that never record.
     */
    private ServiceController<DataService> service;
    @After
    public void stop() {
        Host.cleanUp();
        if (service != null && DataService.isRunning()) {
            service.destroy();
        }
    }

    /** Opens the settings from the main screen's menu. */
    private static PreferenceActivity openSettings(MainActivity main) throws InterruptedException {
        // The settings open as a started activity, not a dialog, and the class name check fails
        // early if the menu item leads elsewhere.
        shadowOf(main).clickMenuItem(40);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch the started intent itself, so the activity is built from it
        // here.
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
        Host.run(0);
        return settings;
    }

    private static PreferenceFragment fragment(PreferenceActivity settings) {
        return (PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.preferenceFragment);
    }

    private static String summary(PreferenceActivity settings, String key) {
        // String.valueOf turns a null summary into "null", so an unset summary fails the equality
        // checks instead of throwing.
        return String.valueOf(fragment(settings).findPreference(key).getSummary());
    }

    private static void click(PreferenceActivity settings, String key) throws InterruptedException {
        fragment(settings).findPreference(key).performClick();
        Host.run(0);
    }

    private static AlertDialog preferenceDialog(PreferenceActivity settings, String tag) {
        // Throws NullPointerException when no fragment has the tag, for example when the click
        // opened no dialog.
        return (AlertDialog) ((DialogFragment) fragment(settings).getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void startRecording(String refreshInterval) throws InterruptedException {
        // The interval is stored before the start request, so the created service samples at that
        // rate.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("refreshInterval", refreshInterval).commit();
        DataService.start(Host.app());
        service = Host.createStartedService();
    }

    private static Notification notification() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void theMenuOpensTheSettingsWithEverySummaryFilled() throws Exception {
        PreferenceActivity settings = openSettings(Host.startMain(true).get());
        // Only the release-notes key has been written, so these are the summaries for the default
        // values.
        assertEquals("Every 2 seconds", summary(settings, "refreshInterval"));
        assertEquals("Every 5 seconds", summary(settings, "tasksRefreshInterval"));
        assertEquals("Background #00000000, system #FF1E88E5, CPU #FFE53935", summary(settings, "notificationColors"));
        assertEquals("Recording starts with the system", summary(settings, "startAtSystemStart"));
        assertEquals("The notification is shown on the lock screen", summary(settings, "hideOnLockscreen"));
        assertEquals("Apps are shown", summary(settings, "hideNormalApps"));
        assertEquals("This app is hidden", summary(settings, "hideUsageTimelines"));
        assertEquals("System apps are shown", summary(settings, "hideSystemApps"));
        assertEquals("System processes are hidden", summary(settings, "hideSystemProcesses"));
        // The path comes from LogFiles, so the expected text matches on any machine.
        assertEquals("Not logging to " + LogFiles.getLogFile().getAbsolutePath(), summary(settings, "logToFile"));
        // the free edition: the colours are a purchase
        assertFalse(fragment(settings).findPreference("notificationColors").isEnabled());
    }

    @Test
    public void anotherRefreshIntervalIsStoredShownAndReschedulesTheSampling() throws Exception {
        startRecording("100");
        PreferenceActivity settings = openSettings(Host.startMain(true).get());
        click(settings, "refreshInterval");
        ListView choices = preferenceDialog(settings, LIBRARY_DIALOG).getListView();
        // Row 3 of the interval list stands for 10000 ms. A tap closes the list dialog and stores
        // the value, with no OK button.
        choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
        Host.run(0);
        assertEquals("10000", PreferenceManager.getDefaultSharedPreferences(settings).getString("refreshInterval", null));
        assertEquals("Every 10 seconds", summary(settings, "refreshInterval"));
        // After the first rescheduled sample, a 10-second period adds none within the next 600 ms.
        Thread.sleep(300);
        int samples = Host.samples(service.get()).size();
        Thread.sleep(600);
        assertEquals("no samples after the rescheduled first one", samples, Host.samples(service.get()).size());
    }

    @Test
    public void aFilterChangedInTheSettingsChangesTheMainList() throws Exception {
        ActivityController<MainActivity> main = Host.startMain(true);
        PreferenceActivity settings = openSettings(main.get());
        // The main screen pauses while the setting changes and resumes afterwards, as when the
        // user returns from the settings.
        main.pause();
        click(settings, "hideSystemProcesses");
        assertEquals("System processes are shown", summary(settings, "hideSystemProcesses"));
        main.resume();
        // With system processes shown, the process of the running test itself must appear in the
        // list within 3000 ms.
        assertTrue(Host.waitForGroup(main.get(), ProcessHandle.current().pid(), 3000) >= 0);
    }

    @Test
    public void hideOnLockscreenHidesTheNotification() throws Exception {
        startRecording("100");
        PreferenceActivity settings = openSettings(Host.startMain(true).get());
        // Turning the switch on and waiting 300 ms lets the 100 ms sampling post the notification
        // again, now with secret visibility.
        click(settings, "hideOnLockscreen");
        Host.run(300);
        assertEquals(Notification.VISIBILITY_SECRET, notification().visibility);
    }

    @Test
    public void theLogFileIsWrittenDeletedAndShared() throws Exception {
        PreferenceActivity settings = openSettings(Host.startMain(true).get());
        File logFile = LogFiles.getLogFile();
        // Turning logging on puts the log path into the summary, and the next message creates the
        // file.
        click(settings, "logToFile");
        assertEquals("Logging to " + logFile.getAbsolutePath(), summary(settings, "logToFile"));
        LogFiles.logMessage("written while logging to file");
        assertTrue(logFile.exists());

        // Deleting removes the file and shows a message on screen. Sharing with no file shows a
        // different message instead of a chooser.
        click(settings, "deleteLogFile");
        assertFalse(logFile.exists());
        assertTrue(Host.texts(settings.getWindow().getDecorView()).contains("The log file was deleted"));
        click(settings, "shareLogFile");
        assertTrue(Host.texts(settings.getWindow().getDecorView()).contains("There is no log file to share"));

        // Logging again recreates the file, so sharing now starts a chooser around an ACTION_SEND
        // whose stream is a content URI from the app's file provider.
        LogFiles.logMessage("written again");
        click(settings, "shareLogFile");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://com.solroria.usagetimelines.files/logs/log.txt"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theOlderSettingsScreenOpensByExplicitIntentWithItsSummaries() {
        // The older screen is started by an explicit intent. Its default summaries differ from the
        // newer screen, for example showing system apps hidden.
        Preferences preferences = Robolectric.buildActivity(Preferences.class, new Intent(Host.app(), Preferences.class)).setup().get();
        assertEquals("Every 2 seconds", preferences.getPreferenceScreen().findPreference("refreshInterval").getSummary());
        assertEquals("Light", preferences.getPreferenceScreen().findPreference("notificationTextColor").getSummary());
        assertEquals("System apps are hidden", preferences.getPreferenceScreen().findPreference("hideSystemApps").getSummary());
    }

    @Test
    public void aRingtonePreferenceListsDefaultAndSilentFirstAndStoresTheConfirmedChoice() throws Exception {
        PreferenceActivity settings = openSettings(Host.startMain(true).get());
        PreferenceFragment fragment = fragment(settings);
        // The preference gets an attribute set carrying only its key and is added to the screen,
        // so findPreference and a click can reach it.
        RingtonePreference ringtone = new RingtonePreference(fragment.getPreferenceManager().getContext(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "alarmSound").build());
        fragment.getPreferenceScreen().addPreference(ringtone);
        // The entries start with the system default and silent, ahead of any ringtones.
        assertEquals("System default", ringtone.getEntries()[0].toString());
        assertEquals("Silent", ringtone.getEntries()[1].toString());

        click(settings, "alarmSound");
        AlertDialog dialog = preferenceDialog(settings, DIALOG);
        // Row 1, silent, is only stored once OK is pressed, and it is stored as "__NONE__".
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(0);
        assertEquals("__NONE__", PreferenceManager.getDefaultSharedPreferences(settings).getString("alarmSound", null));
    }

    @Test
    public void theColorPickerDialogShowsItsPickerWithOkAndCancel() throws Exception {
        // The picker is shown straight on the main screen, outside the settings, and its buttons
        // are read after run(0).
        ALSDialogColorPicker picker = new ALSDialogColorPicker(Host.startMain(true).get());
        picker.show();
        Host.run(0);
        assertEquals("OK", picker.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", picker.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The dialog's window must hold exactly one ColorPickerView.
        assertEquals(1, Host.findViews(picker.getWindow().getDecorView(), ColorPickerView.class).size());
    }
}
