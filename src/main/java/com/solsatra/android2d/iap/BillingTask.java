/*
 * Runs one purchase. It finds the item in the catalog by its lower-cased type and its index,
 * stores the profile's billing fields and the order details in SettingsStore, and checks the
 * purchase. Only a status of 0 sets the profile's timeout and starts processPurchase. Any failure,
 * whether thrown or reported as a status, sets result 3.
 */
package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.PurchaseInfo;
import com.solsatra.android2d.iap.utils.SettingsStore;

/**
 * Buys one item: saves what is bought, has the shop's limits checked, then hands the pending order
 * to the item's billing profile.
 */
final class BillingTask implements Runnable {
	private final String itemType;
	private final int index;
	private final long timeout;

	BillingTask(String itemType, int index, long timeout) {
		this.itemType = itemType;
		this.index = index;
		this.timeout = timeout;
	}

	public final void run() {
		try {
			PurchaseInfo info = IapController.instance.storeData.catalog.getItems(itemType.toLowerCase()).get(index);
			PurchaseProfile profile = info.getProfile();
			// The profile's fields go into entries 20 to 25 before the check, so they are stored
			// even when the purchase is refused.
			SettingsStore.putEntry(profile.billingType, 20);
			SettingsStore.putEntry(profile.price, 21);
			SettingsStore.putEntry(profile.url, 22);
			SettingsStore.putEntry(info.getId(), 23);
			SettingsStore.putEntry(profile.proxyServer, 24);
			SettingsStore.putEntry(profile.proxyPort, 25);
			SettingsStore.setValue(IapStrings.keyTable[2], IapController.loadPendingOrder());
			SettingsStore.setValue(IapStrings.keyTable[6], itemType);
			SettingsStore.setCurrentItem("" + index);
			SettingsStore.setValue(IapStrings.keyTable[9], profile.currency);
			SettingsStore.setValue(IapStrings.keyTable[49], "" + System.currentTimeMillis());
			// In crm mode the profile itself gives the status; otherwise
			// IapController.validatePurchase does.
			int status = IapController.crmMode ? profile.getStatusCode(info) : IapController.validatePurchase(info);
			if (status != 0) {
				// 403 and 429 bring the server's message; anything else is a failed check.
				if (status == 403 || status == 429) {
					IapController.showToast(IapController.getErrorMessage());
				}
				IapController.setResult(3);
				IapController.setErrorCode(-1);
				return;
			}
			profile.setTimeout(timeout);
			profile.processPurchase(IapController.loadPendingOrder());
		} catch (Exception e) {
			IapController.setResult(3);
		}
	}
}
