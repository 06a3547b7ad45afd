/*
 * Dialog for SeekBarPreference that shows a DiscreteSeekBar bounded by the preference's minValue
 * and maxValue and starts it at the preference's value. The working value survives recreation
 * through saved state, and a reset button moves the bar to the preference's default. Only a
 * positive close writes the bar's progress back.
 */
package com.solroria.preference;

import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.Button;

import com.solroria.utils.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SeekBarPreferenceDialogFragment extends PreferenceDialogFragmentCompat {

	public static SeekBarPreferenceDialogFragment newInstance(String key) {
		SeekBarPreferenceDialogFragment fragment = new SeekBarPreferenceDialogFragment();
		Bundle b = new Bundle(1);
		b.putString(ARG_KEY, key);
		fragment.setArguments(b);
		return fragment;
	}

	private int value=0;
	private DiscreteSeekBar seekBar=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState == null) {
			// First creation starts from the stored value; later creations use the progress saved
			// before recreation.
			value = getSeekBarPreference().value;
		} else {
			value = savedInstanceState.getInt("SeekBarValue");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Reads the live bar so an unconfirmed drag survives recreation.
		if(seekBar != null) value = seekBar.getProgress();
		outState.putInt("SeekBarValue", value);
	}

	public SeekBarPreference getSeekBarPreference() {
		return (SeekBarPreference) super.getPreference();
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		if(positiveResult && seekBar != null) {
			final int valueToSave = seekBar.getProgress();
			// The listener may veto the change, in which case the stored value stays.
			if(getSeekBarPreference().callChangeListener(valueToSave)) {
				getSeekBarPreference().setValue(valueToSave);
			}
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		seekBar = (DiscreteSeekBar)view.findViewById(R.id.seekbar);
		if(seekBar != null) {
			SeekBarPreference preference = getSeekBarPreference();
			seekBar.setMin(preference.minValue);
			seekBar.setMax(preference.maxValue);
			seekBar.setProgress(value);
		}
		Button resetButton = (Button)view.findViewById(R.id.resetButton);
		if(resetButton != null) {
			resetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only moves the bar; the default is saved only if the dialog then closes
					// positively.
					seekBar.setProgress(getSeekBarPreference().defaultValue);
				}
			});
		}
		// Lets the dialog view take focus even in touch mode.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
}
