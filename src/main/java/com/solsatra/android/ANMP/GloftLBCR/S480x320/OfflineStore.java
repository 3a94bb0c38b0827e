/*
 * Keeps one lazily created store that parses the "offline_store" section of a JSON buffer into
 * price items. `initialize` runs at most one successful parse and sets the initialized flag only
 * when the parse returns 0. `validateBuffer` parses another buffer with the current parsers and
 * never changes the flag. 0 means success; the other results are fixed negative codes.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class OfflineStore
{
    private static OfflineStore instance;
    private boolean initialized;
    private PriceList2 itemParser = new PriceList2();
    private Stub promotionParser = new Stub();

    /**
     * The instance starts null; `getInstance` creates it on the first call and returns the same
     * object afterwards.
     */
    static
    {
        OfflineStore localOfflineStore = null;
        instance = localOfflineStore;
    }

    public OfflineStore()
    {
        this.initialized = false;
    }

    /**
     * A null section yields -2147483622; otherwise the result is whatever `parsePrices` returns.
     * The promotion lookups leave `i` unchanged.
     */
    private int parseBuffer(JsonObject paramJsonObject)
    {
        int i;
        if (paramJsonObject == null)
        {
            i = -2147483622;
        }
        else
        {
            i = this.itemParser.parsePrices(paramJsonObject);
            if (i != 0)
                GLLib.debugLog("Offline Store failed to parse the items buffer.");
            else
            {
                Stub localStub = this.promotionParser;
                // Promotion fields are read but not used
                Object localObject = paramJsonObject.get("promotion");
                if (localObject != null)
                {
                    JsonObject localJsonObject = (JsonObject)localObject;
                    if ((localJsonObject.get("end_date") != null) && (localJsonObject.get("description") == null));
                }
                if (i != 0)
                    GLLib.debugLog("Offline Store failed to parse the promotion buffer.");
            }
        }
        return i;
    }

    public static OfflineStore getInstance()
    {
        if (instance == null)
            instance = new OfflineStore();
        return instance;
    }

    public final int initialize(String originalBuffer)
    {
        int i = 0;
        if (this.initialized)
        {
            GLLib.debugLog("Offline Store is already initialized.");
            // Once a parse has succeeded, later calls return this code without parsing again.
            i = -2147483645;
        }
        else
        {
            // Fresh parsers replace the current ones, so each attempt starts empty.
            this.itemParser = new PriceList2();
            this.promotionParser = new Stub();
            // When `get` yields null for "offline_store", `parseBuffer` returns -2147483622.
            JsonObject localJsonObject = (JsonObject)new JsonObject(originalBuffer).get("offline_store");
            i = parseBuffer(localJsonObject);
            if (i != 0)
                GLLib.debugLog("Offline Store failed to parse the buffer.");
            else
                this.initialized = true;
        }
        return i;
    }

    public final int validateBuffer(String modifiedBuffer)
    {
        int i = 0;
        // Reuses the parsers from the last `initialize` call. Any nonzero parse result is reported
        // as -2147483622.
        JsonObject localJsonObject = (JsonObject)new JsonObject(modifiedBuffer).get("offline_store");
        if (parseBuffer(localJsonObject) != 0)
        {
            GLLib.debugLog("Offline Store failed to parse the buffer.");
            i = -2147483622;
        }
        return i;
    }
}
