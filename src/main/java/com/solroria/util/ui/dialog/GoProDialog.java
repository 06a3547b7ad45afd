/*
 * Sends the user to the store page of the paid edition, whose package id is this package's name
 * plus ".pro". Only when no activity can open that link does it show an in-app dialog naming the
 * paid app instead.
 */
package com.solroria.util.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.solroria.util.LogFiles;
import com.solroria.util.app.AppInfo;
import com.solroria.utils.R;

public final class GoProDialog extends BaseDialogFragment {

	public static final int GO_PRO_REQUEST_CODE = R.id.GoPro;

	static public void showGoProDialog(final Context activityContext, final FragmentManager fragmentManager) {

		try {
			activityContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activityContext.getPackageName() + ".pro")));
		} catch (ActivityNotFoundException e) {
			LogFiles.logException(e);
			// Looking up the tag first keeps a second copy of the dialog from stacking on one that
			// is already shown.
			Fragment shownDialog = fragmentManager.findFragmentByTag(BaseDialogFragment
					.getDialogTag(GoProDialog.GO_PRO_REQUEST_CODE));
			if (shownDialog == null)
				new GoProDialog().showDialog(fragmentManager);
		}
	}

	public GoProDialog() {
		// Derives the paid app's name by a textual swap, e.g. "Notes Free" becomes "Notes Pro"; a
		// name containing neither word stays unchanged.
		final String proAppName = AppInfo.getAppName().replaceAll("Free", "Pro").replaceAll("Lib", "Pro");
		final String message = AppInfo.context.getString(R.string.GoPro_Message, proAppName);
		putArgs("DialogClass", ALSDialogMessage.class, "TitleText",
				AppInfo.context.getString(R.string.GoPro, AppInfo.getAppName()), "Message", message);
		setTargetFragment(null, GO_PRO_REQUEST_CODE);
		setDefaultPositiveButton();
	}
}
