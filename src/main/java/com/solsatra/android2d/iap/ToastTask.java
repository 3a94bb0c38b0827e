/*
 * Shows a long toast with a fixed message; being a Runnable, it can be posted to the UI thread.
 */
package com.solsatra.android2d.iap;

import android.widget.Toast;

import com.solsatra.android2d.iap.utils.ResourceUtils;

final class ToastTask implements Runnable {
	private final String message;

	ToastTask(String message) {
		this.message = message;
	}

	public final void run() {
		Toast.makeText(ResourceUtils.getContext(), message, Toast.LENGTH_LONG).show();
	}
}
