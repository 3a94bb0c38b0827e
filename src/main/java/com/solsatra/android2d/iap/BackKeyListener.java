/*
 * Dialog key listener that dismisses the dialog when back is released.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	BackKeyListener() {
		super();
	}

	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode == 4) { // KeyEvent.KEYCODE_BACK
			// Acting only on ACTION_UP dismisses once per press, while returning true swallows
			// every key, including back's down event.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				dialog.dismiss();
				IapController.dialogShown = false;
				javax.microedition.c.e.auT = 2;
			}
		}
		return true;
	}
}
