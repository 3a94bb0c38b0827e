/*
 * Dismisses IapController's dialog, clears dialogShown and sets result 3; ConfirmKeyListener calls
 * it with a null view when back is pressed.
 */
package com.solsatra.android2d.iap;

import android.view.View;

/**
 * Cancel on the confirmation dialog: closes it and ends the purchase unpaid.
 */
final class CancelClickListener implements View.OnClickListener {
	private final DialogShowTask task;

	CancelClickListener(DialogShowTask task) {
		this.task = task;
	}

	public final void onClick(View view) {
		IapController.instance.screen.dismiss();
		IapController.dialogShown = false;
		IapController.setResult(3);
	}
}
