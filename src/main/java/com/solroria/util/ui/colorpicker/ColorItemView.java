/*
 * One palette row: a name, a swatch of the color being edited with its hex value, a swatch of the
 * starting color, and a selection indicator. Clicking the name or the value reports the current
 * color to the listener. Clicking the original swatch first restores that color, then reports it.
 * setSelected only recolors the indicator. Each color setter updates the text, background and
 * contrast text color together, so labels stay readable on their swatch.
 */
package com.solroria.util.ui.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroria.util.BundleBuilder;
import com.solroria.util.DisplayUtils;
import com.solroria.utils.R;

public final class ColorItemView extends LinearLayout implements ColorSelector {
    private String colorName;
    private AHSVColor selectedColor;
    private AHSVColor originalColor;

    private TextView nameView;
    private LinearLayout selectedView;
    private TextView selectedValueView;
    private TextView originalView;
    private View indicatorView;

    private OnColorSelectedListener listener;

    private int activatedColor;
    private int highlightColor;
    private boolean selected;

    public ColorItemView(Context context) {
        super(context);
        // Indicator colors from the theme: the activated color marks the current entry, and the
        // highlight color (transparent if missing) marks the others.
        TypedArray array = getContext().obtainStyledAttributes(new int[]{R.attr.colorControlActivated, R.attr.colorControlHighlight});
        activatedColor = array.getColor(0, Color.WHITE);
        highlightColor = array.getColor(1, Color.TRANSPARENT);
        array.recycle();

        setOrientation(VERTICAL);
        // Converts 280 density-independent pixels to pixels, for example 560 at density 2.0.
        setMinimumWidth((int) (280 * DisplayUtils.getDisplayDensity(getContext())));
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.als_color_indicator, this, true);

        nameView = (TextView) findViewById(R.id.colorName);
        selectedView = (LinearLayout) findViewById(R.id.selectedColor);
        selectedValueView = (TextView) findViewById(R.id.selectedColorValue);
        originalView = (TextView) findViewById(R.id.originalColor);
        indicatorView = findViewById(R.id.selectionIndicator);

        if (colorName != null) setColorName(colorName);
        if (selectedColor != null) setSelectedColor(selectedColor);
        if (originalColor != null) setOriginalColor(originalColor);

        // Both the name and the value labels forward the row's current color; the fragment's
        // listener then makes this row the palette's current entry.
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onColorSelected(selectedColor);
            }
        });
        selectedValueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onColorSelected(selectedColor);
            }
        });

        originalView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is reverted before the listener runs, so the listener already sees it
                // showing the original color.
                setSelectedColor(originalColor);
                if (listener != null) listener.onColorSelected(originalColor);
            }
        });
    }

    @Override
    public final void setSelected(boolean selected) {
        this.selected = selected;
        // isSelected reports this field rather than the View's own selected state.
        indicatorView.setBackgroundColor(selected ? activatedColor : highlightColor);
    }

    @Override
    public final boolean isSelected() {
        return selected;
    }

    public final void setColorName(final String colorName) {
        this.colorName = colorName;
        nameView.setText(colorName);
    }

    /**
     * Needs a non-null color, because its hex string, ARGB value and contrast color are all read
     * here.
     */
    public final void setSelectedColor(final AHSVColor newSelectedColor) {
        selectedColor = newSelectedColor;
        selectedValueView.setText(selectedColor.toHexString());
        selectedView.setBackgroundColor(selectedColor.toColor());
        int color = newSelectedColor.getContrastColor();
        nameView.setTextColor(color);
        selectedValueView.setTextColor(color);
    }

    public final AHSVColor getSelectedColor() {
        return selectedColor;
    }

    public final void setOnColorSelectedListener(final OnColorSelectedListener onColorSelectedListener) {
        this.listener = onColorSelectedListener;
    }

    /**
     * Only this swatch's own text takes the contrast color; the name label keeps the color set by
     * setSelectedColor.
     */
    public final void setOriginalColor(final AHSVColor newOriginalColor) {
        originalColor = newOriginalColor;
        originalView.setText(originalColor.toHexString());
        originalView.setBackgroundColor(originalColor.toColor());
        int color = newOriginalColor.getContrastColor();
        originalView.setTextColor(color);
    }

    public final String getColorName() {
        return this.colorName;
    }


    /* (non-Javadoc)
         * @see android.view.View#onSaveInstanceState()
         */
    @Override protected final Parcelable onSaveInstanceState() {
        // Both colors are stored as ARGB ints, so both must be set before state is saved.
        return BundleBuilder.newBundle("super", super.onSaveInstanceState(),
                "selectedColor", selectedColor.toColor(), "originalColor", originalColor.toColor());
    }

    /* (non-Javadoc)
         * @see android.view.View#onRestoreInstanceState(android.os.Parcelable)
         */
    @Override protected final void onRestoreInstanceState(final Parcelable state) {
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        // Restoring goes back through RGB to HSV. A color with saturation or value 0 can come back
        // with a different hue, and the float components may shift slightly.
        setSelectedColor(AHSVColor.fromColor(bundle.getInt("selectedColor")));
        setOriginalColor(AHSVColor.fromColor(bundle.getInt("originalColor")));
    }

}
