/*
 * Shows the confirmation screen held by the shared controller, and does nothing when no screen has
 * been built yet.
 */
package com.solsatra.android2d.iap;

/**
 * Shows the confirmation dialog SmsConfirmTask built.
 */
final class SmsDialogReadyTask implements Runnable {
	SmsDialogReadyTask() {
		super();
	}

	public final void run() {
		if (IapController.instance.screen != null) {
			IapController.instance.screen.show();
		}
	}
}
