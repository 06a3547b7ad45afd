/*
 * Immutable alpha-plus-HSV color that converts to and from packed ARGB ints through
 * android.graphics.Color. The picker views keep colors in this form so a seek bar can edit one
 * component at a time. getGradient builds the strip drawn behind each bar, and getContrastColor
 * picks readable text over a swatch.
 */
package com.solroria.util.ui.colorpicker;

import android.graphics.Color;

import com.solroria.util.HexUtils;

import java.util.Locale;

@SuppressWarnings("unused")
public class AHSVColor {
    public static final AHSVColor BLACK = AHSVColor.fromColor(Color.BLACK);
    public static final AHSVColor BLUE = AHSVColor.fromColor(Color.BLUE);
    public static final AHSVColor GREEN = AHSVColor.fromColor(Color.GREEN);
    public static final AHSVColor RED = AHSVColor.fromColor(Color.RED);


    public final int alpha;
    public final float hue;
    public final float saturation;
    public final float value;

    public AHSVColor(int alpha, float hue, float saturation, float value) {
        this.alpha = alpha;
        this.hue = hue;
        this.saturation = saturation;
        this.value = value;
    }

    public final int toColor() {
        return Color.HSVToColor(alpha, new float[] {hue, saturation, value});
    }

    public static AHSVColor fromColor(int color) {
        float[] hsv = new float[] {0, 0, 0};
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        return new AHSVColor(Color.alpha(color), hsv[0], hsv[1], hsv[2]);
    }

    public enum Component {
        /**
         * Each maxValue is the top of that component's range. getGradient relies on this
         * declaration order: ordinal minus one maps ALPHA to -1 (the alpha field) and HUE,
         * SATURATION and VALUE to slots 0 to 2 of the hsv array.
         */
        ALPHA(255), HUE(360), SATURATION(1), VALUE(1);
        public final int maxValue;

        Component(int maxValue) {
            this.maxValue = maxValue;
        }
    }

    /**
     * Returns 20 ARGB samples in which only the given component varies, starting at 0 and rising
     * in steps of maxValue/20. The other components keep this color's values. For HUE the step is
     * 18 degrees, so the samples run 0, 18, ... 342.
     */
    public final int[] getGradient(Component component) {
        int[] gradient = new int[20];
        int alpha = this.alpha;
        float[] hsv = new float[] {hue, saturation, value};
        int arrayIndex = component.ordinal() - 1;
        float stepSize = component.maxValue / (float) gradient.length;
        for (int index = 0; index < gradient.length; index++) {
            final float value = index * stepSize;
            if (arrayIndex >= 0)
                hsv[arrayIndex] = value;
            else
                alpha = (int)value;
            gradient[index] = Color.HSVToColor(alpha, hsv);
        }
        return gradient;
    }

    /**
     * Chooses black or white text from a weighted luma of the ARGB int: blue 114, green 587 and
     * red 299 per thousand, with alpha ignored. Pure yellow gives (255*587 + 255*299)/1000 = 225,
     * which is at least 128, so the result is black.
     */
    public final int getContrastColor() {
        int color = toColor();
        int contrast =
                (((color >> 0) & 0xFF) * 114 + ((color >> 8) & 0xFF) *
                        587 + ((color >> 16) & 0xFF) *
                        299) / 1000;
        return contrast >= 128 ? Color.BLACK : Color.WHITE;
    }


    /**
     * Gets a color value as a string
     * @return  <code>#</code> followed by the upper-case hex value of the color.
     */
    public final String toHexString() {
        // Locale.US keeps the upper-casing independent of the device language.
        return '#' + HexUtils.pad(Integer.toHexString(toColor()).toUpperCase(Locale.US));
    }

    @Override
    public String toString() {
        return "AHSVColor{" +
                "alpha=" + alpha +
                ", hue=" + hue +
                ", saturation=" + saturation +
                ", value=" + value +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AHSVColor that = (AHSVColor) o;

        return alpha == that.alpha && Float.compare(that.hue, hue) == 0 &&
                Float.compare(that.saturation, saturation) == 0 && Float.compare(that.value, value)
                == 0;
    }

    @Override
    public int hashCode() {
        int result = alpha;
        // Both zeros hash to 0, because -0.0f != +0.0f is false.
        result = 31 * result + (hue != +0.0f ? Float.floatToIntBits(hue) : 0);
        result = 31 * result + (saturation != +0.0f ? Float.floatToIntBits(saturation) : 0);
        result = 31 * result + (value != +0.0f ? Float.floatToIntBits(value) : 0);
        return result;
    }
}
