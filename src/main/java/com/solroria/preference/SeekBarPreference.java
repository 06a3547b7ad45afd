/*
 * Integer preference edited in a dialog with a seek bar whose range comes from the minValue and
 * maxValue attributes, defaulting to 0 and 100. The value is persisted as a string through
 * setValue and loaded by onSetInitialValue. SeekBarPreferenceDialogFragment reads and writes it
 * and uses defaultValue for its reset button.
 */
package com.solroria.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.util.AttributeSet;

import com.solroria.utils.R;

public class SeekBarPreference extends DialogPreference implements AbstractPreferenceFragment.DialogFragmentCreator {
    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray xa = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        minValue = xa.getInt(R.styleable.SeekBarPreference_minValue, 0);
        maxValue = xa.getInt(R.styleable.SeekBarPreference_maxValue, 100);
		xa.recycle();

        setDialogLayoutResource(R.layout.seekbar_preference);
    }
    
    int value=0;
    int defaultValue;
    int minValue;
    int maxValue;
    private boolean valueSet = false;

	@Override
	public final PreferenceDialogFragmentCompat createDialogFragment() {
	    return SeekBarPreferenceDialogFragment.newInstance(getKey());
    }
    
    private static int parseValue(String str) {
        // Whole numbers parse directly; decimals are read as fractions scaled by 100 and
        // truncated, e.g. "42" gives 42, "0.75" gives 75 and "1.257" gives 125; null or unparsable
        // text gives 0.
        int value = 0;
        if (str != null) {
            try {
                value = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                try {
                    float fValue = Float.parseFloat(str);
                    value = (int)(fValue*100);
                } catch (NumberFormatException e2) {
                    //noop
                }
            }
        }
        return value;
    }

    public final void setValue(int value)
    {
	    final boolean changed = this.value != value;
	    // The first call stores and persists even the initial 0; listeners are notified only when
	    // the value really changes.
	    if(changed || !valueSet) {
		    this.value = value;
		    valueSet = true;
		    persistString(String.valueOf(value));
		    if(changed)
			    notifyChanged();
	    }
    }
    
    @Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
        // Kept in defaultValue so the dialog's reset button can return to it.
        defaultValue = parseValue(a.getString(index));
    	return defaultValue;
    }
    
    @Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        int nextValue;
        if (restoreValue) {
            // Falls back to the current value when nothing is persisted or persistence is off.
            nextValue = value;
            if (shouldPersist())
                nextValue = parseValue(getPersistedString(String.valueOf(nextValue)));
        } else {
            nextValue = (Integer) defaultValue;
        }
        setValue(nextValue);
    }
}
