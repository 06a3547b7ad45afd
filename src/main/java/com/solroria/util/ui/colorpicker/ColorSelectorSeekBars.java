/*
 * Four seek bars, one per AHSVColor component, each with a gradient showing that component's range
 * for the current color. setSelectedColor moves the bars and recolors the gradients.
 * getSelectedColor reads the bars back into a color. Every progress change, whether from the user
 * or from code, sends that color to the listener.
 */
package com.solroria.util.ui.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.solroria.util.DisplayUtils;
import com.solroria.utils.R;

public class ColorSelectorSeekBars extends LinearLayout implements SeekBar.OnSeekBarChangeListener, ColorSelector {
    protected SeekBar alphaSeekBar;
    protected SeekBar hueSeekBar;
    protected SeekBar saturationSeekBar;
    protected SeekBar valueSeekBar;

    protected ColorGradientDrawable alphaGradient;
    protected ColorGradientDrawable hueGradient;
    protected ColorGradientDrawable saturationGradient;
    protected ColorGradientDrawable valueGradient;

    private OnColorSelectedListener listener;

    public ColorSelectorSeekBars(Context context) {
        super(context);
        init(context);
    }

    public ColorSelectorSeekBars(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        setOrientation(VERTICAL);
        setMinimumWidth((int)(280 * DisplayUtils.getDisplayDensity(getContext())));
        LayoutInflater inflater =
            (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.als_color_selector_seekbars, this, true);

        alphaSeekBar = (SeekBar) findViewById(R.id.alpha);
        hueSeekBar = (SeekBar) findViewById(R.id.hue );
        saturationSeekBar = (SeekBar) findViewById(R.id.saturation);
        valueSeekBar = (SeekBar) findViewById(R.id.value);
        // Progress is an int, so components are scaled: hue 360 gives a max of 36000 (hundredths
        // of a degree), and saturation and value give 1000 (thousandths). Alpha is already whole
        // but uses the factor 100 too, giving 25500.
        alphaSeekBar.setMax(AHSVColor.Component.ALPHA.maxValue * 100);
        hueSeekBar.setMax(AHSVColor.Component.HUE.maxValue * 100);
        saturationSeekBar.setMax(AHSVColor.Component.SATURATION.maxValue * 1000);
        valueSeekBar.setMax(AHSVColor.Component.VALUE.maxValue * 1000);

        // 8 dp in pixels, used as the gradient strip height.
        final int padding = (int) (8 * DisplayUtils.getDisplayDensity(context));
        // In the layout editor the gradients stay null and the bars get no progress drawable.
        if (!isInEditMode()) {
            alphaGradient = new ColorGradientDrawable(AHSVColor.Component.ALPHA, padding);
            hueGradient = new ColorGradientDrawable(AHSVColor.Component.HUE, padding);
            saturationGradient = new ColorGradientDrawable(AHSVColor.Component.SATURATION, padding);
            valueGradient = new ColorGradientDrawable(AHSVColor.Component.VALUE, padding);
        }
        alphaSeekBar.setProgressDrawable(alphaGradient);
        hueSeekBar.setProgressDrawable(hueGradient);
        saturationSeekBar.setProgressDrawable(saturationGradient);
        valueSeekBar.setProgressDrawable(valueGradient);


        alphaSeekBar.setOnSeekBarChangeListener(this);
        hueSeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);
        valueSeekBar.setOnSeekBarChangeListener(this);
    }

    public void setSelectedColor(final AHSVColor color) {
        // The casts truncate. Hue 123.456 becomes progress 12345 and reads back as 123.45.
        // Saturation 0.5678 becomes 567 and reads back as 0.567.
        alphaSeekBar.setProgress((int)(color.alpha * 100));
        hueSeekBar.setProgress((int)(color.hue * 100));
        saturationSeekBar.setProgress((int)(color.saturation * 1000));
        valueSeekBar.setProgress((int)(color.value * 1000));

        alphaGradient.setColor(color);
        hueGradient.setColor(color);
        saturationGradient.setColor(color);
        valueGradient.setColor(color);
    }

    public AHSVColor getSelectedColor() {

        // Alpha progress is divided by 100 and truncated, so 12799 reads as 127. Values set by
        // setSelectedColor are multiples of 100 and read back exactly.
        return new AHSVColor((int) (alphaSeekBar.getProgress() / 100f),
                             hueSeekBar.getProgress() / 100f,
                             saturationSeekBar.getProgress() / 1000f,
                             valueSeekBar.getProgress() / 1000f);
    }

    @Override public void onProgressChanged(final SeekBar seekBar, final int progress,
                                            final boolean fromUser) {
        // fromUser is not checked, so setSelectedColor itself fires the listener for each bar it
        // moves.
        if (listener != null) listener.onColorSelected(getSelectedColor());
    }

    @Override public void onStartTrackingTouch(final SeekBar seekBar) { }

    @Override public void onStopTrackingTouch(final SeekBar seekBar) { }

    public void setOnColorSelectedListener(final OnColorSelectedListener onColorSelectedListener) {
        this.listener = onColorSelectedListener;
    }

}
