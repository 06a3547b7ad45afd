package com.solroria.util.ui.dialog;

/**
 * The argument keys of list dialogs.
 */
public final class ALSDialogList {
    /** boolean[]: the checked rows of a multiple-choice list */
    public static final String itemCheckedArrayKey = "ItemCheckedArray";
    /** int: the preselected row of a single-choice list */
    public static final String selectedItemPositionKey = "SelectedItemPosition";
    /** the preselected item of a single-choice list */
    public static final String selectedItemKey = "SelectedItem";
    /** int: the string array of the entries */
    public static final String entryArrayResourceIdKey = "EntryArrayResourceId";
    /** int: a ListView choice mode */
    public static final String selectionModeKey = "SelectionMode";
}
