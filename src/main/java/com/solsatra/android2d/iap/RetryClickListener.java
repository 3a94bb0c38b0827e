/*
 * Dialog button listener that records result 3 with error -16 for any button.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	RetryClickListener() {
		super();
	}

	public final void onClick(DialogInterface dialog, int which) {
		IapController.setResult(3);
		IapController.setErrorCode(-16);
	}
}
