/*
 * Wraps one catalogue feed entry as read-only accessors over its JSON, paired with the billing
 * profile that sells it. Every getter reads the entry when called, using the JSON opt methods, so
 * a missing field gives "", 0 or the stated default instead of throwing.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billing.PurchaseProfile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One item of the shop's catalogue, read from its feed entry, with the billing profile that
 * sells it.
 */
public final class PurchaseInfo {
    private final JSONObject entry;
    private final PurchaseProfile profile;

    /**
     * Package-private, so entries are only made inside the utils package, as StoreData does while
     * it loads the feed.
     */
    PurchaseInfo(JSONObject entry, PurchaseProfile profile) {
        this.entry = entry;
        this.profile = profile;
    }

    public PurchaseProfile getProfile() {
        return profile;
    }

    public String getId() {
        return entry.optString("id");
    }

    /** The item's category, lower case. */
    public String getType() {
        // The lower-casing matches the keys under which StoreCatalog files its categories.
        return entry.optString("type").toLowerCase();
    }

    public String getName() {
        return entry.optString("name");
    }

    public String getDetail() {
        return entry.optString("detail");
    }

    public String getSku() {
        return entry.optString("sku");
    }

    public String[] getOptions() {
        return list("options");
    }

    public String getOldPrice() {
        return entry.optString("old_price");
    }

    public long getExpiry() {
        return entry.optLong("expiry");
    }

    public long getDuration() {
        return entry.optLong("duration");
    }

    public String getDirectIapFlag() {
        // "0" when the entry has no direct_iap field.
        return entry.optString("direct_iap", "0");
    }

    public int getPurchaseMode() {
        return entry.optInt("purchase_mode");
    }

    /** True when the item may be paid with that payment type. */
    public boolean supportsPayment(String payment) {
        // Exact, case-sensitive match against the entry's payments array; with no array, no
        // payment type matches.
        for (String each : list("payments")) {
            if (each.equals(payment)) {
                return true;
            }
        }
        return false;
    }

    /** "1" when the item is owned for good. */
    public String getStatus() {
        return entry.optString("status", "0");
    }

    /** The feed entry itself, as the servers are told what is bought. */
    public String getContentInfo() {
        return entry.toString();
    }

    /**
     * A missing or non-array key gives an empty array, and elements that are not strings are
     * converted by optString.
     */
    private String[] list(String key) {
        JSONArray array = entry.optJSONArray(key);
        String[] values = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }
}
