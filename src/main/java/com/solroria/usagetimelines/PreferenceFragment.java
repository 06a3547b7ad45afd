/*
 * Backs the settings screen and gives the rest of the app one place to read and write stored
 * settings. initPreferences inflates the preference XML and caches the Preference objects that
 * updateSummaries later rewrites, so it has to run first. While the fragment is resumed, a
 * SharedPreferences listener turns changes to selected keys into app broadcasts. The static
 * getters and setters work on the default SharedPreferences directly, and the filter setters send
 * their own broadcast because they can run when no listener is registered.
 */
package com.solroria.usagetimelines;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.view.View;

import com.solroria.preference.AbstractPreferenceFragment;
import com.solroria.util.AppConfig;
import com.solroria.util.LockscreenSupport;
import com.solroria.util.LogFiles;
import com.solroria.util.ui.colorpicker.ALSPreferenceColorPicker;
import com.solroria.util.ui.colorpicker.ColorPickerDialogFragment;

import java.io.File;
import java.text.MessageFormat;

public class PreferenceFragment extends AbstractPreferenceFragment
{
	/**
	 * Filled in initPreferences. updateSummaries null-checks only the notificationColors and
	 * showLoadOverlay entries, so every other key looked up below must exist in the preference
	 * XML.
	 */
	private Preference refreshIntervalPreference;
	private Preference tasksRefreshIntervalPreference;
	private Preference notificationColorsPreference;
	private Preference showLoadOverlayPreference;
	private Preference startAtSystemStartPreference;
	private Preference hideOnLockscreenPreference;
	private Preference hideUsageTimelinesPreference;
	private Preference hideNormalAppsPreference;
    private Preference hideSystemAppsPreference;
    private Preference hideSystemProcessesPreference;
	private Preference logToFilePreference;
    private Preference deleteLogFilePreference;
    private Preference shareLogFilePreference;
	
	@Override
	public final void initPreferences()
	{
		// Preferences must be inflated before any findPreference call below, otherwise every
		// lookup returns null.
		addPreferencesFromResource(R.xml.preferencesn);
		
		refreshIntervalPreference = findPreference("refreshInterval");
		tasksRefreshIntervalPreference = findPreference("tasksRefreshInterval");
		notificationColorsPreference = findPreference("notificationColors");
        showLoadOverlayPreference = findPreference("showLoadOverlay");
		startAtSystemStartPreference = findPreference("startAtSystemStart");
		hideOnLockscreenPreference = findPreference("hideOnLockscreen");
		
		hideNormalAppsPreference = findPreference("hideNormalApps");
		hideUsageTimelinesPreference = findPreference("hideUsageTimelines");
        hideSystemAppsPreference = findPreference("hideSystemApps");
        hideSystemProcessesPreference = findPreference("hideSystemProcesses");
		
		// The log-related keys come from string resources; updateSummaries reads the stored log
		// flag under the same resource key.
		logToFilePreference = findPreference(getContext().getString(R.string.Pref_LogToFile_Key));

        deleteLogFilePreference = findPreference(getContext().getString(R.string.Pref_DeleteLogFile_Key));
        // The delete and share entries are optional: when a key is missing, that entry simply gets
        // no click listener.
        if (deleteLogFilePreference != null)
        {
            deleteLogFilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // Returning the deletion result marks the click as handled only when the file
                    // was removed. The Snackbar is skipped when the fragment has no view yet.
                    boolean result = LogFiles.deleteLogFile();
                    View view = getView();
                    if (view != null)
                    {
                        Snackbar.make(view, result ? R.string.Pref_DeleteLogFile_Deleted
                                : R.string.Pref_DeleteLogFile_CouldNotDelete, Snackbar.LENGTH_SHORT).show();
                    }
                    return result;
                }
            });
        }
        shareLogFilePreference = findPreference(getContext().getString(R.string.Pref_ShareLogFile_Key));
        if (shareLogFilePreference != null)
        {
            shareLogFilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // The click result is whatever LogFiles.shareLogFile reports, using this
                    // fragment's activity, its view and the fixed authority below.
                    return LogFiles.shareLogFile(getActivity(), getView(), getFileProviderAuthority());
                }
            });
        }
	}
    
    /**
     * A fixed content authority string, used here only as the authority argument to
     * LogFiles.shareLogFile.
     */
    protected static String getFileProviderAuthority()
    {
        return "com.solroria.usagetimelines.files";
    }

    @Override
	public void onDisplayPreferenceDialog(Preference preference)
	{
		// The tag check stops a second dialog from opening while one with the support library's
		// dialog tag is still showing, for example after a double tap.
		if (getFragmentManager().findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG") == null)
		{
			DialogFragment dialogFragment = null;
			// Color pickers get their own dialog. Every other preference type is handed to the
			// base implementation, which leaves dialogFragment null, so nothing more is shown
			// here.
			if (preference instanceof ALSPreferenceColorPicker)
			{
				dialogFragment = ColorPickerDialogFragment.newInstance(preference);
			}
			else
			{
				super.onDisplayPreferenceDialog(preference);
			}

			if (dialogFragment != null)
			{
				// Setting the target fragment lets the picker report back to this fragment. The
				// picker is shown under the same tag that the check above looks for.
				dialogFragment.setTargetFragment(this, 0);
				dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
			}
		}
	}
	
	/**
	 * Maps changed keys to broadcast actions. hideOnLockscreen reuses the RefreshIntervalChanged
	 * action, and the four task filter keys share TaskFilterChanged. Keys such as
	 * tasksRefreshInterval or startAtSystemStart send no broadcast.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			if ("refreshInterval".equals(key))
			{
				getContext().sendBroadcast(new Intent("RefreshIntervalChanged"));
			}
			else if ("showLoadOverlay".equals(key))
            {
                getContext().sendBroadcast(new Intent("ShowLoadOverlayChanged"));
            }
			else if ("notificationColors".equals(key))
			{
				getContext().sendBroadcast(new Intent("NotificationColorsChanged"));
			}
			else if ("hideOnLockscreen".equals(key))
			{
				getContext().sendBroadcast(new Intent("RefreshIntervalChanged"));
			}
			else if ("hideUsageTimelines".equals(key)
					|| "hideNormalApps".equals(key)
                    || "hideSystemApps".equals(key)
                    || "hideSystemProcesses".equals(key))
			{
				getContext().sendBroadcast(new Intent("TaskFilterChanged"));
			}
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// Registering in onResume is paired with unregistering in onPause, so these broadcasts
		// fire only while this screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener); 
	}
	
	/**
	 * Rewrites every summary from the current stored values, and also brings the LogFiles on/off
	 * state in line with the stored log flag. It relies on the fields set by initPreferences.
	 */
	@Override
	public final void updateSummaries(Context context)
	{
		// Intervals are stored in milliseconds and shown in seconds: a stored 2000 becomes 2.0
		// before MessageFormat inserts it.
		refreshIntervalPreference.setSummary(MessageFormat.format(getString(R.string.RefreshInterval_Summary),
				getRefreshInterval(context) / 1000f));
		tasksRefreshIntervalPreference.setSummary(MessageFormat.format(getString(R.string.TasksRefreshInterval_Summary),
				getTasksRefreshInterval(context) / 1000f));
		if (notificationColorsPreference != null)
		{
			// The three colors are passed as format arguments in background, system, CPU order.
			// The entry is editable only when AppConfig.isProVersion() returns true.
			notificationColorsPreference.setSummary(
			        getString(R.string.NotificationColors_Summary,
							getNotificationBackgroundColor(context),
							getNotificationSystemColor(context),
							getNotificationCpuColor(context)));
			notificationColorsPreference.setEnabled(AppConfig.isProVersion());
		}
        if (showLoadOverlayPreference != null)
        {
            showLoadOverlayPreference.setSummary(
                    getText(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showLoadOverlay", false)
                            ? R.string.ShowLoadOverlay_Summary_Checked : R.string.ShowLoadOverlay_Summary_Unchecked));
        }
		startAtSystemStartPreference.setSummary(getText(isStartAtSystemStart(context)
				? R.string.StartAtSystemStart_Summary_Checked : R.string.StartAtSystemStart_Summary_Unchecked));
		hideOnLockscreenPreference.setSummary(
				getText(isHideOnLockscreen(context)
						? R.string.HideOnLockscreen_Summary_Checked
						: R.string.HideOnLockscreen_Summary_Unchecked));
        // The entry is disabled when LockscreenSupport reports no support, but its summary is
        // still updated above.
        hideOnLockscreenPreference.setEnabled(LockscreenSupport.isAvailable());
		hideUsageTimelinesPreference.setSummary(
				getText(isHideUsageTimelines(context)
						? R.string.HideUsageTimelines_Summary_Checked
						: R.string.HideUsageTimelines_Summary_Unchecked));
		hideNormalAppsPreference.setSummary(
				getText(isHideNormalApps(context)
						? R.string.HideNormalApps_Summary_Checked
						: R.string.HideNormalApps_Summary_Unchecked));
        hideSystemAppsPreference.setSummary(
                getText(isHideSystemApps(context)
                        ? R.string.HideSystemApps_Summary_Checked
                        : R.string.HideSystemApps_Summary_Unchecked));
        hideSystemProcessesPreference.setSummary(
                getText(isHideSystemProcesses(context)
                        ? R.string.HideSystemProcesses_Summary_Checked
                        : R.string.HideSystemProcesses_Summary_Unchecked));

		String logToFileKey = context.getString(R.string.Pref_LogToFile_Key);
		// The default comes from a boolean resource, so an unset flag follows
		// R.bool.Pref_LogToFile_Default.
		boolean logToFileDefault = context.getResources().getBoolean(R.bool.Pref_LogToFile_Default);
		boolean logToFile = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(logToFileKey, logToFileDefault);
		File logFile = LogFiles.getLogFile();
		// When LogFiles.getLogFile returns null, the summary shows a fixed placeholder instead of
		// a path.
		logToFilePreference.setSummary(
				context.getString(logToFile ? R.string.Pref_LogToFile_Summary_Active : R.string.Pref_LogToFile_Summary_Inactive,
						logFile == null ? "no file set yet" : logFile.getAbsolutePath()));
		// LogFiles is touched only when the stored flag and the current logging state differ, so
		// repeated summary updates do not toggle logging.
		if (logToFile != LogFiles.isLoggingToFile())
		{
			LogFiles.setLoggingToFile(logToFile);
		}
	}
	
	/**
	 * The interval is stored as a string of milliseconds. A missing value yields "2000", and a
	 * value that is not a number keeps the 2000 fallback.
	 */
	public static int getRefreshInterval(Context context)
	{
		int result = 2000;
		try
		{
			result = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("refreshInterval", "2000"));
		}
		catch (NumberFormatException e)
		{
			// ignore
		}
		return result;
	}
	
	/**
	 * A missing value yields 5000 through the string default, while a stored value that cannot be
	 * parsed falls back to 2000.
	 */
	public static int getTasksRefreshInterval(Context context)
	{
		int result = 2000;
		try
		{
			result = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("tasksRefreshInterval", "5000"));
		}
		catch (NumberFormatException e)
		{
			// ignore
		}
		return result;
	}

	/**
	 * The colors are kept as one encoded string and decoded by ALSPreferenceColorPicker, with
	 * R.string.NotificationColors_Default used when nothing is stored. The three getters below
	 * read index 0 as background, 1 as system and 2 as CPU.
	 */
	private static int[] getNotificationColors(Context context)
	{
		return ALSPreferenceColorPicker.decodeColors(
				PreferenceManager.getDefaultSharedPreferences(context).getString("notificationColors",
						context.getString(R.string.NotificationColors_Default)));
	}

	/**
	 * Each color falls back on its own. A null or empty array gives a transparent background; an
	 * array with fewer than two or three entries leaves the system or CPU color black.
	 */
	public static int getNotificationBackgroundColor(Context context)
	{
		int result = Color.TRANSPARENT;
		int[] colors = getNotificationColors(context);
		if (colors != null && colors.length > 0)
		{
			result = colors[0];
		}
		return result;
	}

	public static int getNotificationSystemColor(Context context)
	{
		int result = Color.BLACK;
		int[] colors = getNotificationColors(context);
		if (colors != null && colors.length >= 2)
		{
			result = colors[1];
		}
		return result;
	}

	public static int getNotificationCpuColor(Context context)
	{
		int result = Color.BLACK;
		int[] colors = getNotificationColors(context);
		if (colors != null && colors.length >= 3)
		{
			result = colors[2];
		}
		return result;
	}
	
	public static boolean isStartAtSystemStart(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("startAtSystemStart", true);
	}

    /**
     * A persistent counter: it reads NotificationIdAdd, stores that value plus one and returns it,
     * so the very first call returns 1. synchronized serializes callers in the process, and apply
     * updates the in-memory values at once, so two calls never read the same count even before the
     * write reaches disk.
     */
    public static synchronized int nextNotificationId(Context context)
    {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final int result = sharedPreferences.getInt("NotificationIdAdd", 0) + 1;
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putInt("NotificationIdAdd", result);
        sharedPreferencesEditor.apply();
        return result;
    }

	public static int getSortOrder(Context context)
	{
		// The sort order is stored as a plain int, read as 2 when it was never set.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("SortOrder", 2);
	}
	
	public static void setSortOrder(Context context, int sortOrder)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putInt("SortOrder", sortOrder);
		sharedPreferencesEditor.apply();
	}
	
	public static boolean isHideOnLockscreen(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hideOnLockscreen", false);
	}

	public static boolean isHideNormalApps(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hideNormalApps", false);
	}

	/**
	 * The setter broadcasts TaskFilterChanged right after saving, since the fragment's change
	 * listener is registered only while the screen is resumed.
	 */
	public static void setHideNormalApps(Context context, boolean hideNormalApps)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean("hideNormalApps", hideNormalApps);
		sharedPreferencesEditor.apply();
		context.sendBroadcast(new Intent("TaskFilterChanged"));
	}

	/**
	 * Defaults differ by filter: usage timelines and system processes are hidden when unset, while
	 * normal and system apps are shown.
	 */
	public static boolean isHideUsageTimelines(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hideUsageTimelines", true);
	}

	public static void setHideUsageTimelines(Context context, boolean hideUsageTimelines)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean("hideUsageTimelines", hideUsageTimelines);
		sharedPreferencesEditor.apply();
		context.sendBroadcast(new Intent("TaskFilterChanged"));
	}

	public static boolean isHideSystemApps(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hideSystemApps", false);
	}

	public static void setHideSystemApps(Context context, boolean hideSystemApps)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean("hideSystemApps", hideSystemApps);
		sharedPreferencesEditor.apply();
		context.sendBroadcast(new Intent("TaskFilterChanged"));
	}

	public static boolean isHideSystemProcesses(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hideSystemProcesses", true);
	}

	public static void setHideSystemProcesses(Context context, boolean hideSystemProcesses)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean("hideSystemProcesses", hideSystemProcesses);
		sharedPreferencesEditor.apply();
		context.sendBroadcast(new Intent("TaskFilterChanged"));
	}

	public static long getNagTimestamp(Context context)
	{
		// Reads 0 when no timestamp has been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("nagTimestamp", 0);
	}

	public static void setNagTimestamp(Context context, long nagTimestamp)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putLong("nagTimestamp", nagTimestamp);
		sharedPreferencesEditor.apply();
	}
}
