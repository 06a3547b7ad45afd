package com.solroria.util.ui.dialog;

/**
 * Also hears the taps on the rows of a list dialog.
 */
public interface MultiChoiceCallback extends DialogCallback {

    void onMultiChoice(int which, BaseDialogFragment dialog, int dialogId);
}
