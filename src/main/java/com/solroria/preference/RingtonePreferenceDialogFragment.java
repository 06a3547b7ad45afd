/*
 * Single-choice dialog for RingtonePreference that plays a short preview of each sound the user
 * taps. The entries, values and selected index are copied from the preference on first creation
 * and carried through saved state afterwards. Taps are debounced through a Handler that runs this
 * fragment as a Runnable, and the chosen value is written back only on a positive close. Previews
 * are stopped when the fragment pauses or the dialog closes.
 */
package com.solroria.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

import java.util.ArrayList;

public final class RingtonePreferenceDialogFragment extends PreferenceDialogFragmentCompat
		implements Runnable
{
	public static RingtonePreferenceDialogFragment newInstance(String key) {
		RingtonePreferenceDialogFragment fragment = new RingtonePreferenceDialogFragment();
		Bundle b = new Bundle(1);
		b.putString(ARG_KEY, key);
		fragment.setArguments(b);
		return fragment;
	}

	/** the selected index */
	private int selectedIndex;

	/** the user visible values */
	private CharSequence[] entries;

	/** the user visible values: non-translatable */
	private CharSequence[] entryValues;

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Activity activity = getActivity();
		// While the dialog is open, volume keys adjust the stream the manager infers for its
		// ringtone types; onDialogClosed restores the default.
		ringtoneManager = new RingtoneManager(activity);
		activity.setVolumeControlStream(ringtoneManager.inferStreamType());
		handler = new Handler();

		if (savedInstanceState == null) {
			RingtonePreference preference = (RingtonePreference) getPreference();
			// findIndexOfValue gives -1 when the stored value is not in the list, which shows no
			// item checked and blocks saving in onDialogClosed until the user taps one.
			selectedIndex = preference.findIndexOfValue(preference.getValue());
			entries = preference.getEntries();
			entryValues = preference.getEntryValues();
		} else {
			// On recreation the saved copies are used, so the selection survives even if the user
			// had not confirmed it yet.
			selectedIndex = savedInstanceState.getInt(STATE_INDEX, 0);
			entries = getCharSequences(savedInstanceState, STATE_ENTRIES);
			entryValues = getCharSequences(savedInstanceState, STATE_ENTRY_VALUES);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_INDEX, selectedIndex);
		putCharSequences(outState, STATE_ENTRIES, entries);
		putCharSequences(outState, STATE_ENTRY_VALUES, entryValues);
	}

	private static void putCharSequences(Bundle outState, String key, CharSequence[] values) {
		// Values are stored as plain strings, so any styling on an entry is lost across
		// recreation; null entries stay null.
		final ArrayList<String> list = new ArrayList<>(values.length);
		for(CharSequence o : values)
			list.add(o == null ? null : o.toString());
		outState.putStringArrayList(key, list);
	}

	private static CharSequence[] getCharSequences(Bundle savedInstanceState, String key) {
		ArrayList<String> strings = savedInstanceState.getStringArrayList(key);
		// A missing key yields null rather than an empty array.
		return strings == null ? null : strings.toArray(new CharSequence[strings.size()]);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		builder.setSingleChoiceItems(entries, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
				// Preview the chosen sound after a short delay
				handler.removeCallbacks(RingtonePreferenceDialogFragment.this);
				handler.postDelayed(RingtonePreferenceDialogFragment.this, 200);
			}
		});
	}

	@Override
	public final void run() {
		try {
			stopPreview();
			// selectedIndex was set by the tap that posted this run, so it indexes entryValues.
			final String value = entryValues[selectedIndex].toString();
			if(!"__NONE__".equals(value)) {
				// Preview failures are only printed, so a URI that cannot be played does not end
				// the dialog.
				ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(value));
				if(ringtone != null) {
					ringtone.setStreamType(ringtoneManager.inferStreamType());
					ringtone.play();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopPreview();
	}
	private void stopPreview() {
		// Stops both the ringtone this fragment started and any ringtone the manager itself last
		// played.
		if(ringtone != null && ringtone.isPlaying()) {
			ringtone.stop();
		}
		if(ringtoneManager != null)
			ringtoneManager.stopPreviousRingtone();
	}

	private Ringtone ringtone;
	private RingtoneManager ringtoneManager;

	@Override
	public void onDialogClosed(boolean positiveResult) {
		stopPreview();
		// Volume keys control the activity's default stream again.
		getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

		RingtonePreference preference = (RingtonePreference) getPreference();
		// A negative index means nothing was ever picked, so nothing is saved; callChangeListener
		// can still veto the new value.
		if(positiveResult && selectedIndex >= 0) {
			String value = entryValues[selectedIndex].toString();
			if(preference.callChangeListener(value)) {
				preference.setValue(value);
			}
		}
	}

	/**
	 * Bundle keys used by both onSaveInstanceState and onCreate; they must match for state to
	 * restore.
	 */
	private static final String STATE_INDEX = "RingtonePreferenceDialogFragment.index";
	private static final String STATE_ENTRIES = "RingtonePreferenceDialogFragment.entries";
	private static final String STATE_ENTRY_VALUES = "RingtonePreferenceDialogFragment.entryValues";
}
