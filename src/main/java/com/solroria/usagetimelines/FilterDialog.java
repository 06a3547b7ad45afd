/*
 * Sets up a multiple-choice list dialog titled by R.string.Main_Show, with entries from
 * R.array.Main_Filters and OK and Cancel buttons. All of its arguments are stored once, when the
 * dialog is constructed.
 */
package com.solroria.usagetimelines;

import android.widget.ListView;

import com.solroria.util.ui.dialog.ALSDialogList;
import com.solroria.util.ui.dialog.ListDialog;

public final class FilterDialog extends ListDialog
{
    public FilterDialog()
    {
        super();

        // putArgs takes alternating key and value pairs, so every key must be followed by its
        // value.
        putArgs(
                "TitleTextResource", R.string.Main_Show,
                ALSDialogList.entryArrayResourceIdKey, R.array.Main_Filters,
                ALSDialogList.selectionModeKey, ListView.CHOICE_MODE_MULTIPLE
        );

        setPositiveButtonTextResource(android.R.string.ok);
        setNegativeButtonTextResource(android.R.string.cancel);
    }
}
