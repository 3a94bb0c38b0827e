/*
 * Handles a tap on the dialog's terms button. It reads the current item's code from the shared
 * controller state and, when that code is not empty, asks the system to view it as a URI.
 */
package com.solsatra.android2d.iap;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solsatra.android2d.iap.utils.ResourceUtils;

/**
 * The terms button of the confirmation dialog: opens the item's terms page.
 */
final class TermsClickListener implements View.OnClickListener {
	private final DialogShowTask task;

	TermsClickListener(DialogShowTask task) {
		this.task = task;
	}

	public final void onClick(View view) {
		// The item comes from the controller's current index and type, not from the task this
		// listener was made with.
		String terms = IapController.getItemCode(IapController.instance.itemIndex, IapController.instance.itemType);
		if (ResourceUtils.hasText(terms)) {
			ResourceUtils.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(terms)));
		}
	}
}
