/*
 * When paymentSelection is set, it reads the three radio buttons of IapController's dialog to pick
 * a billing string and stores that string in SettingsStore. It then dismisses the dialog and calls
 * launchBilling with the item index and type kept on IapController and with the task's start time.
 */
package com.solsatra.android2d.iap;

import android.view.View;
import android.widget.RadioButton;

import com.solsatra.android.ANMP.GloftLBCR.R;
import com.solsatra.android2d.iap.utils.ResourceUtils;
import com.solsatra.android2d.iap.utils.SettingsStore;

/**
 * OK on the confirmation dialog: keeps the payment method chosen on the selection layout, closes
 * the dialog and starts the billing.
 */
final class ConfirmClickListener implements View.OnClickListener {
	private final DialogShowTask task;
	private final boolean paymentSelection;
	private final int creditCardId;
	private final int payPalId;
	private final int amazonId;

	ConfirmClickListener(DialogShowTask task, boolean paymentSelection, int creditCardId, int payPalId, int amazonId) {
		this.task = task;
		this.paymentSelection = paymentSelection;
		this.creditCardId = creditCardId;
		this.payPalId = payPalId;
		this.amazonId = amazonId;
	}

	public final void onClick(View view) {
		if (paymentSelection) {
			// Credit card is the default. PayPal wins over Amazon when both are checked, and with
			// none of the three checked the click returns early and leaves the dialog open.
			String method = ResourceUtils.getString(R.string.k_WAPCCBilling);
			if (((RadioButton) IapController.instance.screen.findViewById(payPalId)).isChecked()) {
				method = ResourceUtils.getString(R.string.k_WAPPayPalBilling);
			} else if (((RadioButton) IapController.instance.screen.findViewById(amazonId)).isChecked()) {
				method = ResourceUtils.getString(R.string.k_WAPAmazonBilling);
			} else if (!((RadioButton) IapController.instance.screen.findViewById(creditCardId)).isChecked()) {
				return;
			}
			SettingsStore.setValue(IapStrings.keyTable[31], method);
		}
		IapController.instance.screen.dismiss();
		IapController.dialogShown = false;
		IapController.launchBilling(IapController.instance.itemIndex, IapController.instance.itemType, task.startTime);
	}
}
