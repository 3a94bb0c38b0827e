/*
 * Checks one price entry: "currency" and "price" must both be present, and price must be a String
 * that parses to a non-negative double. Any failure returns the same negative code; success
 * returns 0.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class PriceParser {
    private double price = 0.0d;

    public final int validatePrice(JsonNode jsonNode) {
        Object currency = jsonNode.get("currency");
        if (currency == null) {
            return -2147483646;
        }
        Object priceValue = jsonNode.get("price");
        if (priceValue == null) {
            return -2147483646;
        }
        try {
            this.price = Double.parseDouble((String) priceValue);
            if (this.price < 0.0d) {
                return -2147483646;
            }
        } catch (NumberFormatException e) {
            return -2147483646;
        }
        return 0;
    }
}
