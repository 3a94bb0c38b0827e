/*
 * Consumes both the down and up events of back, so the dialog's own back handling never runs, and
 * cancels only on the up event, once for each press.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the confirmation dialog does what its cancel button does; other keys go to the dialog.
 */
final class ConfirmKeyListener implements DialogInterface.OnKeyListener {
	private final DialogShowTask task;

	ConfirmKeyListener(DialogShowTask task) {
		this.task = task;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			new CancelClickListener(task).onClick(null);
		}
		return true;
	}
}
