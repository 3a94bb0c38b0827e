package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class ProductEntry {
    String productId = "";
    /**
     * productType is held only in encoded form. Read it through GameState.decodeValue and write it
     * through encodeInt.
     */
    int productType = GameState.encodeValue(0);
    String displayTitle = "";
    String category = "";
    private long timestamp = 0L;
    String extraInfo;

    public ProductEntry() {
        extraInfo = "";
    }

    public ProductEntry(ProductEntry copy) {
        extraInfo = "";
        productId = copy.productId;
        productType = GameState.encodeValue(GameState.decodeValue(copy.productType));
        setDisplayTitle(copy.displayTitle);
        category = copy.category;
        timestamp = copy.timestamp;
    }

    public ProductEntry(String s, int i, String s1, String s2) {
        extraInfo = "";
        productId = s;
        productType = GameState.encodeValue(i);
        setDisplayTitle(s1);
        category = s2;
    }

    public ProductEntry(String s, int i, String s1, String s2, String extra) {
        extraInfo = "";
        productId = s;
        productType = GameState.encodeValue(i);
        setDisplayTitle(s1);
        category = s2;
        extraInfo = extra;
    }

    /**
     * A null title leaves displayTitle unchanged, which is "" unless it was set earlier. Non-null
     * titles pass through GameState.toDisplayText.
     */
    private void setDisplayTitle(String s) {
        if (s == null) {
            return;
        }
        displayTitle = GameState.toDisplayText(s);
    }
}
