/*
 * Parses an offline item store from a JSON text's "offline_store" object. It is reached through a
 * lazily created shared instance. initialize swaps in fresh item and promotion stores, parses, and
 * marks the instance as initialized only when parsing returns 0. Once that succeeds, later
 * initialize calls are refused. validate runs the same parse at any time without touching the
 * initialized flag.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class OfflineStore
{
    private boolean initialized;
    private PriceList2 itemStore;
    private Stub promotionStore;
    private static OfflineStore instance;
    
    public OfflineStore() {
        this.initialized = false;
        this.itemStore = new PriceList2();
        this.promotionStore = new Stub();
    }
    
    /**
     * Returns the item parser's result, or -2147483622 when the node is absent. The promotion
     * entry does not affect the result.
     */
    private int parseBuffer(final JsonNode jsonNode) {
        int n = -2147483622;
        if (jsonNode == null) {
            return -2147483622;
        }
        if ((n = this.itemStore.parseItems(jsonNode)) != 0) {
            GLLib.debugPrint("Offline Store failed to parse the items buffer.");
        }
        else {
            final Object promotion = jsonNode.get("promotion");
            if (promotion != null) {
                final JsonNode promotionNode = (JsonNode)promotion;
                // the promotion entry is only looked at, nothing is stored
                if (promotionNode.get("end_date") != null && promotionNode.get("description") == null) {
                }
            }
            if (n != 0) {
                GLLib.debugPrint("Offline Store failed to parse the promotion buffer.");
            }
        }
        return n;
    }
    
    public static OfflineStore getInstance() {
        if (OfflineStore.instance == null) {
            OfflineStore.instance = new OfflineStore();
        }
        return OfflineStore.instance;
    }
    
    /**
     * A failed parse leaves initialized false, so the call can be retried with another buffer.
     */
    public final int initialize(final String s) {
        if (this.initialized) {
            GLLib.debugPrint("Offline Store is already initialized.");
            return -2147483645;
        }
        this.itemStore = new PriceList2();
        this.promotionStore = new Stub();
        final JsonNode jsonNode = new JsonNode(s);
        final int parseBuffer = this.parseBuffer((JsonNode)jsonNode.get("offline_store"));
        if (parseBuffer != 0) {
            GLLib.debugPrint("Offline Store failed to parse the buffer.");
        }
        else {
            this.initialized = true;
        }
        return parseBuffer;
    }
    
    /**
     * Parses into the current item store rather than a fresh one. Any nonzero result is reported
     * as -2147483622, the same code as a missing node.
     */
    public final int validate(final String s) {
        final JsonNode jsonNode = new JsonNode(s);
        int parseBuffer = this.parseBuffer((JsonNode)jsonNode.get("offline_store"));
        if (parseBuffer != 0) {
            GLLib.debugPrint("Offline Store failed to parse the buffer.");
            parseBuffer = -2147483622;
        }
        else {
            parseBuffer = 0;
        }
        return parseBuffer;
    }
    
    static {
        OfflineStore.instance = null;
    }
}
