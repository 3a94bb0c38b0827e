/*
 * Dialog key listener that turns the back key into a cancelled purchase result.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
	BackKeyDismissListener() {
		super();
	}

	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Key code 4 is back, and down and up both set result 3 and error -16. Returning true
		// consumes every key.
		if (keyCode == 4) {
			IapController.setResult(3);
			IapController.setErrorCode(-16);
		}
		return true;
	}
}
