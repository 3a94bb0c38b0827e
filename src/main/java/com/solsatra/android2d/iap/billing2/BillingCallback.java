/*
 * Callback through which an inventory query hands back its result and the owned items.
 */
package com.solsatra.android2d.iap.billing2;

/** Receives the inventory the billing service was asked for. */
public interface BillingCallback {
    void onResult(BillingResult result, Inventory inventory);
}
