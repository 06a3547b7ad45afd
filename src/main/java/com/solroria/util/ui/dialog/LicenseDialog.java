/*
 * Shows a non-cancelable license notice whose positive button opens this app's store page and
 * whose negative button is labeled to continue. onPositiveClick tries the market URI, then the web
 * store URL, and only when neither resolves to an activity replaces the notice with a plain
 * message dialog.
 */
package com.solroria.util.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.solroria.util.app.AppInfo;
import com.solroria.utils.R;

public final class LicenseDialog extends BaseDialogFragment {

	public static final int LICENSE_REQUEST_CODE = R.id.Nag;

	public static void showLicenseDialog(final FragmentManager fragmentManager) {
		// Looking up the tag first keeps repeated calls from opening a second license dialog.
		Fragment destFragment_LicenseCheck = fragmentManager.findFragmentByTag(getDialogTag(LICENSE_REQUEST_CODE));
		if (destFragment_LicenseCheck == null)
			new LicenseDialog().showDialog(fragmentManager);
	}

	public LicenseDialog() {

		final String title = AppInfo.context.getString(R.string.LicenseVerification_Title, AppInfo.getAppName());
		final String message = AppInfo.context.getString(R.string.LicenseVerification_Message, AppInfo.getAppName());

		putArgs("DialogClass", ALSDialogMessage.class, "TitleText", title, "Message", message);
		setTargetFragment(null, LICENSE_REQUEST_CODE);
		setPositiveButtonText(AppInfo.context.getString(R.string.BuyApp, AppInfo.getAppName()));
		setNegativeButtonTextResource(R.string.Continue);
		// Non-cancelable, so back presses and outside taps do not close the notice.
		setCancelable(false);
	}

	@Override
	final protected void onPositiveClick() {

		final Context context = getActivity();

		final String packageName = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException ex) {
			// The web URL is the fallback for devices where no app handles the market scheme.
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
						+ packageName)));
			} catch (ActivityNotFoundException ex2) {
				final String proAppName = AppInfo.getAppName().replaceAll("Free", "Pro").replaceAll("Lib", "Pro");
				final String message = context.getString(R.string.GoPro_Message, proAppName);
				new BaseDialogFragment().putArgs("DialogClass", ALSDialogMessage.class)
																.putArgs("TitleText",
																		context.getString(R.string.LicenseVerification_Title,
																				AppInfo.getAppName()), "Message", message).setDefaultPositiveButton()
																.showDialog(getFragmentManager());
				// Dismissal happens only on this last path; when a store activity starts, the
				// notice is not dismissed here.
				dismiss();
			}
		}
	}
}
