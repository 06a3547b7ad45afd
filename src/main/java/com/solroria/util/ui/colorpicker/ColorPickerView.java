/*
 * Joins ColorSelectorSeekBars and a ColorSelectorPalette, inflated from one layout, through one
 * shared listener. Either side calls the listener, which updates both. So moving a bar recolors
 * the palette's current entry, and choosing an entry loads its color into the bars.
 */
package com.solroria.util.ui.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solroria.util.DisplayUtils;
import com.solroria.utils.R;

public final class ColorPickerView extends LinearLayout {
    private ColorSelectorSeekBars seekBars;
    /**
     * Package-visible so that ColorPickerDialogFragment can add entries and reach its fields
     * directly.
     */
    ColorSelectorPalette palette;

    private final ColorSelector.OnColorSelectedListener listener = new ColorSelector.OnColorSelectedListener() {
        @Override
        public final void onColorSelected(final AHSVColor color) {
            seekBars.setSelectedColor(color);
            palette.setSelectedColor(color);
        }
    };



    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setMinimumWidth((int)(280 * DisplayUtils.getDisplayDensity(getContext())));
        LayoutInflater inflater =
            (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.als_color_picker, this, true);

        seekBars = (ColorSelectorSeekBars) findViewById(R.id.colorSelectorSeekBars);
        seekBars.setOnColorSelectedListener(listener);

        palette = (ColorSelectorPalette)findViewById(R.id.colorSelectorPalette);
        palette.setOnColorSelectedListener(listener);
        // The palette is still empty here, so this pushes AHSVColor.BLACK into the seek bars until
        // entries are added.
        listener.onColorSelected(palette.getSelectedColor());
    }

    public final int[] getSelectedColors() {
        return palette.getSelectedColors();
    }

    public int getCurrentColorIndex() { return palette.getCurrentColorIndex(); }

    public void setCurrentColorIndex(int index) { palette.setCurrentColorIndex(index); }
}
