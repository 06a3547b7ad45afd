/*
 * Makes the TextView content of an ALSDialog from the message arguments, padded by 24
 * density-independent pixels.
 */
package com.solroria.util.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the text of "MessageResource" or "Message"; the string wins when both are given.
 */
public class ALSDialogMessage extends ALSDialog {

    public ALSDialogMessage(Context context) {
        super(context);
    }

    public ALSDialogMessage(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup parent) {
        TextView text = new TextView(getContext());
        // Converts 24 dp to pixels: at a density of 2.0 this gives 48 px at the sides and 24 px on
        // top, with no bottom padding.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding / 2, padding, 0);
        text.setText(getText("Message", "MessageResource"));
        return text;
    }
}
