/*
 * Builds the confirmation dialog with the profile's text and stores it in
 * IapController.instance.screen without showing it, so DialogReadyTask can show it later. OK
 * dismisses the dialog and runs processPurchase(null) on a new thread; cancel dismisses it and
 * sets result 3.
 */
package com.solsatra.android2d.iap;

import android.view.View;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftLBCR.R;
import com.solsatra.android2d.iap.billing.PurchaseProfile;

/**
 * Builds the dialog that asks again before a billing that is still to be confirmed is sent on:
 * OK sends it, cancel ends the purchase unpaid.
 */
final class SmsConfirmTask implements Runnable {
	private final PurchaseProfile profile;

	SmsConfirmTask(PurchaseProfile profile) {
		this.profile = profile;
	}

	public final void run() {
		final javax.microedition.lcdui.n dialog = new javax.microedition.lcdui.n(IapController.instance.activity);
		dialog.requestWindowFeature(1);
		dialog.setContentView(R.layout.iap_layout_osconfirmation);
		// The dialog is not cancelable, so back or a touch outside cannot close it; only one of
		// the two buttons can.
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.textView1)).setText(profile.getPurchaseConfirmText());
		dialog.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				new Thread(new Runnable() {
					public void run() {
						profile.processPurchase(null);
					}
				}).start();
			}
		});
		dialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				IapController.setResult(3);
			}
		});
		IapController.instance.screen = dialog;
	}
}
