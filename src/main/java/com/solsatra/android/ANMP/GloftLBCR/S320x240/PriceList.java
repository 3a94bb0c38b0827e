/*
 * Rebuilds the price list from scratch: one PriceParser per JSON node, validated and appended in
 * input order, so list positions match node positions.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.util.Vector;

public final class PriceList {
    Vector prices = new Vector();

    public final int buildPrices(JsonNode[] nodes) {
        this.prices.removeAllElements();
        for (int i = 0; i < nodes.length; i++) {
            PriceParser priceParser = new PriceParser();
            priceParser.validatePrice(nodes[i]);
            this.prices.addElement(priceParser);
        }
        return 0;
    }
}
