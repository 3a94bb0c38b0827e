/*
 * Dialog button listener that opens the system app-details settings screen for this app's package,
 * then records result 10 with error 0.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solsatra.android2d.iap.utils.ResourceUtils;

final class SettingsClickListener implements DialogInterface.OnClickListener {
	SettingsClickListener() {
		super();
	}

	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(
				"android.settings.APPLICATION_DETAILS_SETTINGS");
		// The settings action expects a package: URI naming the app, built here from the context's
		// package name.
		intent.setData(Uri.parse("package:"
				+ ResourceUtils.getContext().getPackageName()));
		ResourceUtils.getContext().startActivity(intent);
		IapController.setResult(10);
		IapController.setErrorCode(0);
	}
}
