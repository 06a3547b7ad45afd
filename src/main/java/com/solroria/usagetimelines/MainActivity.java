/*
 * Shows the task list and system load, and lets the user start or stop the data service and filter
 * and sort the listed tasks. The list is filled by a lazily created TaskAdapter fed by a
 * CpuSampler; the adapter's timer runs between onResume and onPause, and the sampler runs between
 * onCreate and onDestroy. The service toggle follows DataService.isRunning and is refreshed after
 * clicks, on resume and when the service broadcasts a state change while the activity is started.
 * Menu item ids double as dialog ids, and dialog results come back through onPositive and
 * onMultiChoice, which write the preferences and restart or refresh the adapter. Ads, license
 * checks and release notes are handled during resume.
 */
package com.solroria.usagetimelines;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solroria.crash.CrashReporter;
import com.solroria.email.EmailSender;
import com.solroria.lic.LicenseManager;
import com.solroria.usagetimelines.task.TaskAdapter;
import com.solroria.usagetimelines.task.TaskItem;
import com.solroria.util.AppConfig;
import com.solroria.util.CpuSampler;
import com.solroria.util.LogFiles;
import com.solroria.util.ThemeUtils;
import com.solroria.util.ui.dialog.ALSDialogHTML;
import com.solroria.util.ui.dialog.ALSDialogList;
import com.solroria.util.ui.dialog.ALSDialogMessage;
import com.solroria.util.ui.dialog.BaseDialogFragment;
import com.solroria.util.ui.dialog.GoProDialog;
import com.solroria.util.ui.dialog.LicenseCheckFragment;
import com.solroria.util.ui.dialog.LicenseDialog;
import com.solroria.util.ui.dialog.LicenseFragment;
import com.solroria.util.ui.dialog.ListDialog;
import com.solroria.util.ui.dialog.MultiChoiceCallback;
import com.solroria.util.ui.dialog.ReleaseNotesDialog;

import java.text.MessageFormat;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements MultiChoiceCallback {

    // license manager to verify states:
    private static LicenseManager license = null;

    /**
     * Started in onCreate, stopped in onDestroy and passed to the adapter, which reads its load
     * values.
     */
    private final CpuSampler sampler = new CpuSampler();

    private ToggleButton startStopButton = null;
    private ToggleButton showSysAppsButton = null;
    private ExpandableListView taskList = null;

    private TaskAdapter adapter = null;
    private View adView = null;
    /**
     * Makes sure the ad view is added at most once per activity instance, however often the
     * activity resumes.
     */
    private boolean adShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created outside the try so that the click listeners below and the catch block can report
        // through the same instance.
        final CrashReporter crashReporter = CrashReporter.init(this);
        try {
            CrashReporter.enableInActivity(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The toolbar is optional; without one in the layout, no support action bar is set.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }

            taskList = (ExpandableListView) findViewById(R.id.TaskList);

            startStopButton = (ToggleButton) findViewById(R.id.StartStopButton);
            startStopButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    try {
                        // startService is asynchronous, so the toggle set right after may still
                        // show the old state; the service's started or stopped broadcast refreshes
                        // it again through statusReceiver.
                        if (!DataService.isRunning()) {
                            DataService.start(MainActivity.this);
                        } else {
                            DataService.stop(MainActivity.this);
                        }
                        refreshToggle();
                    } catch (Throwable e) {
                        crashReporter.report(e);
                    }
                }
            });

            showSysAppsButton = (ToggleButton) findViewById(R.id.ShowSysAppsButton);
            showSysAppsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    try {
                        // The button shows system apps when checked, so the stored hide flag is
                        // its inverse; restarting the adapter timer applies the change to the
                        // list.
                        PreferenceFragment.setHideSystemApps(MainActivity.this, !showSysAppsButton.isChecked());
                        getAdapter().startTimer();
                    } catch (Throwable e) {
                        crashReporter.report(e);
                    }
                }
            });

            // Called here so that the adapter is bound to the list before the sampler starts.
            getAdapter();    // creates the adapter

            sampler.start(this);
        } catch (Throwable e) {
            crashReporter.report(e);
            // Any failure during setup leaves views unassigned, so the activity closes instead of
            // running half built.
            finish();    // finish the activity if a critical exception occurred on creating it.
        }
    }

    @Override
    protected void onResume() {
        try {
            CrashReporter.init(this);
            super.onResume();
            CrashReporter.enableInActivity(this);

            refreshToggle();

            try {
                boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                // Example: the ad is placed in portrait on a small screen and in landscape on a
                // larger screen, but not when the screen is both landscape and small.
                boolean small = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
                if ((!landscape || !small) && !adShown && AppConfig.isAdEnabled()) {
                    // Set before the view is created, so a failed attempt is not repeated on later
                    // resumes.
                    adShown = true;
                    LinearLayout layout = (LinearLayout) findViewById(R.id.AdLayout);
                    if (layout != null) {
                        adView = AppConfig.getAdProvider().createAdView(this);
                        if (adView != null) {
                            layout.addView(adView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layout.setVisibility(View.VISIBLE);
                            AppConfig.getAdProvider().loadAd(adView);
                        }
                    }
                }
            } catch (Exception e) {
                CrashReporter.reportException(this, e);
            }

            if (AppConfig.isAdEnabled() && (adView != null)) {
                AppConfig.getAdProvider().resumeAd(adView);
            }

            // Syncs the button with the stored preference, because onPositive or the settings
            // screen may have changed it.
            showSysAppsButton.setChecked(!PreferenceFragment.isHideSystemApps(this));
            // Restarts the list refresh that onPause cancelled.
            getAdapter().startTimer();
        } catch (Throwable e) {
            CrashReporter.reportException(this, e);
        }
    }

    @Override
    protected final void onResumeFragments() {
        super.onResumeFragments();

        // The license check runs only when ads are off or this is the pro build.
        if (!AppConfig.isAdEnabled() || AppConfig.isProVersion()) {

            // license check:
            if (license == null) {
                // Fetched once and kept in a static field across instances until onDestroy clears
                // it.
                license = AppConfig.getLicenseManager(this);
            }
            final LicenseManager.LicenseLevel licenseState = MainActivity.license.getLevel();
            LogFiles.logMessage("License: " + AppConfig.getLicenseStatusText(MainActivity.this));
            // Deny opens the license check fragment, Nag opens the license dialog with a time
            // limit, and every other level shows nothing.
            switch (licenseState) {
                case Deny:
                    LicenseCheckFragment.showIn(getSupportFragmentManager());
                    break;
                case Nag:
                    // check the nag delay, then show a nag view:
                    if (System.currentTimeMillis() > PreferenceFragment.getNagTimestamp(this) + 300000L) {
                        PreferenceFragment.setNagTimestamp(this, System.currentTimeMillis());
                        LicenseDialog.showLicenseDialog(getSupportFragmentManager());
                    }
                    break;
                default:
                    break;
            }

        }

        // release notes dialog:
        if ((Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) && (getSupportFragmentManager().findFragmentByTag(LicenseFragment.TAG) == null) && !ReleaseNotesDialog.hasSeenReleaseNotes(this)) {
            new ReleaseNotesDialog().show(getSupportFragmentManager(), LicenseFragment.TAG);
        }

    }

    @Override
    protected void onPause() {
        try {
            CrashReporter.init(this);
            final TaskAdapter adapter = getAdapter();
            // Cancelling and clearing the adapter's timer stops list refreshes while the activity
            // is paused.
            if (adapter.timer != null) {
                adapter.timer.cancel();
                adapter.timer = null;
            }
            // Pauses the ad only if a view was created in onResume.
            if (AppConfig.isAdEnabled() && (adView != null)) {
                AppConfig.getAdProvider().pauseAd(adView);
            }
            super.onPause();
        } catch (Throwable e) {
            CrashReporter.reportException(this, e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            sampler.stop(this);
            if (AppConfig.isAdEnabled() && (adView != null)) {
                AppConfig.getAdProvider().destroyAd(adView);
            }
            // Clearing the static manager makes the next activity instance fetch a new one.
            if (license != null) {
                license = null;
            }
        } catch (Exception e) {
            CrashReporter.reportException(this, e);
        } finally {
            super.onDestroy();
        }
    }

    // lazy adapter creation:
    private TaskAdapter getAdapter() {
        // Must be called after setContentView, because it looks up the load and memory text views
        // and binds the adapter to taskList once.
        if (adapter == null) {
            adapter = new TaskAdapter(this, sampler,
                                      (TextView) findViewById(R.id.CpuLoad),
                                      (TextView) findViewById(R.id.SystemLoad),
                                      (TextView) findViewById(R.id.TotalSystemMemory),
                                      (TextView) findViewById(R.id.AvailableMemory));
            taskList.setAdapter(adapter);
        }
        return adapter;
    }

    private void refreshToggle() {
        try {
            // The button is null until onCreate assigns it, so a broadcast or resume before then
            // changes nothing.
            if (startStopButton != null) {
                boolean running = DataService.isRunning();
                startStopButton.setChecked(running);
            }
        } catch (Throwable e) {
            CrashReporter.reportException(this, e);
        }
    }

    // listener for the running state for the DataService:
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            refreshToggle();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the toggle follows service
        // broadcasts only while the activity is started.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DataService.startedAction);
        filter.addAction(DataService.stoppedAction);
        registerReceiver(statusReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(statusReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 20 to 80 also set the order and are reused as dialog ids in onPositive and
        // onMultiChoice; Go Pro is added only when ads are enabled.
        menu.add(Menu.NONE, 20, 20, R.string.Main_Show).setIcon(ThemeUtils.getThemeDrawable(this, R.attr.ic_action_filter)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, 30, 30, R.string.Main_Sort).setIcon(ThemeUtils.getThemeDrawable(this, R.attr.ic_action_sort)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, 40, 40, R.string.Settings).setIcon(ThemeUtils.getThemeDrawable(this, R.attr.ic_action_settings));
        if (AppConfig.isAdEnabled()) {
            menu.add(Menu.NONE, 50, 50, R.string.GoPro);
        }

        menu.add(Menu.NONE, 60, 60, R.string.Feedback).setIcon(ThemeUtils.getThemeDrawable(this, R.attr.ic_action_email));

        menu.add(Menu.NONE, 70, 70, R.string.MoreApps);
        menu.add(Menu.NONE, 80, 80, R.string.About).setIcon(ThemeUtils.getThemeDrawable(this, R.attr.ic_action_info));
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case 20: {
                FilterDialog dialog = new FilterDialog();
                dialog.setDialogId(20);
                // Positions: 0 normal apps, 1 usage timelines, 2 system apps, 3 system processes.
                // Checked means shown, so each entry is the inverse of its hide preference, and
                // onPositive case 20 reads the same positions.
                dialog.putArgs(ALSDialogList.itemCheckedArrayKey, new boolean[]{
                        !PreferenceFragment.isHideNormalApps(this),
                        !PreferenceFragment.isHideUsageTimelines(this),
                        !PreferenceFragment.isHideSystemApps(this),
                        !PreferenceFragment.isHideSystemProcesses(this)}).showDialog(getSupportFragmentManager());
                break;
            }

            case 30: {
                final TaskAdapter adapter = getAdapter();
                SortDialog dialog = new SortDialog();
                dialog.setDialogId(30);
                // The current sort order is preselected; the user's choice returns through
                // onMultiChoice with id 30.
                dialog.putArgs(ALSDialogList.selectedItemPositionKey, adapter.taskManager.sortOrder).showDialog(getSupportFragmentManager());
                break;
            }

            case 40: {
                try {
                    startActivity(new Intent(this.getBaseContext(), PreferenceActivity.class));
                } catch (Throwable t) {
                    CrashReporter.reportException(this, t);
                }
                break;
            }

            case 50: {
                // start GoPro dialog:
                GoProDialog.showGoProDialog(this, getSupportFragmentManager());
                break;
            }

            case 60: {
                // start email app with feedback:
                String subject = MessageFormat.format(this.getText(R.string.Feedback_Title).toString(), this.getString(R.string.app_name));
                // When sendEmail returns false, a message dialog says that no app can take the
                // action.
                if (!EmailSender.sendEmail(this, this.getText(R.string.Feedback).toString(), subject,
                                   CrashReporter.createReportText(subject, this.getText(R.string.Feedback_insert_details),
                                                 null, ""), this.getText(R.string.error_report_email_adress).toString())) {
                    BaseDialogFragment.newInstance(ALSDialogMessage.class, 60).putArgs("TitleTextResource", R.string.Feedback, "MessageResource", R.string.NoActionFound).setDefaultPositiveButton().showDialog(getSupportFragmentManager());
                }
                break;
            }

            case 70: {
                // by searching for the developer name:
                try {
                    // Opens a market search URI for the publisher name; if nothing can handle it,
                    // an error dialog is shown instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Sample Publisher\"")));
                } catch (ActivityNotFoundException e) {
                    BaseDialogFragment.newInstance(ALSDialogMessage.class, 70).putArgs("TitleTextResource", R.string.MoreApps, "MessageResource", R.string.GooglePlay_StartError).setDefaultPositiveButton().showDialog(getSupportFragmentManager());
                }
                break;
            }

            case 80: {
                // about dialog:
                BaseDialogFragment.newInstance(ALSDialogHTML.class, 80).putArgs("HtmlResource", R.raw.about).showDialog(getSupportFragmentManager());
                break;
            }

            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    @Override
    public final void onPositive(BaseDialogFragment dialog, int dialogId) {
        // Every dialog is dismissed first, whatever its id.
        dialog.dismiss();

        switch (dialogId) {

            case 20: {
                final ListDialog listDialog = (ListDialog) dialog;
                final SparseBooleanArray result;
                // With no list view the array is empty, and each get returns false, so all four
                // categories become hidden and the system apps button is unchecked.
                if (listDialog.listView == null) {
                    result = new SparseBooleanArray();
                } else {
                    result = listDialog.listView.getCheckedItemPositions();
                }
                if (result != null) {
                    PreferenceFragment.setHideNormalApps(this, !result.get(0));
                    PreferenceFragment.setHideUsageTimelines(this, !result.get(1));
                    PreferenceFragment.setHideSystemApps(this, !result.get(2));
                    PreferenceFragment.setHideSystemProcesses(this, !result.get(3));
                    // Keeps the toolbar button matched with position 2, system apps.
                    showSysAppsButton.setChecked(result.get(2));
                    getAdapter().startTimer();
                }
                break;
            }

            case 90: {
                // end the task of the given group:
                final TaskAdapter adapter = getAdapter();
                if (adapter != null) {
                    TaskItem task = adapter.getTask(dialog.getArguments().getInt("groupPosition"));
                    if (task != null) {
                        adapter.endTask(task);
                    }
                }
                break;
            }

            default:
                break;
        }

    }

    @Override
    public final void onNegative(BaseDialogFragment dialog) {
        // Negative and neutral answers only dismiss the dialog; no preference is changed.
        dialog.dismiss();
    }

    @Override
    public final void onNeutral(BaseDialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public final void onMultiChoice(int which, BaseDialogFragment dialog, int id) {
        switch (id) {
            case 30: {
                if (dialog != null) {
                    dialog.dismiss();
                }
                final TaskAdapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.taskManager.setSortOrder(which);
                    // If the timer is running it is restarted so the next tick uses the new order;
                    // otherwise the list is refreshed once right away.
                    if (adapter.isTimerRunning()) {
                        adapter.startTimer();
                    } else {
                        adapter.refresh();
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

}
