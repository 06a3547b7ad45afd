/*
 * Shows the app's settings screen and offers static accessors for the default shared preferences,
 * which any code holding a Context can call. While the activity is resumed, a registered listener
 * calls updateSummaries on each preference change so every summary matches the stored value.
 * Interval and color settings are stored as strings and parsed to int with fallbacks, and the
 * color getter also writes a default when none is stored. Setters and the notification id counter
 * write with commit.
 */
package com.solroria.usagetimelines;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.text.MessageFormat;

public class Preferences extends PreferenceActivity
{
	/**
	 * Static nested class that holds the activity explicitly; any key change refreshes every
	 * summary, not just the one that changed.
	 */
	private static class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		private final Preferences parent;
		
		public PreferenceChangeListener(Preferences context) { parent = context; }
		
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key)
		{
			parent.updateSummaries();
		}
	}
	
	private Preference refreshIntervalPreference;
	private Preference tasksRefreshIntervalPreference;
	private Preference notificationTextColorPreference;
	private Preference showLoadOverlayPreference;
	private Preference startAtSystemStartPreference;
	private Preference hideUsageTimelinesPreference;
	private Preference hideSystemAppsPreference;
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//Ensure preference defaults
		getNotificationTextColor(this);
		
		// Inflation comes after the default color has been written above, so the color list
		// preference finds a stored value.
		addPreferencesFromResource(R.xml.preferences);
		
		// Lookups return null for keys absent from the XML; only showLoadOverlay is null-checked
		// in updateSummaries.
		refreshIntervalPreference = getPreferenceScreen().findPreference("refreshInterval");
		tasksRefreshIntervalPreference = getPreferenceScreen().findPreference("tasksRefreshInterval");
		notificationTextColorPreference = getPreferenceScreen().findPreference("notificationTextColor");
		showLoadOverlayPreference = getPreferenceScreen().findPreference("showLoadOverlay");
		startAtSystemStartPreference = getPreferenceScreen().findPreference("startAtSystemStart");
		hideUsageTimelinesPreference = getPreferenceScreen().findPreference("hideUsageTimelines");
		hideSystemAppsPreference = getPreferenceScreen().findPreference("hideSystemApps");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Summaries are refreshed on resume because changes made while paused reach no listener.
		updateSummaries();		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
	}
	
	protected final void updateSummaries()
	{
		// Intervals are stored in milliseconds and shown in seconds; for example, 2500 becomes
		// 2.5.
		refreshIntervalPreference.setSummary(MessageFormat.format(getString(R.string.RefreshInterval_Summary), getRefreshInterval(this)/1000.0f));
		tasksRefreshIntervalPreference.setSummary(MessageFormat.format(getString(R.string.TasksRefreshInterval_Summary), getTasksRefreshInterval(this)/1000.0f));
		// The stored color value is an index into NotificationTextColorEntries, so it must fall
		// within that array.
		notificationTextColorPreference.setSummary(MessageFormat.format(getString(R.string.NotificationTextColor_Summary), getResources().getStringArray(R.array.NotificationTextColorEntries)[getNotificationTextColor(this)]));
		if (showLoadOverlayPreference != null) showLoadOverlayPreference.setSummary(getText(isShowLoadOverlay(this)?R.string.ShowLoadOverlay_Summary_Checked:R.string.ShowLoadOverlay_Summary_Unchecked));
		startAtSystemStartPreference.setSummary(getText(isStartAtSystemStart(this)?R.string.StartAtSystemStart_Summary_Checked:R.string.StartAtSystemStart_Summary_Unchecked));
		hideUsageTimelinesPreference.setSummary(getText(isHideUsageTimelines(this)?R.string.HideUsageTimelines_Summary_Checked:R.string.HideUsageTimelines_Summary_Unchecked));
		hideSystemAppsPreference.setSummary(getText(isHideSystemApps(this)?R.string.HideSystemApps_Summary_Checked:R.string.HideSystemApps_Summary_Unchecked));
	}
	
	public static int getRefreshInterval(Context context)
	{
		int refreshInterval;
		
		try
		{
			// The value is a string, so a missing key parses the default "2000", and non-numeric
			// text also falls back to 2000 milliseconds.
			refreshInterval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("refreshInterval", "2000"));
		}
		catch (NumberFormatException e)
		{
			refreshInterval = 2000;
		}
		
		return refreshInterval;
	}
	
	public static int getTasksRefreshInterval(Context context)
	{
		int refreshInterval;
		
		try
		{
			// A missing key yields 5000 milliseconds.
			refreshInterval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("tasksRefreshInterval", "5000"));
		}
		catch (NumberFormatException e)
		{
			refreshInterval = 2000;
		}
		
		return refreshInterval;
	}
	
	public static int getNotificationTextColor(Context context)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int notificationTextColorPref;
		try
		{
			// Unparsable text is treated like a missing value, -1.
			notificationTextColorPref = Integer.parseInt(sharedPreferences.getString("notificationTextColor", "-1"));
		}
		catch (NumberFormatException e)
		{
			notificationTextColorPref = -1;
		}
		
		// -1 means no choice stored yet: store a default depending on the API level
		if (notificationTextColorPref == -1)
		{
			// The SDK string is parsed as an int: Honeycomb or later stores 1 and earlier versions
			// store 0, and later calls return that value without writing again.
			int newNotificationTextColorPref = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB?1:0;
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Written as a string so that later reads through getString and the parse above stay
			// consistent.
			editor.putString("notificationTextColor", ""+newNotificationTextColorPref);
			editor.commit();
			notificationTextColorPref = newNotificationTextColorPref;
		}
		
		return notificationTextColorPref;
	}
	
	public static boolean isStartAtSystemStart(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("startAtSystemStart", true); }
	
	public static boolean isShowLoadOverlay(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showLoadOverlay", false); }
	
	/**
	 * Reads, increments and writes under the class lock, so concurrent calls in this process get
	 * distinct ids; the first call ever returns 1, and the counter persists across runs.
	 */
	public static synchronized int nextNotificationId(Context context)
	{
		int notificationId;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		notificationId = sharedPreferences.getInt("NotificationIdAdd", 0);
		++notificationId;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("NotificationIdAdd", notificationId);
		editor.commit();
		
		return notificationId;
	}
	
	/**
	 * Defaults to 2 when no order has been stored.
	 */
	public static int getSortOrder(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("SortOrder", 2); }
	
	public static void setSortOrder(Context context, int sortOrder)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("SortOrder", sortOrder);
		editor.commit();
	}
	
	public static boolean isHideUsageTimelines(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hideUsageTimelines", true); }
	
	public static boolean isHideSystemApps(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hideSystemApps", true); }
	
	public static void setHideSystemApps(Context context, boolean value)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("hideSystemApps", value);
		editor.commit();
		// The broadcast is sent after commit, so receivers that read the preference see the new
		// value.
		context.sendBroadcast(new Intent("TaskFilterChanged"));
	}
	
	/**
	 * 0 means no timestamp has been stored yet.
	 */
	public static long getNagTimestamp(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getLong("nagTimestamp", 0); }
	public static void setNagTimestamp(Context context, long timestamp)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("nagTimestamp", timestamp);
		editor.commit();
	}
}
