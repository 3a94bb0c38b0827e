/*
 * Routes the end of a store purchase. A failed result is written to the controller as result 3
 * with its response code, and a successful one passes the purchase on to the billing handler.
 */
package com.solsatra.android2d.iap.billing2;

import com.solsatra.android2d.iap.IapController;

/**
 * Receives the end of a purchase in the store: a bought item goes on to the handler, anything
 * else ends the purchase unpaid with the store's response code.
 */
final class RestoreHandler {
    private GoogleBillingHandler manager;

    RestoreHandler(GoogleBillingHandler googleBillingHandler) {
        this.manager = googleBillingHandler;
    }

    final void onPurchaseResult(BillingResult result, PurchaseData purchase) {
        if (result.isFailure()) {
            IapController.setResult(3);
            IapController.setErrorCode(result.responseCode);
            return;
        }
        // The purchase is only read on this success path; the failure path returns before touching
        // it.
        this.manager.onPurchaseResult(purchase);
    }
}
