package com.solroria.util.ui.dialog;

/**
 * A dialog about the licence, shown under TAG; no other such dialog shows while one is there.
 */
public abstract class LicenseFragment extends BaseDialogFragment {

    public static final String TAG = "LicenseFragment";
}
