/*
 * Preference that stores a list of ARGB colors as one comma-separated hex string. Color names come
 * from the colorNames attribute, and the colors come from the default value or the persisted
 * string. ColorPickerDialogFragment reads colorNames, currentIndex and getColors to build its
 * entries, and writes the result back through setColors.
 */
package com.solroria.util.ui.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.solroria.util.LogFiles;
import com.solroria.utils.R;

import java.util.Arrays;

@SuppressWarnings("unused")
public class ALSPreferenceColorPicker extends DialogPreference {
    CharSequence[] colorNames;
    int currentIndex = -1;
    protected boolean valueSet;
    protected int[] colors;

    public ALSPreferenceColorPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ALSPreferenceColorPicker, 0, 0);
        try {
            CharSequence[] names = array.getTextArray(R.styleable.ALSPreferenceColorPicker_colorNames);
            CharSequence[] defaultColor = { context.getText( R.string.Color) };
            // Without the attribute, the preference has a single entry named by the Color string
            // resource.
            colorNames = names != null ? names : defaultColor;
        } finally {
            array.recycle();
        }
    }

    /**
     * Writes each int as lowercase hex with no prefix or padding, so opaque red becomes
     * "ffff0000". A null array yields null, and an empty array yields an empty string.
     */
    private static String encodeColors(int[] intArray) {
        if (intArray == null) return null;

        String[] stringArray = new String[intArray.length];
        for (int index = 0; index < intArray.length; index++) {
            stringArray[index] = String.format("%x", intArray[index]);
        }

        StringBuilder builder = new StringBuilder("");

        for (String s : stringArray) {
            if (builder.length() > 0) builder.append(",");
            builder.append(s);
        }
        return builder.toString();
    }

    public static int[] decodeColors(String listString) {
        if (listString == null) return null;

        int[] array = null;
        try {
            String[] stringArray = listString.split(",");
            int[] parsed = new int[stringArray.length];
            for (int i = 0; i < parsed.length; i++) {
                // Parsing as a long accepts values above 0x7FFFFFFF, such as "ff000000", which the
                // int cast turns back into the negative ARGB int. Any bad token makes the whole
                // result null. This includes an empty string, which splits into one empty token.
                parsed[i] = (int)Long.parseLong(stringArray[i], 16);
            }
            array = parsed;
        } catch (NumberFormatException ex) {
            LogFiles.logException(ex);
        }
        return array;
    }

    public final void setColors(int[] array) {
        boolean changed = !Arrays.equals(colors, array);
        // Persists on the first call even when the array is unchanged, so the initial value gets
        // written; listeners are notified only on a real change.
        if (changed || !valueSet) {
            colors = array;
            valueSet = true;

            String value = encodeColors(array);
            persistString(value);
            if (changed) {
                notifyChanged();
            }
        }
    }

    @Override protected Object onGetDefaultValue(final TypedArray array, final int index) {
        String listString = array.getString(index);
        return decodeColors(listString);
    }

    @Override protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        int[] array;
        if (restoreValue) {
            array = colors;
            if (shouldPersist()) {
                // The in-memory colors, encoded, are the fallback when nothing has been persisted
                // yet.
                String listString = getPersistedString(encodeColors(array));
                array = decodeColors(listString);
            }
        } else {
            array = (int[])defaultValue;
        }
        setColors(array);
    }

    public final int[] getColors() {
        return colors;
    }

}
