/*
 * Lazily creates a single billing instance; requestPurchase parses its JSON text, keeps the "iap"
 * object and returns 0, or a negative error code when that key is missing.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class BillingManager {
    private static BillingManager instance = null;
    private JsonNode product = null;
    private boolean started = false;

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public final void onResult(int i) {
    }

    public final int requestPurchase(String str) {
        // Marked as started even when the request then fails.
        this.started = true;
        JsonNode jsonNode = new JsonNode(str);
        this.product = (JsonNode) jsonNode.get("iap");
        if (this.product == null) {
            return -2147483622;
        }
        return 0;
    }
}
