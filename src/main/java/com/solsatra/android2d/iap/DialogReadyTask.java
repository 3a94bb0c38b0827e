/*
 * Shows the dialog stored in IapController.instance.screen and marks it shown; with no dialog
 * stored it does nothing.
 */
package com.solsatra.android2d.iap;

/**
 * Shows the confirmation dialog DialogShowTask built, if it built one.
 */
final class DialogReadyTask implements Runnable {
	DialogReadyTask() {
		super();
	}

	public final void run() {
		if (IapController.instance.screen != null) {
			IapController.instance.screen.show();
			IapController.dialogShown = true;
		}
	}
}
