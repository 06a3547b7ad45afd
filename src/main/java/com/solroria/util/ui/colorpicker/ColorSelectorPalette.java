/*
 * Keeps the ColorItemView entries in colorViews, in the order they were added as children.
 * selectedIndex marks the entry that the shared listener edits. ColorPickerDialogFragment fills in
 * the entries, nextId and listener directly; nextId supplies each entry's view id.
 */
package com.solroria.util.ui.colorpicker;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solroria.util.BundleBuilder;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectorPalette extends LinearLayout implements ColorSelector {
    final List<ColorItemView> colorViews;
    int nextId;
    int selectedIndex;

    OnColorSelectedListener listener;

    public ColorSelectorPalette(final Context context) {
        super(context);
        colorViews = new ArrayList<>();
        nextId = 0;
    }

    public ColorSelectorPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorViews = new ArrayList<>();
        nextId = 0;
    }

    /**
     * Both the old and the new index must lie inside colorViews, since List.get throws otherwise.
     * No listener is called.
     */
    public void setCurrentColorIndex(int index) {
        colorViews.get(selectedIndex).setSelected(false);
        selectedIndex = index;
        colorViews.get(selectedIndex).setSelected(true);
    }

    public int getCurrentColorIndex() {
        return selectedIndex;
    }

    public int getColorCount() {
        return colorViews.size();
    }

    public void setSelectedColor(AHSVColor color) {
        // With no entries, or selectedIndex past the end, the color is dropped; getSelectedColor
        // returns BLACK in the same case.
        if (colorViews.size() > selectedIndex)
            colorViews.get(selectedIndex).setSelectedColor(color);
    }

    public AHSVColor getSelectedColor() {
        return colorViews.size() > selectedIndex ? colorViews.get(selectedIndex).getSelectedColor() : AHSVColor.BLACK;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns each entry's current color as an ARGB int in entry order, the form the preference
     * persists.
     */
    public int[] getSelectedColors() {
        int[] colors = new int[colorViews.size()];
        for (int index = 0; index < colors.length; index++) {
            colors[index] = colorViews.get(index).getSelectedColor().toColor();
        }
        return colors;
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        return BundleBuilder.newBundle("super", super.onSaveInstanceState(), "currentColorIndex", getCurrentColorIndex());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final Bundle bundle = (Bundle)state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        // Restoring goes through setCurrentColorIndex, so the entries must already exist.
        setCurrentColorIndex(bundle.getInt("currentColorIndex"));
    }
}
