/*
 * Keeps one lazily created store that parses an "offline_store" section from a text buffer into
 * item and promotion stores. init builds fresh stores, hands the section to parseBuffer and marks
 * the store initialized only on a zero result. verify runs the same parse on the current stores
 * without touching that flag. Nonzero return values are error codes.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class OfflineStore
{
    private static OfflineStore instance;
    private boolean initialized;
    private PriceList itemStore;
    private ReservedMarker promotionStore;
    
    static {
        OfflineStore.instance = null;
    }
    
    public OfflineStore() {
        this.initialized = false;
        this.itemStore = new PriceList();
        this.promotionStore = new ReservedMarker();
    }
    
    /**
     * Returns the item parser's status, where 0 means success; a null node gives the same negative
     * code that verify returns on failure.
     */
    private int parseBuffer(final BillingRequest node) {
        if (node == null) {
            return -2147483622;
        }
        final int parseItems = this.itemStore.parseItems(node);
        if (parseItems != 0) {
            GLLib.debugLog("Offline Store failed to parse the items buffer.");
        }
        else {
            final ReservedMarker promotionStore = this.promotionStore;
            final ReservedMarker promotionStoreAlias = this.promotionStore;
            final Object promotion = node.get("promotion");
            if (promotion != null) {
                final BillingRequest promotionNode = (BillingRequest)promotion;
                if (promotionNode.get("end_date") != null && promotionNode.get("description") == null) {}
            }
            if (parseItems != 0) {
                GLLib.debugLog("Offline Store failed to parse the promotion buffer.");
            }
        }
        return parseItems;
    }
    
    /**
     * Created on the first call and reused afterwards; the constructor is also public, so other
     * instances can exist.
     */
    public static OfflineStore getInstance() {
        if (OfflineStore.instance == null) {
            OfflineStore.instance = new OfflineStore();
        }
        return OfflineStore.instance;
    }
    
    public final int init(final String s) {
        // Once a parse has succeeded, later init calls return an error without reparsing; a failed
        // init can be retried.
        if (this.initialized) {
            GLLib.debugLog("Offline Store is already initialized.");
            return -2147483645;
        }
        // Fresh stores drop anything left over from an earlier failed attempt.
        this.itemStore = new PriceList();
        this.promotionStore = new ReservedMarker();
        final BillingRequest root = new BillingRequest(s);
        final int parseBuffer = this.parseBuffer((BillingRequest)root.get("offline_store"));
        if (parseBuffer != 0) {
            GLLib.debugLog("Offline Store failed to parse the buffer.");
        }
        else {
            this.initialized = true;
        }
        return parseBuffer;
    }
    
    public final int verify(final String s) {
        final BillingRequest root = new BillingRequest(s);
        // Any nonzero parse status is collapsed into the single failure code.
        if (this.parseBuffer((BillingRequest)root.get("offline_store")) != 0) {
            GLLib.debugLog("Offline Store failed to parse the buffer.");
            return -2147483622;
        }
        return 0;
    }
}
