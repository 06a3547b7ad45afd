package com.solroria.util.ui.colorpicker;

/**
 * A view that lets the user pick a color and tells its listener.
 */
public interface ColorSelector {

    interface OnColorSelectedListener {
        void onColorSelected(AHSVColor color);
    }
}
