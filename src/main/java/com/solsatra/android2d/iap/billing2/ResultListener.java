/*
 * Single-method callback through which billing calls report a BillingResult.
 */
package com.solsatra.android2d.iap.billing2;

/** Receives the result of a billing service call. */
public interface ResultListener {
    void onResult(BillingResult result);
}
