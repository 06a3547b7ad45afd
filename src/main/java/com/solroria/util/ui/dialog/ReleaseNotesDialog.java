/*
 * Shows the bundled HTML release notes and records which version the user acknowledged. The
 * version is read from a marker comment in that HTML. The positive button stores it in default
 * shared preferences, and hasSeenReleaseNotes compares the stored value with the current marker.
 * Dismissing or cancelling goes through the negative path, which stores nothing.
 */
package com.solroria.util.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solroria.util.LogFiles;
import com.solroria.util.ThemeUtils;
import com.solroria.utils.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReleaseNotesDialog extends BaseDialogFragment {

	public ReleaseNotesDialog() {
		putArgs("DialogClass", ALSDialogHTML.class, "UseNormalDialogSize", true, "HtmlResource", R.raw.release_notes);
		setDefaultPositiveButton();
		setNegativeButtonTextResource(R.string.DialogReleaseNotes_ShowLater);
	}

	@Override
	public final boolean canDismiss() {
		onNegativeClick();
		return false;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		onNegativeClick();
	}

	@Override
	protected final void onNegativeClick() {
		LogFiles.log("User canceled release notes");
		super.onNegativeClick();
	}

	@Override
	protected final void onPositiveClick() {
		final int releaseNoteVersion = getReleaseNoteVersion(getActivity());
		LogFiles.log("User saw release note version " + releaseNoteVersion);

		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final SharedPreferences.Editor writer = defaultSharedPreferences.edit();
		writer.putInt("ReleaseNoteVersionSeen", releaseNoteVersion);
		writer.apply();

		super.onPositiveClick();
	}

	private static int getReleaseNoteVersion(final Context context) {
		final String releaseNotes = ThemeUtils.loadRawString(context, R.raw.release_notes);
		// Matches a comment such as "<!-- Release Note Version 12 -->" case-insensitively, giving
		// 12; with no such comment the result is -1.
		final Pattern pattern = Pattern.compile("<!--\\s*release note version (\\d+)\\s*-->", Pattern.CASE_INSENSITIVE);
		final Matcher matcher = pattern.matcher(releaseNotes);
		if (!matcher.find())
			return -1;
		return Integer.parseInt(matcher.group(1));
	}

	public static boolean hasSeenReleaseNotes(final Context context) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int releaseNoteVersionSeen = defaultSharedPreferences.getInt("ReleaseNoteVersionSeen", -1);
		int releaseNoteVersion = getReleaseNoteVersion(context);
		LogFiles.log("User saw release note version: " + releaseNoteVersionSeen + ", current version: " + releaseNoteVersion);
		// With nothing stored, the seen value defaults to -1. Notes lacking a version marker (-1)
		// therefore count as seen, while any marked version counts as unseen until acknowledged.
		return releaseNoteVersionSeen >= releaseNoteVersion;
	}

}
