/*
 * Keeps the owned SKUs as the keys of a mutable map to their details.
 */
package com.solsatra.android2d.iap.billing2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the player owns in the store: the details of each owned SKU.
 */
public final class Inventory {
    public final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    /**
     * Returns a copy of the keys, so changing the list leaves the map as it is; the order follows
     * the HashMap and is not fixed.
     */
    public List<String> getOwnedSkus() {
        return new ArrayList<String>(skuDetails.keySet());
    }
}
