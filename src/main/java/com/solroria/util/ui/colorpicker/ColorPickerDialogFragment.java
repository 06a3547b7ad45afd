/*
 * Dialog fragment for ALSPreferenceColorPicker. On first creation it copies names, colors and the
 * current index from the preference; on recreation it takes them from saved state. It fills the
 * picker's palette with one ColorItemView per name and wires each row so a tap makes the row
 * current and forwards its color to the palette's listener. On OK it writes the palette's colors
 * back to the preference, provided the change listener accepts them.
 */
package com.solroria.util.ui.colorpicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.LinearLayout;

public final class ColorPickerDialogFragment extends PreferenceDialogFragmentCompat {
    ColorPickerView picker = null;
    protected int[] colors;
    private CharSequence[] colorNames;
    private int currentIndex;


    public ColorPickerDialogFragment() {
        currentIndex = -1;
    }

    public final static ColorPickerDialogFragment newInstance(final Preference preference) {

        final ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        Bundle args = new Bundle(1);
        // getPreference() later finds the preference by this key.
        args.putString("key", preference.getKey());
        fragment.setArguments(args);
        return fragment;
    }

    @Override public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means first creation, so the values come from the preference; after
        // recreation the saved copies are used instead.
        if (savedInstanceState == null) {
            ALSPreferenceColorPicker pref = (ALSPreferenceColorPicker) super.getPreference();
            colorNames = pref.colorNames;
            currentIndex = pref.currentIndex;
            colors = pref.getColors();
        } else {
            colorNames = savedInstanceState.getCharSequenceArray("ColorNames");
            currentIndex = savedInstanceState.getInt("CurrentColorIndex");
            colors = savedInstanceState.getIntArray("ColorValues");
        }

    }


    @Override public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putCharSequenceArray("ColorNames", colorNames);
        outState.putIntArray("ColorValues", colors);
        outState.putInt("CurrentColorIndex", currentIndex);
    }


    @Override public final void onDialogClosed(final boolean positiveResult) {
        if (positiveResult && picker != null) {
            final int[] colors = picker.getSelectedColors();
            // Only a positive result reaches the preference, and only when callChangeListener
            // returns true.
            if (((ALSPreferenceColorPicker)super.getPreference()).callChangeListener(colors)) {
                ((ALSPreferenceColorPicker)super.getPreference()).setColors(colors);
            }
        }
    }


    @Override protected final View onCreateDialogView(final Context context) {
        if (picker == null) picker = new ColorPickerView(context);

        for (int index = 0; index < colorNames.length; index++) {
            final AHSVColor selectedColor =
                    AHSVColor.fromColor(colors != null && colors.length > index ? colors[index] : -1);

            // Add one color entry to the palette; the first entry starts out selected
            final ColorSelectorPalette palette = picker.palette;
            final ColorItemView itemView = new ColorItemView(palette.getContext());
            itemView.setColorName(colorNames[index].toString());
            itemView.setId(palette.nextId++);
            itemView.setSelected(palette.colorViews.isEmpty());
            itemView.setSelectedColor(selectedColor);
            itemView.setOriginalColor(selectedColor);
            itemView.setOnColorSelectedListener(new ColorSelector.OnColorSelectedListener() {
                @Override
                public final void onColorSelected(AHSVColor color) {
                    // The position is looked up at click time, so it is the row's current index in
                    // colorViews.
                    palette.setCurrentColorIndex(palette.colorViews.indexOf(itemView));
                    if (palette.listener != null) palette.listener.onColorSelected(color);
                }
            });

            palette.addView(itemView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            palette.colorViews.add(itemView);
            if (itemView.isSelected()) {
                palette.selectedIndex = palette.colorViews.indexOf(itemView);
                // Reporting the first entry's color right away loads it into the seek bars through
                // ColorPickerView's listener.
                if (palette.listener != null) palette.listener.onColorSelected(selectedColor);
            }
        }

        // An index outside the names falls back to the palette's current entry, which is the first
        // one after the loop. A valid index only moves the selection highlight.
        if (currentIndex < 0 || currentIndex >= colorNames.length) {
            this.currentIndex = picker.getCurrentColorIndex();
        } else {
            picker.setCurrentColorIndex(currentIndex);
        }

        return picker;
    }

}
