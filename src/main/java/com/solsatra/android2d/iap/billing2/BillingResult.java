/*
 * Immutable pair of a billing response code and its message. Success and failure depend only on
 * the code, and every nonzero code counts as failure.
 */
package com.solsatra.android2d.iap.billing2;

/**
 * The answer of the billing service: its response code (0 is success) and a message.
 */
public final class BillingResult {
    public final int responseCode;
    public final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
