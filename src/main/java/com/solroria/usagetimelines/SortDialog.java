/*
 * Sets up a list dialog titled by R.string.Main_SortBy, with entries from R.array.Main_Sortings;
 * it sets no selection mode or buttons.
 */
package com.solroria.usagetimelines;

import com.solroria.util.ui.dialog.ALSDialogList;
import com.solroria.util.ui.dialog.ListDialog;

public final class SortDialog extends ListDialog
{
    public SortDialog()
    {
        super();

        putArgs(
                "TitleTextResource", R.string.Main_SortBy,
                ALSDialogList.entryArrayResourceIdKey, R.array.Main_Sortings
        );
    }
}
