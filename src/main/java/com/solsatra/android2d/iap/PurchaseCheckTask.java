/*
 * Runnable that checks the network, fetches hash keys for five billing servers, loads the dynamic
 * feed into storeData and reports the outcome through IapController. An empty catalog gives result
 * 11 with error -7. No network, a failed load or any exception gives 11 with -6, unless a pending
 * refresh absorbs the offline case.
 */
package com.solsatra.android2d.iap;

import android.os.SystemClock;

import com.solsatra.android.ANMP.GloftLBCR.R;
import com.solsatra.android2d.iap.utils.NetworkUtils;
import com.solsatra.android2d.iap.utils.ResourceUtils;
import com.solsatra.android2d.iap.utils.SettingsStore;

final class PurchaseCheckTask implements Runnable {

	private IapController controller;
	private PurchaseCheckTask(IapController controller) {
		this.controller = controller;
	}

	/**
	 * The byte argument is ignored.
	 */
	PurchaseCheckTask(IapController controller, byte unused) {
		this(controller);
	}

	public final void run() {
	 	try {
	 		if (!NetworkUtils.isNetworkAvailable()) {
	 			// In crm mode, being offline skips this block and the feed load is still tried.
	 			// Otherwise, after a 3-second wait, a refresh flagged by TimeoutMonitor just
	 			// clears pendingRefresh without reporting an error.
	 			if (!IapController.crmMode) {
	 				try {
	 					Thread.sleep(3 * 1000L);
	 				} catch (Exception e) {
	 				}
	 				if (!IapController.pendingRefresh) {
	 					IapController.setResult(11);
	 					IapController.setErrorCode(-6);
	 					return;
	 				} else {
	 					IapController.pendingRefresh = false;
	 					return;
	 				}
	 			}
	 		} else if (IapController.serverUrl.equals(ResourceUtils.getString(
	 				R.string.k_IAPGoogleBilling))
	 				|| IapController.serverUrl.equals(ResourceUtils.getString(
	 						R.string.k_IAPBlackBerryBilling))
	 				|| IapController.serverUrl.equals(ResourceUtils.getString(
	 						R.string.k_IAPAmazonBilling))
	 				|| IapController.serverUrl.equals(ResourceUtils.getString(
	 						R.string.k_IAPBazaarBilling)) || IapController.serverUrl.equals(ResourceUtils.getString(
	 						R.string.k_IAPYandexBilling))) {
	 			// Runs only when online and serverUrl equals one of the five billing keys; a null
	 			// serverUrl throws and ends in error -6.
	 			IapController.fetchHashKeys();
	 		}

	 		IapController.waitStartMs = SystemClock.elapsedRealtime();

	 		if (controller.storeData.loadFeed(controller.dynamicFeedUrl)) {
	 			if (!controller.storeData.catalog.items.isEmpty()) {
	 	    		IapController.waitDurationMs = ResourceUtils.computeWaitMs(
	 	    				IapController.getSupportUrl(),
	 	    				IapController.getSupportNumber());
	 	    		IapController.onPurchaseConfirmed();
	 	    		SettingsStore.putEntry(controller.storeData.catalog.storeKey, 48);
	 	    	} else {
	 	    		IapController.setResult(11);
	 	    		IapController.setErrorCode(-7);
	 	    	}
	 		} else {
	 			IapController.setResult(11);
		    	IapController.setErrorCode(-6);
	 		}
	 	} catch(Exception e) {
    		IapController.setResult(11);
    		IapController.setErrorCode(-6);
    	}
        return;
	 }
}
