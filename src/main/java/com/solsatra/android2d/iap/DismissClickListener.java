/*
 * Dialog button listener that dismisses the dialog and clears IapController.dialogShown, whichever
 * button was pressed.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	DismissClickListener() {
		super();
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		IapController.dialogShown = false;
		return;
	}
}
