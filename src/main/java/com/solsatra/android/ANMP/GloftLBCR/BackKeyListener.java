/*
 * Dialog key listener that exits the dialog host's owner when the back key is released.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener
{
	private DialogHost dialogHost;

	BackKeyListener(DialogHost dialogHost)
	{
		this.dialogHost = dialogHost;
	}

	public final boolean onKey(DialogInterface dialog, int i, KeyEvent event)
	{
		if (i == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			this.dialogHost.owner.exit();
		}
		// Returning true for every key stops the dialog's own handling, including back-key
		// dismissal.
		return true;
	}
}
