/*
 * Runnable whose only work is calling IapController.checkPurchaseStatus.
 */
package com.solsatra.android2d.iap;

final class RefreshTask implements Runnable {
	RefreshTask() {
		super();
	}

	public final void run() {
		IapController.checkPurchaseStatus();
		return;
	}
}
