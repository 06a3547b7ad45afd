/*
 * Dialog preference whose summary shows the item a subclass has selected from its own list
 * adapter. The constructor reads the summary attribute as a format string and builds the adapter
 * once through createAdapter. getSummary then fills the format with the item at getSelectedIndex,
 * and setSummary keeps the format in step with later summary changes.
 */
package com.solroria.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.res.TypedArrayUtils;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.R;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.solroria.util.ObjectUtils;

public abstract class ListAdapterPreference extends DialogPreference implements AbstractPreferenceFragment.DialogFragmentCreator
{
	public abstract int getSelectedIndex();
	public abstract ListAdapter createAdapter();
	public abstract Object getDefaultValue();
	
	private ListAdapter adapter;
	
	private String summaryFormat;
	private Object value;

	private ListAdapterPreference(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr, 0);
		
		// Reads the summary from either the app or the android namespace of the Preference
		// styleable; it serves as the format string, not as fixed text.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyleAttr, 0);
		summaryFormat = TypedArrayUtils.getString(a, R.styleable.Preference_summary, R.styleable.Preference_android_summary);
		a.recycle();
		
		setPersistent(true);
		
		adapter = createAdapter();
	}
	
	public ListAdapterPreference(Context context, AttributeSet attrs)
	{
		this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
	}
	
	@Override
	public CharSequence getSummary()
	{
		Object object = null;
		final int index = getSelectedIndex();
		final ListAdapter adapter = this.adapter;
		// A negative index or missing adapter leaves object null, which formats as an empty
		// string; e.g. format "Color: %s" with item "Blue" gives "Color: Blue".
		if(index >= 0 && adapter != null) {
			object = adapter.getItem(index);
		}
		if(summaryFormat == null) {
			return super.getSummary();
		} else {
			return String.format(summaryFormat, object == null ? "" : object.toString());
		}
	}
	
	@Override
	public void setSummary(CharSequence summary)
	{
		super.setSummary(summary);
		// A null summary drops the format, so getSummary falls back to the plain summary; any
		// other summary becomes the new format.
		if(summary == null && summaryFormat != null) {
			summaryFormat = null;
		} else if(summary != null && !summary.equals(summaryFormat)) {
			summaryFormat = summary.toString();
		}
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		Object newValue = restorePersistedValue ? getDefaultValue() : defaultValue;
		final boolean changed = !ObjectUtils.areEqual(this.value, newValue);
		// valueSet makes the first call store the value even when ObjectUtils.areEqual reports it
		// equal to the current one; listeners are notified only on a real change.
		if(changed || !valueSet) {
			this.value = newValue;
			valueSet = true;
			if(changed)
				notifyChanged();
		}
	}
	private boolean valueSet = false;
}
