/*
 * Continues a purchase after a billing call. On failure it records result 3 and the response code
 * in the controller; on success it asks the billing handler to start the purchase flow.
 */
package com.solsatra.android2d.iap.billing2;

import com.solsatra.android2d.iap.IapController;

/**
 * After an owned item was consumed: the billing starts again, now that the item can be bought.
 */
final class QueryHandler implements ResultListener {
    private GoogleBillingHandler manager;

    QueryHandler(GoogleBillingHandler googleBillingHandler) {
        this.manager = googleBillingHandler;
    }

    public final void onResult(BillingResult result) {
        if (result.isFailure()) {
            IapController.setResult(3);
            IapController.setErrorCode(result.responseCode);
            return;
        }
        this.manager.startBillingFlow();
    }
}
