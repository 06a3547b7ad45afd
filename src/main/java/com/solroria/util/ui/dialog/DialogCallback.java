package com.solroria.util.ui.dialog;

/**
 * Hears the buttons of a BaseDialogFragment: its target fragment or its activity.
 */
public interface DialogCallback {

    void onPositive(BaseDialogFragment dialog, int dialogId);

    void onNegative(BaseDialogFragment dialog);

    void onNeutral(BaseDialogFragment dialog);
}
