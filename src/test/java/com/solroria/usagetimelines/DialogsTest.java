/*
 * Drives the main screen's dialogs through Robolectric the way a user would. Each test starts
 * MainActivity through Host.startMain and opens a dialog from a menu item, a button or a list row.
 * It then checks the dialog's contents, the preferences the dialog writes and the activity's state
 * afterwards. Every simulated click is followed by Host.run(0), so whatever the click posted to
 * the main looper, such as fragment transactions or dismissals, has happened before an assertion
 * reads it. Menu dialogs are found by the fragment tag "Dialog " plus the menu item id.
 */
package com.solroria.usagetimelines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.android.gms.common.GoogleApiAvailability;
import com.solroria.usagetimelines.task.TaskAdapter;
import com.solroria.util.ui.dialog.LicenseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dialogs of the main screen, opened from its menu and buttons as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Runs after every test, even a failed one, so the refresh timers of the screens it started
     * stop and its processes end before the next test idles the looper.
     */
    @After
    public void cleanUp() {
        Host.cleanUp();
    }

    /**
     * Calling this twice in one test builds a second activity over the same shared preferences,
     * which is how the tests check what a later start shows.
     */
    private static MainActivity start(boolean releaseNotesSeen) throws InterruptedException {
        return Host.startMain(releaseNotesSeen).get();
    }

    /**
     * Returns null when no fragment has the tag, which lets callers assert that a dialog was not
     * shown.
     */
    private static AlertDialog dialog(MainActivity activity, String tag) {
        android.support.v4.app.DialogFragment fragment =
                (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * The tag is "Dialog " plus the item id, so item 20 gives "Dialog 20". The result is null when
     * the click opened no tagged dialog.
     */
    private static AlertDialog menuDialog(MainActivity activity, int item) throws InterruptedException {
        shadowOf(activity).clickMenuItem(item);
        Host.run(0);
        return dialog(activity, "Dialog " + item);
    }

    /**
     * The dialog must have the button: getButton returns null for a button it lacks, and
     * performClick would then throw NullPointerException.
     */
    private static void click(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        Host.run(0);
    }

    /**
     * The row view is built from the adapter with no convert view, and the position is passed as
     * both position and id.
     */
    private static void tap(ListView list, int position) throws InterruptedException {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.run(0);
    }

    /**
     * -1 means the key was never written. Host.startMain writes 1 to keep the notes away, and
     * confirming the notes is expected to store 1 as well.
     */
    private static int releaseNotesSeen() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app()).getInt("ReleaseNoteVersionSeen", -1);
    }

    @Test
    public void releaseNotesShowOnTheFirstStartUntilConfirmed() throws Exception {
        // start(false) leaves the key unset, so the release notes open on their own under
        // LicenseFragment.TAG.
        AlertDialog notes = dialog(start(false), LicenseFragment.TAG);
        assertTrue(notes.isShowing());
        click(notes, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, releaseNotesSeen());
        // A second start over the stored value must not show the notes again.
        assertNull(dialog(start(false), LicenseFragment.TAG));
    }

    @Test
    public void releaseNotesShownLaterOrLeftWithBackComeAgain() throws Exception {
        MainActivity activity = start(false);
        // The negative button removes the fragment without storing a version.
        click(dialog(activity, LicenseFragment.TAG), DialogInterface.BUTTON_NEGATIVE);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LicenseFragment.TAG));
        AlertDialog notes = dialog(start(false), LicenseFragment.TAG);
        // Back is sent as a down and up pair because a dialog acts on the key release; run(0) then
        // carries out the dismissal.
        notes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        notes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.run(0);
        assertFalse(notes.isShowing());
        // Neither way of leaving stores a version, so the next start shows the notes again.
        assertEquals(-1, releaseNotesSeen());
        assertNotNull(dialog(start(false), LicenseFragment.TAG));
    }

    @Test
    public void aboutShowsTheAppWithItsFieldsFilled() throws Exception {
        MainActivity activity = start(true);
        // Menu item 80 is the About dialog. Its first WebView holds the page, and the shadow
        // records the HTML passed to loadDataWithBaseURL.
        WebView page = Host.findViews(menuDialog(activity, 80).getWindow().getDecorView(), WebView.class).get(0);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>Usage Timelines Free</h2>"));
        assertTrue(html.contains("Version 1.0"));
        // No '{' may remain, so every placeholder in the page must have been filled.
        assertFalse(html.contains("{"));
        assertFalse(html.contains("#ff00ff"));
        assertTrue(html.contains(GoogleApiAvailability.LICENSE_TEXT));

        // Passing the release-notes URL with a fragment to the WebViewClient acts as a link tap.
        // The client is expected to load that raw page as data, which the next assertion reads.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_res/raw/release_notes.html#top");
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<li>CPU timelines in the notification</li>"));
    }

    @Test
    public void filterOpensWithTheStoredFiltersAndOkStoresTheChoice() throws Exception {
        MainActivity activity = start(true);
        // Menu item 20 opens the filter dialog, a multi-choice list whose four rows follow the
        // order in the comment below.
        AlertDialog filter = menuDialog(activity, 20);
        ListView list = Host.findViews(filter.getWindow().getDecorView(), ListView.class).get(0);
        // normal apps shown, this app hidden, system apps shown, system processes hidden
        assertEquals("true false true false", list.isItemChecked(0) + " " + list.isItemChecked(1) + " "
                + list.isItemChecked(2) + " " + list.isItemChecked(3));
        // Each tap flips one row, turning true false true false into true false false true.
        // Checked means shown, so OK stores the inverse as the hide flags: processes not hidden,
        // and system apps, normal apps and this app all hidden.
        tap(list, 3);
        tap(list, 0);
        tap(list, 2);
        click(filter, DialogInterface.BUTTON_POSITIVE);
        assertFalse(PreferenceFragment.isHideSystemProcesses(activity));
        assertTrue(PreferenceFragment.isHideSystemApps(activity));
        // The main screen's system-apps toggle follows the stored filter, so it turns off too.
        assertFalse(((ToggleButton) activity.findViewById(R.id.ShowSysAppsButton)).isChecked());
        assertTrue(PreferenceFragment.isHideNormalApps(activity));
        assertTrue(PreferenceFragment.isHideUsageTimelines(activity));
        assertFalse(filter.isShowing());
    }

    @Test
    public void sortPreselectsTheOrderAndATapSorts() throws Exception {
        MainActivity activity = start(true);
        // Menu item 30 opens the sort dialog, with the stored order 2 preselected.
        AlertDialog sort = menuDialog(activity, 30);
        ListView list = Host.findViews(sort.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(2, list.getCheckedItemPosition());
        // A single-choice tap applies the order and closes the dialog without an OK button. Order
        // 1 then reaches both the adapter's task manager and the preferences.
        tap(list, 1);
        assertFalse(sort.isShowing());
        TaskAdapter adapter = Host.taskAdapter(activity);
        assertEquals(1, adapter.taskManager.sortOrder);
        assertEquals(1, PreferenceFragment.getSortOrder(activity));
    }

    @Test
    public void goProAndMoreAppsOpenTheStore() throws Exception {
        MainActivity activity = start(true);
        // Items 50 and 70 open no dialog. Each starts a store activity instead, read back as the
        // next started intent and its market URI.
        shadowOf(activity).clickMenuItem(50);
        assertEquals(Uri.parse("market://details?id=com.solroria.usagetimelines.pro"), shadowOf(activity).getNextStartedActivity().getData());
        shadowOf(activity).clickMenuItem(70);
        assertEquals(Uri.parse("market://search?q=pub:\"Sample Publisher\""), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void feedbackSaysWhenNoAppCanMailAndElseOffersTheReport() throws Exception {
        MainActivity activity = start(true);
        // With no app able to handle the mail intent, item 60 shows the NoActionFound message
        // instead of sending.
        AlertDialog noApp = menuDialog(activity, 60);
        assertTrue(Host.texts(noApp.getWindow().getDecorView()).contains(activity.getString(R.string.NoActionFound)));
        click(noApp, DialogInterface.BUTTON_POSITIVE);

        // Registering a resolver for the same mailto intent the app builds, addressed to the app's
        // own report address, makes the second click find a mail app and start a chooser.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", activity.getString(R.string.error_report_email_adress), null));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        shadowOf(activity).clickMenuItem(60);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with the app name, version 1.0 with code 1 and the Android version, and
        // it also carries the prompt asking for details.
        assertTrue(body.startsWith("Usage Timelines Free feedback\n\nApp: Usage Timelines Free 1.0 (1)\nAndroid: "));
        assertTrue(body.contains(activity.getString(R.string.Feedback_insert_details)));
    }

    @Test
    public void endAsksFirstAndEndsTheTaskOnlyOnThePositiveButton() throws Exception {
        // A package labelled Busy plus a real process whose command line starts with
        // "com.example.busy:worker" let the list show that process under the label used in the
        // confirmation.
        Host.installApp("com.example.busy", "Busy");
        Process process = Host.startProcess("com.example.busy:worker");
        MainActivity activity = start(true);
        ExpandableListView list = activity.findViewById(R.id.TaskList);
        // Refreshes the screen for up to 5000 ms until a group's id equals the process pid.
        int group = Host.waitForGroup(activity, process.pid(), 5000);
        assertTrue("the app's process is listed", group >= 0);
        // Child 0 of the group is built straight from the adapter to reach its end button, without
        // expanding the group in the list.
        View end = Host.taskAdapter(activity).getChildView(group, 0, true, null, list).findViewById(R.id.taskEnd);
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        end.performClick();
        // The confirmation is a plain dialog rather than a fragment, so it is taken as
        // ShadowDialog's latest dialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(ask.getWindow().getDecorView()).contains("End Busy?"));
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling must not kill background processes, so the shadow still records no package.
        assertNull(shadowOf(activityManager).getBackgroundPackage());

        end.performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.example.busy", shadowOf(activityManager).getBackgroundPackage());
    }
}
