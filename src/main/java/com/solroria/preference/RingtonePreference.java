/*
 * List preference offering the system default alarm sound, silence, and each alarm and
 * notification ringtone the RingtoneManager cursor returns. The constructor builds parallel title
 * and value lists from that cursor. createDialogFragment hands editing to
 * RingtonePreferenceDialogFragment, which previews the values.
 */
package com.solroria.preference;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.util.AttributeSet;

import com.solroria.utils.R;

import java.util.ArrayList;
import java.util.List;

public class RingtonePreference extends ListPreference implements AbstractPreferenceFragment.DialogFragmentCreator {

	public RingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		List<String> titles = new ArrayList<>();
		List<String> values = new ArrayList<>();

		// Titles and values stay in parallel lists so an entry's index matches its value; position
		// 0 is the default alarm URI and position 1 the silent marker.
		titles.add(context.getString(R.string.Pref_Ringtone_SystemStandard));
		values.add(defaultAlarmUri);
		titles.add(context.getString(R.string.Pref_Ringtone_Silent));
		// "__NONE__" is the silent choice; the dialog fragment checks for this string and plays
		// nothing for it.
		values.add("__NONE__");

		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(RingtoneManager.TYPE_ALARM | RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = manager.getCursor();

		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			// Each value is the row's base URI plus "/" plus its media id, e.g. base U and id 7
			// give "U/7", a URI for that single sound.
			values.add(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
			cursor.moveToNext();
		}
		cursor.close();

		setEntries(titles.toArray(new CharSequence[titles.size()]));
		setEntryValues(values.toArray(new CharSequence[values.size()]));
	}

	@Override
	public final PreferenceDialogFragmentCompat createDialogFragment() {
		return RingtonePreferenceDialogFragment.newInstance(getKey());
	}

	/**
	 * String form of the system's default alarm URI, used as the first entry's value.
	 */
	public static final String defaultAlarmUri = Settings.System.DEFAULT_ALARM_ALERT_URI.toString();
}
