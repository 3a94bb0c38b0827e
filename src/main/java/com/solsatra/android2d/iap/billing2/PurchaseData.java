/*
 * Parses one store purchase record from its JSON text, and keeps the raw text together with the
 * fields read from it.
 */
package com.solsatra.android2d.iap.billing2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store returns it: its data (JSON) and the fields read from it. uid is the
 * purchased SKU and signature the developer payload the purchase was started with.
 */
public final class PurchaseData {
    public final String purchaseData;
    public final String productId;
    public final String uid;
    public final String purchaseToken;
    public final String signature;

    public PurchaseData(String purchaseData) throws JSONException {
        // Parsing comes first, so malformed JSON or a missing productId or purchaseToken throws
        // JSONException and no object is built.
        JSONObject json = new JSONObject(purchaseData);
        this.purchaseData = purchaseData;
        this.productId = json.getString("productId");
        this.uid = this.productId;
        this.purchaseToken = json.getString("purchaseToken");
        // optString gives "" when developerPayload is absent, so this field is optional, unlike
        // the two required fields above.
        this.signature = json.optString("developerPayload");
    }
}
