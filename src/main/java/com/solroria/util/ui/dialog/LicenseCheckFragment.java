/*
 * Builds a non-cancelable message dialog whose title, message and Buy text are formatted with the
 * app name from AppInfo, so AppInfo.context must be set before construction. showIn adds the
 * dialog only when no fragment has LicenseFragment's tag. Buy opens the store page of this package
 * and leaves the dialog open; Close finishes the activity.
 */
package com.solroria.util.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.solroria.util.app.AppInfo;
import com.solroria.utils.R;

/**
 * Says that the licence check failed. Buy opens the store page; Close ends the activity.
 */
public final class LicenseCheckFragment extends LicenseFragment {

    public static void showIn(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            new LicenseCheckFragment().show(fragmentManager, TAG);
        }
    }

    public LicenseCheckFragment() {
        putArgs("DialogClass", ALSDialogMessage.class,
                "TitleText", AppInfo.context.getString(R.string.LicenseVerification_Title, AppInfo.getAppName()),
                "Message", AppInfo.context.getString(R.string.LicenseVerification_Message, AppInfo.getAppName()));
        setPositiveButtonText(AppInfo.context.getString(R.string.BuyApp, AppInfo.getAppName()));
        setNegativeButtonTextResource(R.string.Close);
        // Not cancelable, so Back and touches outside the dialog cannot close it.
        setCancelable(false);
    }

    @Override
    protected void onPositiveClick() {
        final Context context = getActivity();
        try {
            // When no app handles the market scheme, the same page opens over http instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                    + context.getPackageName())));
        }
    }

    @Override
    protected void onNegativeClick() {
        getActivity().finish();
    }
}
