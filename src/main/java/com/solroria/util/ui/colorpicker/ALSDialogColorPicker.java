/*
 * Dialog whose body is a ColorPickerView created in either constructor, so onCreateCustomView
 * returns that same instance every time.
 */
package com.solroria.util.ui.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroria.util.ui.dialog.ALSDialog;

public class ALSDialogColorPicker extends ALSDialog {
    private ColorPickerView colorPicker;

    public ALSDialogColorPicker(final Context context) {
        super(context);
        createColorPicker();
    }

    public ALSDialogColorPicker(final Context context, final int theme) {
        super(context, theme);
        createColorPicker();
    }

    private void createColorPicker() {
        colorPicker = new ColorPickerView(getContext());
    }

    /**
     * Labels the buttons with the platform's stock OK and Cancel strings before handing back the
     * picker as the dialog body.
     */
    @Override protected final View onCreateCustomView(final LayoutInflater inflater, final ViewGroup parent) {
        setPositiveButtonTextResource(android.R.string.ok);
        setNegativeButtonTextResource(android.R.string.cancel);
        return colorPicker;
    }
}
