/*
 * Seek-bar progress drawable that paints a strip showing the current color as one component sweeps
 * its range. setColor invalidates only when the color differs. draw builds the gradient from that
 * color, so a color must be set before the first draw.
 */
package com.solroria.util.ui.colorpicker;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;

import com.solroria.util.ObjectUtils;

@SuppressWarnings("unused")
public final class ColorGradientDrawable extends ColorDrawable {
    private AHSVColor color;
    private Paint paint;
    private AHSVColor.Component component;
    private int height;


    public ColorGradientDrawable(AHSVColor.Component component, int height) {
        super();
        this.component = component;
        this.height = height;

        paint = new Paint();
        // The stroke width equals the intrinsic height, so the line drawn through the vertical
        // center fills a band that tall.
        paint.setStrokeWidth(height);
    }

    public final void setColor(AHSVColor color) {
        if (!ObjectUtils.areEqual(this.color, color)) {
            this.color = color;
            invalidateSelf();
        }
    }

    @Override public final int getIntrinsicHeight() {
        return height;
    }

    @Override public final void draw(final Canvas canvas) {
        final Rect bounds = getBounds();
        final float yLinePosition = bounds.top + (bounds.bottom - bounds.top) / 2;
        LinearGradient gradient = new LinearGradient(bounds.left, yLinePosition, bounds.right, yLinePosition
        , color.getGradient(component), null, Shader.TileMode.MIRROR);
        paint.setShader(gradient);
        canvas.drawLine(bounds.left, yLinePosition, bounds.right, yLinePosition, paint);
    }
};
